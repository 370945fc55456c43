package com.evtavel.ejb.uniqueid;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.EjbServiceRegistry;
import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.security.User;
import com.evtavel.util.StringUtility;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This implements a "FOR UPDATE" version of the UniqueIDGenerator, which locks the generator row
 * with SELECT ... FOR UPDATE.
 *
 * @ejb.bean type="Stateless" name="UniqueIDGeneratorForUpdate" jndi-name="ejb/UniqueIDGeneratorForUpdateHome"
 * @ejb.transaction type="Required"
 * @ejb.persistence table-name="UniqueIDGeneratorEJBTable"
 * @ejb.pk-attribute field-name="m_sGeneratorNamePK" sql-type="varchar(255)"
 * @ejb.field name="m_lXorValue" sql-type="bigint"
 * @ejb.field name="m_lCurrent" sql-type="bigint"
 * @ejb.authorization
 * @ejb.relation role-name="uniqueidgeneratorejb-has-table"
 */
public class UniqueIDGeneratorForUpdateEJB implements SessionBean
{
	// member variables
	private SessionContext m_context;
	private IPrimaryKeyValidator m_pkValidator;
	private IRandomSequenceGenerator m_sequenceGenerator;
	private boolean m_bSerializedTransaction;
	private boolean m_bCursorTransaction;


	/**
	 * Generate 'iFetchSize' unique long values.
	 *
	 * @ejb.interface-method
	 */
	public LinkedList getLongs(User caller, String sGeneratorName, String sKey, int iFetchSize)
		throws RemoteException, UniqueIDException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			conn = getConnection(caller);
			conn.setAutoCommit(false);
			if (m_bSerializedTransaction)
			{
				conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}

			// get the last long value from the current generator
			String sSqlStatement = "SELECT m_lXorValue,m_lCurrent FROM UniqueIDGeneratorEJBTable WHERE m_sGeneratorNamePK=? FOR UPDATE";
			EjbLog.i().println(sSqlStatement);
			pstmt = conn.prepareStatement(sSqlStatement);
			String sCursorName = "UniqueIDCursor";
			if (m_bCursorTransaction)
			{
				// A named cursor lets generateKeysFromResultSet update the locked row with WHERE
				// CURRENT OF. The flag is set only for sybasease entries.
				pstmt.setCursorName(sCursorName);
			}

			pstmt.setString(1, sGeneratorName);
			// FOR UPDATE locks the row as it is read, so concurrent callers block here until
			// commit and cannot read the same m_lCurrent. A missing row locks nothing, so two
			// first callers can both reach the insert.
			ResultSet rs = pstmt.executeQuery();
			LinkedList pks;
			if (!rs.next())
			{
				// nothing here anymore . . . the generator will need to be initialized
				rs.close();

				// close this just in case to insure we don't have 2 result sets open at once
				pstmt.close();

				// we have to generate our xor value from the name of the key and optional
				// instance key
				long lXorValue = 0;
				// Without sKey the XOR value stays 0 and values come straight from the sequence
				// generator. The same name and key always give the same XOR value.
				if (null != sKey)
				{
					byte[] digest = StringUtility.getDigest(new StringBuffer().append(sGeneratorName).append(sKey).toString());
					lXorValue = getLongFromDigest(digest);

					// now, ensure that this generated value is "masked" if the user so desires
					// by entering a numeric field in the ejbruntime.property:
					// 1. key on 'ejbruntime.pkgenerator.xormask'
					String sXorMask = EjbRuntimeProperties.i().getString("ejbruntime.pkgenerator.xormask");
					if (null != sXorMask)
					{
						// Long.decode accepts decimal, 0x or # hex, and leading-0 octal. Only bits
						// set in the mask survive: 0xFFFF keeps the low 16 bits. A non-numeric
						// setting ends as UniqueIDException.
						lXorValue &= Long.decode(sXorMask).longValue();
					}
				}

				// the 'Random' number generator here is not a service registry that has to provide
				// java.util.Random. the Random object is used locally only
				long lCurrent = new Random().nextLong();
				// Only a new row starts from a random seed. The stored m_lCurrent is the last
				// value handed out, so later calls continue from it.
				pks = getLongs(lCurrent,lXorValue,iFetchSize);
				lCurrent = ((Long)pks.getLast()).longValue();
				sSqlStatement = "INSERT INTO UniqueIDGeneratorEJBTable (m_sGeneratorNamePK,m_lXorValue,m_lCurrent) VALUES (?,?,?)";
				EjbLog.i().println(sSqlStatement);
				pstmt = conn.prepareStatement(sSqlStatement);
				pstmt.setString(1, sGeneratorName);
				pstmt.setLong(2,lXorValue);
				pstmt.setLong(3,lCurrent);
				// A failing insert is taken as the row having been created by another caller. That
				// row is locked and read instead, and its stored XOR value replaces the one
				// computed here.
				try
				{
					pstmt.executeUpdate();
				}
				catch (SQLException se)
				{
					// the row may have been inserted by someone else in the meantime;
					// we'll print a stack trace.
					EjbLog.i().printStackTrace(4,se);

					// do the entire thing over again with the locking select
					sSqlStatement = "SELECT m_lXorValue,m_lCurrent FROM UniqueIDGeneratorEJBTable WHERE m_sGeneratorNamePK=? FOR UPDATE";
					EjbLog.i().println(sSqlStatement);
					pstmt = conn.prepareStatement(sSqlStatement);
					if (m_bCursorTransaction)
					{
						pstmt.setCursorName(sCursorName);
					}
					pstmt.setString(1, sGeneratorName);
					rs = pstmt.executeQuery();
					rs.next();

					// generate the keys from the existing row
					pks = generateKeysFromResultSet(conn,pstmt,rs,sGeneratorName,iFetchSize);
				}
				finally
				{
					// for the successful fetch we _must_ do this here
					pstmt.close();
				}
			}
			else
			{
				// now actually generate the keys
				pks = generateKeysFromResultSet(conn,pstmt,rs,sGeneratorName,iFetchSize);
			}

