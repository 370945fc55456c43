-- The table of the sample entity TestClass1, with its embedded TestClass2 (m_testClass2 holds whether it is set).
CREATE TABLE TestClass1Table (
  m_sStringFieldPK VARCHAR(255) NOT NULL PRIMARY KEY,
  m_iIntField INTEGER,
  m_bBooleanField BOOLEAN,
  m_testClass2 BOOLEAN,
  "m_testClass2$m_dateField" TIMESTAMP,
  "m_testClass2$m_lLongField" BIGINT,
  "m_testClass2$m_byteArray" BLOB
);
