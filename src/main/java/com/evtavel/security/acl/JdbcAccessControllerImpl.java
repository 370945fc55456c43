/*
 * Reads and writes access control lists in two tables per ACL name: an entry table with one row
 * per resource, principal, polarity and permission, and an owner table with one row per resource
 * and owner. The table names come from the ACL name after a character check, and every other value
 * is bound as a statement parameter through handlers from the field mapping. getAcl rebuilds an
 * AclImpl from both tables, and updateAcl replays the pending changes recorded in an AclImpl
 * through the single-row create and delete methods. ejbCreate must run first, because it sets the
 * field mapping that every query uses. Each public method opens its own connection and wraps any
 * failure in RemoteException, except checkAclEntry, which returns false or its last result
 * instead.
 */
package com.evtavel.security.acl;

import com.evtavel.ejb.DatabaseConnectionHelper;
import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.persistence.EjbRuntimePersistenceConfiguration;
import com.evtavel.ejb.persistence.IGraphPersistence;
import com.evtavel.ejb.persistence.IPersistenceConfiguration;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.ejb.persistence.database.EjbRuntimeDatabaseConfiguration;
import com.evtavel.ejb.persistence.database.IDatabaseConfiguration;
import com.evtavel.ejb.persistence.database.IFieldMapping;
import com.evtavel.security.PrincipalImpl;
import com.evtavel.security.User;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * <p>
 * This class provides the implementations of persistent methods for the ACL
 * relative interfaces
 * </p>
 */