			conn.commit();
			return pks;
		}
		catch (Exception e)
		{
			EjbLog.i().printStackTrace(e);
			throw new UniqueIDException(e);
		}
		finally
		{
			// pstmt and conn stay null if obtaining the connection or preparing failed; close and
			// commit errors are ignored.
			if (null != pstmt)
			{
				try
				{
					pstmt.close();
				}
				catch (Exception e) {}
			}
			if (null != conn)
			{
				try
				{
					conn.commit();
				}
				catch (Exception e) {}
			}
			if (null != conn)
			{
				try
				{
					conn.close();
				}
				catch (Exception e) {}
			}
		}
	}


	/**
	 * Actually generate the keys from the result set
	 */
	private LinkedList generateKeysFromResultSet(Connection conn, PreparedStatement pstmt, ResultSet rs, String sGeneratorName,
		int iFetchSize)
		throws SQLException
	{
		long lXorValue = rs.getLong(1);
		long lCurrent = rs.getLong(2);
		LinkedList pks = getLongs(lCurrent,lXorValue,iFetchSize);
		lCurrent = ((Long)pks.getLast()).longValue();

		// now we have to update this row
		if (m_bCursorTransaction)
		{
			// The positioned update needs rs and its statement still open, so both are closed only
			// afterwards. rs.getCursorName supplies the name set before the query.
			PreparedStatement pstmt2 = conn.prepareStatement("UPDATE UniqueIDGeneratorEJBTable SET m_lCurrent=? WHERE current of " +
				rs.getCursorName());
			pstmt2.setLong(1,lCurrent);
			pstmt2.executeUpdate();
			pstmt2.close();
			rs.close();
			// we can't close this until we use the cursor object
			pstmt.close();
		}
		else
		{
			// Without a cursor the row is updated by key. The FOR UPDATE lock still holds until
			// commit.
			rs.close();
			pstmt.close();
			pstmt = conn.prepareStatement("UPDATE UniqueIDGeneratorEJBTable SET m_lCurrent=? WHERE m_sGeneratorNamePK=?");
			pstmt.setLong(1,lCurrent);
			pstmt.setString(2,sGeneratorName);
			pstmt.executeUpdate();
		}

		return pks;
	}


	/**
	 * Given a current long value and XOR mask, generate a list of longs
	 */
	private LinkedList getLongs(long lCurrent, long lXorValue, int iFetchSize)
	{
		LinkedList pkList = new LinkedList();
		long lNext = lCurrent;
		// iFetchSize must be at least 1. With 0 the list is empty, and the callers' getLast
		// throws, ending as UniqueIDException.
		for (int i=0;i<iFetchSize;i++)
		{
			do
			{
				// Each step feeds the previous XORed value, valid or rejected, back into getNext,
				// so the stored m_lCurrent is always such an XORed value.
				lNext = m_sequenceGenerator.getNext(lNext);
				// now xor it with the mask and break out if valid
				lNext ^= lXorValue;
			}
			while (!validatePrimaryKey(lNext));

			pkList.add(new Long(lNext));
		}

		return pkList;
	}


	/**
	 * Fold the digest bytes into a long value used as the mask
	 */
	private long getLongFromDigest(byte[] digest)
	{
		long lDigestValue = 0;
		// Byte i lands in byte position i % 8, so bytes 0 and 8 both fold into the low byte. For
		// example, 0x01 at index 9 adds 0x100. The & 0xff stops a negative byte from setting all
		// high bits.
		for (int i=0;i<digest.length;i++)
		{
			// XOR the byte into its position within the long
			lDigestValue ^= ((long)(digest[i] & 0xff)) << ((i % 8) * 8);
		}

		return lDigestValue;
	}


	/**
	 * Validate the long value as a valid database primary key.
	 */
	private boolean validatePrimaryKey(long lPK)
	{
		// With no validator registered, every value is accepted.
		if (null == m_pkValidator)
		{
			return true;
		}
		else
		{
			return m_pkValidator.validatePrimaryKey(lPK);
		}
	}


	/**
	 * @ejb.create-method
	 */
	public void ejbCreate()
		throws CreateException
	{
		try
		{
			// we need to know what database we're dealing with to choose the
			// transaction isolation level and whether to update through a cursor
			LinkedList configs = EjbRuntimeProperties.i().getConfiguration();
			Iterator configsIt = configs.iterator();
			try
			{
				while (configsIt.hasNext())
				{
					String sDatabase = (String)configsIt.next();
					// Cloudscape and ibmdb2 entries get SERIALIZABLE isolation; sybasease entries
					// get cursor updates.
					if ((sDatabase != null) && (sDatabase.startsWith("cloudscape") || sDatabase.startsWith("ibmdb2")))
					{
						m_bSerializedTransaction = true;
					}
					else
					{
						m_bSerializedTransaction = false;
					}

					if ((sDatabase != null) && (sDatabase.startsWith("sybasease")))
					{
						m_bCursorTransaction = true;
					}
					else
					{
						m_bCursorTransaction = false;
					}
				}
			}
			catch (NoSuchElementException nse)
			{
				m_bSerializedTransaction = false;
				m_bCursorTransaction = false;
			}

			try
			{
				// An IllegalArgumentException from the registry is treated as no validator,
				// leaving m_pkValidator null.
				m_pkValidator = (IPrimaryKeyValidator)EjbServiceRegistry.i().
					getSingletonInstance(IPrimaryKeyValidator.class);
			}
			catch (IllegalArgumentException iae)
			{
				// this is ok . . . . there is no validator
			}

			// The sequence generator is required: failing to obtain it fails creation with
			// CreateException.
			m_sequenceGenerator = (IRandomSequenceGenerator)EjbServiceRegistry.i().
				getSingletonInstance(IRandomSequenceGenerator.class);
		}
		catch (Exception e)
		{
			EjbLog.i().printStackTrace(e);
			throw new CreateException(e.toString());
		}
	}


	public void setSessionContext(SessionContext context)
	{
		m_context = context;
	}


	public void ejbActivate() {}


	public void ejbPassivate() {}


	public void ejbRemove() {}


	public void ejbLoad() {}


	public void ejbStore() {}


	public void unsetEntityContext() {}


	public void ejbPostCreate() {}


	private Connection getConnection(User caller) throws PersistenceException
	{
		try
		{
			// Failures obtaining the factory or the connection are both wrapped in
			// PersistenceException.
			IDatabaseConnectionFactory factory = (IDatabaseConnectionFactory)EjbServiceRegistry.
				i().getSingletonInstance(IDatabaseConnectionFactory.class);
			return factory.createConnection(caller);
		}
		catch (Exception e)
		{
			throw new PersistenceException(e);
		}
	}
}
