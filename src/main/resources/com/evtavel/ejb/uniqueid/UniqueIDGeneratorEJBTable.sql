-- The generator rows of UniqueIDGeneratorEJB and UniqueIDGeneratorForUpdateEJB.
CREATE TABLE UniqueIDGeneratorEJBTable (m_sGeneratorNamePK VARCHAR(255) NOT NULL PRIMARY KEY, m_lXorValue BIGINT, m_lCurrent BIGINT);