public class JdbcAccessControllerImpl extends AbstractAccessControllerImpl
        implements Serializable {
    /**
     * Set by ejbCreate from the registered runtime persistence configuration.
     */
    private IGraphPersistence m_graphPersistence;
    /**
     * Returns a handler for each value to bind. It stays null until ejbCreate runs, so any query
     * before then fails inside the try block and surfaces as RemoteException.
     */
    private IFieldMapping m_fieldMapping;

    /**
     * Leaves both fields null; ejbCreate has to be called before any persistence method is used.
     */
    public JdbcAccessControllerImpl() {
    }

    /**
     * <p>
     * Get a specified ACL. This method returns the <code>AclImpl</code>
     * object representing the ACL of a given name and resource
     * </p>
     *
     * @param caller the caller user
     * @param sName  the ACL name
     * @param lResourceID the resource id for a given resource
     * @return the AclImpl object
     */

    public AclImpl getAcl(User caller, String sName, long lResourceID)
            throws RemoteException {
        // Both resources start as null so the finally block can attempt to close them. If
        // getConnection throws, closing a null reference raises an exception that the empty catch
        // swallows.
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;
        AclImpl acl = null;

        try {
            // Filled from the entry table and the owner table respectively, then handed to the
            // AclImpl constructor together.
            List owners = new LinkedList();
            List entries = new LinkedList();

            conn = getConnection(caller);
            // Only the ACL name is concatenated into the SQL, after getAclTableName validates it.
            // The resource id is bound as the single parameter.
            sSQLStatement = new StringBuffer().append("SELECT * FROM ").
                    append(getAclTableName(sName)).append(" ").
                    append(" WHERE m_lResourceID=? ").toString();
            pstmt = conn.prepareStatement(sSQLStatement);
            int idx = 1;
            // Binds the resource id as parameter 1 through the handler the field mapping returns
            // for a Long value.
            m_fieldMapping.getFieldHandler(new Long(lResourceID))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(lResourceID), idx++);

            ResultSet rs = pstmt.executeQuery();
            // Each row becomes its own entry with exactly one permission. A principal stored with
            // read and write rows therefore comes back as two separate entries.
            while (rs.next()) {
                AclEntryImpl entry = new AclEntryImpl();
                String sPermissionName = rs.getString(
                        "m_sPermissionName");
                String sPrincipalName = rs.getString("m_sPrincipalName");
                String sPrincipalImpl = rs.getString("m_sPrincipalImpl");
                boolean bNeg = rs.getBoolean("m_bNegative");

                // Rebuilds the principal from the stored implementation class name and principal
                // name, which createAclEntry wrote from the principal's runtime class.
                Principal principal = PrincipalImpl.getPrincipal(
                        sPrincipalImpl, sPrincipalName);

                entry.addPermission(new PermissionImpl(sPermissionName));
                entry.setPrincipal(principal);
                // Rows flagged m_bNegative produce entries whose permissions are marked negative.
                if (bNeg) {
                    entry.setNegativePermissions();
                }
                entries.add(entry);
            }
            // Closes the first statement before the variable is reused for the owner query,
            // otherwise it would stay open; the finally block closes only the second one.
            pstmt.close();

            //Retrieve Owners ACL
            sSQLStatement = new StringBuffer().append("SELECT * FROM ").
                    append(getAclOwnerTableName(sName)).append(" ").
                    append(" WHERE m_lResourceID=? ").toString();
            pstmt = conn.prepareStatement(sSQLStatement);
            idx = 1;
            m_fieldMapping.getFieldHandler(new Long(lResourceID))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(lResourceID), idx++);

            // Owner rows carry only a name and an implementation class, with no permission or
            // polarity.
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String sPrincipalName = rs.getString("m_sOwnerName");
                String sPrincipalImpl = rs.getString("m_sOwnerImpl");
                Principal principal = PrincipalImpl.getPrincipal(
                        sPrincipalImpl, sPrincipalName);
                owners.add(principal);
            }

            // The ACL is built only after both queries succeed. Any exception skips this line and
            // is rethrown as RemoteException, so null is never returned from a failed read.
            acl = new AclImpl(sName, lResourceID, owners, entries);
        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        } finally {
            // Closing an already closed JDBC statement has no effect, and any error from close,
            // including a null statement, is ignored so it cannot hide the result or the original
            // exception.
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }

        return acl;
    }

    /**
     * <p>
     * Delete a specified ACL. This method deletes the rows of the ACL
     * represented by the given <code>AclImpl</code> object
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to delete
     */
    public void deleteAcl(User caller, AclImpl acl) throws RemoteException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;

        try {
            // Removes every entry row and then every owner row for the ACL's resource id,
            // regardless of principal or permission.
            conn = getConnection(caller);
            sSQLStatement = new StringBuffer().append("DELETE FROM ").
                    append(getAclTableName(acl.getName())).append(" ").append(
                    " WHERE m_lResourceID=? ").toString();
            pstmt = conn.prepareStatement(sSQLStatement);
            int idx = 1;
            m_fieldMapping.getFieldHandler(new Long(acl.getResourceID()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(acl.getResourceID()), idx++);
            pstmt.execute();
            // The first statement is closed here because pstmt is reassigned for the owner delete;
            // the finally block closes the second.
            pstmt.close();

            sSQLStatement = new StringBuffer().append("DELETE FROM ").
                    append(getAclOwnerTableName(acl.getName())).append(" ").append(
                    " WHERE m_lResourceID=? ").toString();
            pstmt = conn.prepareStatement(sSQLStatement);
            idx = 1;
            m_fieldMapping.getFieldHandler(new Long(acl.getResourceID()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(acl.getResourceID()), idx++);
            pstmt.execute();
        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * <p>
     * Persist a given ACL. This method store the <code>AclImpl</code>
     * object representing the ACL
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to update
     */

    public void updateAcl(User caller, AclImpl acl) throws RemoteException {
        updateAcl(caller, acl, false);
    }

    /**
     * Removals are applied before additions. If the same entry were both removed and added, it
     * ends up stored; in the reverse order createAclEntry would find it still present and skip it,
     * and the delete would then remove it.
     */
    public void updateAcl(User caller, AclImpl acl, boolean bForce)
            throws RemoteException {
        // Each removed or added item goes through its own method call, and each call opens and
        // closes its own connection.
        Iterator it = acl.getRemovedEntries().iterator();
        while (it.hasNext()) {
            AclEntryImpl entry = (AclEntryImpl) it.next();
            deleteAclEntry(caller, acl, entry);
        }
        it = acl.getAddedEntries().iterator();
        while (it.hasNext()) {
            AclEntryImpl entry = (AclEntryImpl) it.next();
            createAclEntry(caller, acl, entry);
        }

        it = acl.getRemovedOwners().iterator();
        while (it.hasNext()) {
            PrincipalImpl p = (PrincipalImpl) it.next();
            deleteOwner(caller, acl, p);
        }
        it = acl.getAddedOwners().iterator();
        while (it.hasNext()) {
            PrincipalImpl p = (PrincipalImpl) it.next();
            createOwner(caller, acl, p);
        }
    }

    /**
     * <p>
     * Persist an ACL Owner. This method Add an owner
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to modify
     */
    public void createOwner(User caller, AclImpl acl,
                            PrincipalImpl owner) throws RemoteException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;

        try {
            // Inserts one owner row; the three bindings below follow the column order resource id,
            // owner implementation, owner name.
            conn = getConnection(caller);

            sSQLStatement = new StringBuffer().append(
                    "INSERT INTO ").
                    append(getAclOwnerTableName(acl.getName())).append(" ").
                    append(
                            " (m_lResourceID, m_sOwnerImpl, m_sOwnerName) VALUES (?,?,?)").
                    toString();
            pstmt = conn.prepareStatement(sSQLStatement);
            int idx = 1;
            m_fieldMapping.getFieldHandler(new Long(acl.getResourceID()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(acl.getResourceID()), idx++);

            // Stores the owner's runtime class name, which getAcl later passes back to
            // PrincipalImpl.getPrincipal along with the name.
            m_fieldMapping.getFieldHandler(owner.getClass().getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            owner.getClass().getName(), idx++);

            m_fieldMapping.getFieldHandler(owner.getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            owner.getName(), idx++);
            // Unlike createAclEntry, no existence check precedes this insert.
            pstmt.execute();

        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * <p>
     * Delete an ACL Owner. This method delete an owner
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to modify
     */
    public void deleteOwner(User caller, AclImpl acl,
                            PrincipalImpl owner) throws RemoteException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;

        try {
            conn = getConnection(caller);

            // Matching on all three columns removes only rows for this exact owner class and name
            // under the resource, leaving the ACL's other owners in place.
            sSQLStatement = new StringBuffer().append(
                    "DELETE FROM ").
                    append(getAclOwnerTableName(acl.getName())).append(" ").
                    append(
                            " WHERE m_lResourceID=? AND m_sOwnerImpl=? AND m_sOwnerName=? ").
                    toString();
            pstmt = conn.prepareStatement(sSQLStatement);

            int idx = 1;
            m_fieldMapping.getFieldHandler(new Long(acl.getResourceID()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(acl.getResourceID()), idx++);

            m_fieldMapping.getFieldHandler(owner.getClass().getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            owner.getClass().getName(), idx++);

            m_fieldMapping.getFieldHandler(owner.getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            owner.getName(), idx++);

            pstmt.execute();
        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * <p>
     * Delete an ACL Entry. This method deletes an entry
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to modify
     * @param entry  the acl entry
     */
    public void deleteAclEntry(User caller, AclImpl acl,
                               AclEntryImpl entry) throws RemoteException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;

        try {
            conn = getConnection(caller);

            // The prefix ends with an open parenthesis that the loop below fills with one
            // alternative per permission, so the OR cannot escape the other AND conditions.
            sSQLStatement = new StringBuffer().append(
                    "DELETE FROM ").
                    append(getAclTableName(acl.getName())).append(" ").
                    append(
                            " WHERE m_lResourceID=? AND m_bNegative=? AND ").
                    append(
                            " m_sPrincipalName=? AND m_sPrincipalImpl=? AND (").
                    toString();

            int iPermissionCount = 0;
            Enumeration e = entry.permissions();
            // The first pass only counts and adds placeholders. For permissions read and write the
            // tail becomes "( m_sPermissionName=? OR m_sPermissionName=? )", giving six parameters
            // in all.
            while (e.hasMoreElements()) {
                e.nextElement();
                iPermissionCount++;

                sSQLStatement = new StringBuffer().append(sSQLStatement).
                        append(" m_sPermissionName=? ").toString();
                // Adds OR only between alternatives, never after the last one.
                if (e.hasMoreElements())
                    sSQLStatement = new StringBuffer().append(sSQLStatement).
                            append(" OR ").toString();
            }
            sSQLStatement = new StringBuffer().append(sSQLStatement).
                    append(" ) ").toString();
            pstmt = conn.prepareStatement(sSQLStatement);

            int idx = 1;
            // Bindings must follow placeholder order: resource id, negative flag, principal name,
            // principal class name, then the permissions.
            m_fieldMapping.getFieldHandler(new Long(acl.getResourceID()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Long(acl.getResourceID()), idx++);

            m_fieldMapping.getFieldHandler(new Boolean(entry.isNegative()))
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            new Boolean(entry.isNegative()), idx++);

            m_fieldMapping.getFieldHandler(entry.getPrincipal().getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            entry.getPrincipal().getName(), idx++);

            m_fieldMapping.getFieldHandler(
                            entry.getPrincipal().getClass().getName())
                    .setStatementFromObject(pstmt, null, null, null, 0,
                            entry.getPrincipal().getClass().getName(), idx++);

            // A fresh enumeration over the same entry walks the permissions again, so each
            // permission name lands on the placeholder the first loop created for it.
            e = entry.permissions();
            while (e.hasMoreElements()) {
                PermissionImpl p = (PermissionImpl) e.nextElement();
                m_fieldMapping.getFieldHandler(p.getName())
                        .setStatementFromObject(pstmt, null, null, null, 0,
                                p.getName(), idx++);
            }
            // Deletes the rows for this principal and polarity that carry any of the listed
            // permissions. A positive entry leaves negative rows with the same permission
            // untouched.
            pstmt.execute();
        } catch (Exception e) {
            throw new RemoteException(e.toString(), e);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * <p>
     * Persist an ACL Entry. This method Add an entry
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to modify
     * @param entry  the acl entry
     */
    public void createAclEntry(User caller, AclImpl acl,
                               AclEntryImpl entry) throws RemoteException {
        // Only add the entry if it is not already stored
        if (checkAclEntry(caller, acl, entry) == false) {
            // Reached only when checkAclEntry reports that at least one of the entry's permissions
            // has no stored row.
            Connection conn = null;
            PreparedStatement pstmt = null;
            String sSQLStatement;
            try {
                conn = getConnection(caller);
                // One row is inserted per permission, matching how getAcl turns each row into a
                // single-permission entry.
                sSQLStatement = new StringBuffer().append(
                        "INSERT INTO ").
                        append(getAclTableName(acl.getName())).append(" ").
                        append(
                                " (m_lResourceID,m_bNegative,").
                        append(
                                " m_sPrincipalImpl,m_sPrincipalName,m_sPermissionName) ").
                        append(" VALUES (?,?,?,?,?) ").
                        toString();
                // Add one ACL Entry each for multiple permissions for a given
                // Principal
                Enumeration e = entry.permissions();
                // A new statement is prepared for each permission, and each one is closed before
                // the next is prepared.
                while (e.hasMoreElements()) {
                    pstmt = conn.prepareStatement(sSQLStatement);
                    PermissionImpl p = (PermissionImpl) e.
                            nextElement();
                    // Wraps one permission in its own entry so the check covers only that
                    // permission. With read already stored and write not, the outer check is
                    // false, read is skipped here and only write is inserted.
                    AclEntryImpl single = new AclEntryImpl();
                    single.setPrincipal(entry.getPrincipal());
                    single.addPermission(p);
                    if (entry.isNegative()) {
                        single.setNegativePermissions();
                    }
                    // This check opens a second connection while conn is still held.
                    if (checkAclEntry(caller, acl, single)) {
                        // Closed before continuing because the next iteration reassigns pstmt.
                        pstmt.close();
                        continue;
                    }
                    int idx = 1;
                    m_fieldMapping.getFieldHandler(new Long(
                            acl.getResourceID()))
                            .setStatementFromObject(pstmt, null, null, null,
                                    0,
                                    new Long(acl.getResourceID()), idx++);
                    m_fieldMapping.getFieldHandler(new Boolean(
                            entry.isNegative()))
                            .setStatementFromObject(pstmt, null, null, null,
                                    0,
                                    new Boolean(entry.isNegative()), idx++);
                    m_fieldMapping.getFieldHandler(entry.getPrincipal()
                            .getClass()
                            .getName())
                            .setStatementFromObject(pstmt, null, null, null,
                                    0,
                                    entry.getPrincipal()
                                            .
                                                    getClass()
                                            .getName(), idx++);
                    m_fieldMapping.getFieldHandler(entry.getPrincipal()
                            .getName())
                            .setStatementFromObject(pstmt, null, null, null,
                                    0,
                                    entry.getPrincipal()
                                            .getName(), idx++);
                    m_fieldMapping.getFieldHandler(p.getName())
                            .setStatementFromObject(pstmt, null, null, null,
                                    0,
                                    p.getName(), idx++);
                    // Binding order matches the column list: resource id, negative flag, principal
                    // class name, principal name, permission name.
                    pstmt.execute();

                    // Make sure to close the database statement properly
                    try {
                        // Per-iteration close; the finally block closes the last statement again,
                        // which has no further effect.
                        pstmt.close();
                    } catch (Exception ee) {
                    }
                }
            } catch (Exception e) {
                throw new RemoteException(e.toString(), e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception ee) {
                }
                try {
                    conn.close();
                } catch (Exception ee) {
                }
            }
        } else {
            // Every permission of the entry is already stored, so nothing is written and no
            // exception is raised; only a console message is printed.
            System.out.
                    println(
                            "*** ACL Entry not added because it already exist.");
        }
    }

    /**
     * <p>
     * This method checks to see if a specific ACL entry exist in the table
     * </p>
     *
     * @param caller the caller user
     * @param acl    the acl to modify
     * @param entry  the acl entry
     */
    public boolean checkAclEntry(User caller, AclImpl acl,
                                 AclEntryImpl entry) throws RemoteException {
        // Stays false for an entry with no permissions, because the loop never runs.
        boolean bAclEntryExist = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sSQLStatement;
        ResultSet rs;

        try {
            // Uses its own connection, separate from any connection the calling method holds.
            conn = getConnection(caller);
            // we only are checking the acl resource id, the negative flag,
            // principal implementation, principal name, and permission name
            // to see if it has been previous added to the database
            sSQLStatement = new StringBuffer().append(
                    "SELECT m_lResourceID FROM ").
                    append(getAclTableName(acl.getName())).append(" ").
                    append(
                            "WHERE m_lResourceID = ? ").append(
                    "AND m_bNegative = ? ").append(
                    "AND m_sPrincipalImpl = ? ").append(
                    "AND m_sPrincipalName = ? ").append(
                    "AND m_sPermissionName = ?"
            ).
                    toString();
            // Check each permission of the entry separately
            Enumeration e = entry.permissions();
            // Stops at the first permission with no matching row, so the result is true only when
            // every permission of the entry has a row with the same resource, polarity, principal
            // class and principal name.
            while (e.hasMoreElements()) {
                pstmt = conn.prepareStatement(sSQLStatement);
                PermissionImpl p = (PermissionImpl) e.nextElement();
                int idx = 1;
                m_fieldMapping.getFieldHandler(new Long(
                        acl.getResourceID()))
                        .setStatementFromObject(pstmt, null, null, null, 0,
                                new Long(acl.getResourceID()), idx++);

                m_fieldMapping.getFieldHandler(new Boolean(
                        entry.isNegative()))
                        .setStatementFromObject(pstmt, null, null, null, 0,
                                new Boolean(entry.isNegative()), idx++);
                m_fieldMapping.getFieldHandler(
                        entry.getPrincipal().getClass().getName())
                        .setStatementFromObject(pstmt, null, null, null,
                                0,
                                entry.getPrincipal().getClass().getName(),
                                idx++);
                m_fieldMapping.getFieldHandler(
                        entry.getPrincipal().getName())
                        .setStatementFromObject(pstmt, null, null, null, 0,
                                entry.getPrincipal().getName(), idx++);
                m_fieldMapping.getFieldHandler(p.getName())
                        .setStatementFromObject(pstmt, null, null, null, 0,
                                p.getName(), idx++);

                rs = pstmt.executeQuery();
                // Any matching row counts; duplicate rows still give true.
                bAclEntryExist = rs.next();
                // Breaking leaves this statement open for the finally block to close.
                if (!bAclEntryExist) {
                    break;
                }
                // Make sure to close the database statement properly
                try {
                    pstmt.close();
                } catch (Exception ee) {
                }

            }
        } catch (Exception e) {
            // Exceptions are printed, not rethrown. The method returns whatever the flag held at
            // the moment of failure, for example false if the first query fails.
            e.printStackTrace();
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
            }
            try {
                conn.close();
            } catch (Exception ee) {
            }
        }
        return bAclEntryExist;
    }

    /**
     * Looks up the registered runtime persistence and database configurations and keeps their
     * graph persistence and field mapping. A PersistenceException is logged and rethrown as
     * CreateException.
     */
    public void ejbCreate() throws RemoteException, CreateException {

        try {
            IPersistenceConfiguration persistenceConfig =
                    EjbRuntimePersistenceConfiguration.
                            getRegisteredInstance();
            m_graphPersistence = persistenceConfig.getGraphPersistence();

            IDatabaseConfiguration databaseConfig =
                    EjbRuntimeDatabaseConfiguration
                            .getRegisteredInstance();
            m_fieldMapping = databaseConfig.getFieldMapping();
        } catch (PersistenceException pe) {
            EjbLog.i().printStackTrace(pe);
            throw new CreateException(pe.toString());
        }
    }

    /*
     * Private methods
     */

    /*
     * Generates a connection to the database
     */
    private Connection getConnection(User caller) throws Exception {
        try {
            // Obtains a connection bound to the calling user from the shared helper.
            return DatabaseConnectionHelper.getBeanDBConnection(caller);
        } catch (NamingException ne) {
            ne.printStackTrace();
            // The NamingException is printed and replaced by a message-less Exception, which the
            // calling methods wrap into RemoteException.
            throw new Exception();
        }
    }

    /**
     * For an ACL named Orders this yields OrdersAclTable, after the name passes checkAclName.
     */
    private String getAclTableName(String sName) {
        checkAclName(sName);
        return new StringBuffer().append(sName).append("AclTable").toString();
    }

    /**
     * For an ACL named Orders this yields OrdersAclOwnerTable; it uses the same name check as the
     * entry table.
     */
    private String getAclOwnerTableName(String sName) {
        checkAclName(sName);
        return new StringBuffer().append(sName).append("AclOwnerTable")
                .toString();
    }

    /*
     * Makes sure the ACL name can only form a plain table identifier
     */
    private void checkAclName(String sName) {
        // Thrown inside the callers' try blocks, this becomes a RemoteException, or a printed
        // trace and false in checkAclEntry.
        if (sName == null) {
            throw new IllegalArgumentException("ACL name is null");
        }
        for (int i = 0; i < sName.length(); i++) {
            char c = sName.charAt(i);
            // Every character must be a letter, digit or underscore, because the name becomes part
            // of a table identifier in the SQL text. For example, my-acl is rejected at the
            // hyphen. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new IllegalArgumentException("Invalid ACL name: "
                        + sName);
            }
        }
    }
}
