-- The tables of the access control list named "Test" (<Name>AclTable and <Name>AclOwnerTable),
-- which the resources of com.evtavel.security.test use: one row per entry and permission, one per owner.
CREATE TABLE TestAclTable (m_lResourceID BIGINT NOT NULL, m_bNegative BOOLEAN NOT NULL, m_sPrincipalImpl VARCHAR(255) NOT NULL, m_sPrincipalName VARCHAR(255) NOT NULL, m_sPermissionName VARCHAR(255) NOT NULL);
CREATE TABLE TestAclOwnerTable (m_lResourceID BIGINT NOT NULL, m_sOwnerImpl VARCHAR(255) NOT NULL, m_sOwnerName VARCHAR(255) NOT NULL);
