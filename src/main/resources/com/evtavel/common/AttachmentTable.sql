-- A table of binary data for CloudscapeDAO: the key, and the data as the binary type its getObject cast reads.
-- insertBinaryData updates a row, so the caller inserts the row with its key first.
CREATE TABLE AttachmentTable (m_lAttachmentID BIGINT NOT NULL PRIMARY KEY, m_data LONG VARCHAR FOR BIT DATA);
