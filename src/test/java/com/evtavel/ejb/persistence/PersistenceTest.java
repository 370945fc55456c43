/*
 * Checks the persistence layer at three levels. The graph mains, run in child JVMs, must print the
 * expected nodes and column mapping of TestClass1. The DatabaseGraphPersistence main runs against
 * Derby and, separately, in a dry-run configuration that prints its SQL. In-process tests insert,
 * update, load and remove one object, then check change detection, handler choice and unsigned
 * reading of a truncated long.
 */
package com.evtavel.ejb.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import com.evtavel.ejb.persistence.database.BooleanHandler;
import com.evtavel.ejb.persistence.database.DatabaseGraphPersistence;
import com.evtavel.ejb.persistence.database.DateHandler;
import com.evtavel.ejb.persistence.database.EjbRuntimeFieldMapping;
import com.evtavel.ejb.persistence.database.IntHandler;
import com.evtavel.ejb.persistence.database.LongHandler;
import com.evtavel.ejb.persistence.database.PersistableHandler;
import com.evtavel.ejb.persistence.database.SerializableHandler;
import com.evtavel.ejb.persistence.database.ShortHandler;
import com.evtavel.ejb.persistence.database.StringHandler;
import com.evtavel.ejb.persistence.database.TruncatedLongHandler;
import com.evtavel.security.User;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import org.junit.Test;

/**
 * The persistence layer: its mains, and objects stored, changed and removed on Derby.
 */
public class PersistenceTest
{
  /**
   * The class every graph here is built from; its table is TestClass1Table, keyed on
   * m_sStringFieldPK.
   */
  private static final String TEST_CLASS = "com.evtavel.ejb.persistence.TestClass1";

  @Test
  public void graphsAndTheirTableMapping() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.ejb.persistence.FieldGraph", TEST_CLASS);
    // Seven nodes are expected. The primary key is node 0, and one node has nodes 4 to 6 as its
    // children.
    assertTrue(sOutput, sOutput.contains("node count=7"));
    assertTrue(sOutput, sOutput.contains("0: node name=m_sStringFieldPK;field=public java.lang.String " + TEST_CLASS + ".m_sStringFieldPK;is pk=true"));
    assertTrue(sOutput, sOutput.contains("children=4,5,6"));
    sOutput = Programs.run("com.evtavel.ejb.persistence.database.DatabaseFieldGraph", TEST_CLASS);
    // Fields of the nested object go into the owner's table under column names joined with a
    // dollar sign, each with the handler for its type.
    assertTrue(sOutput, sOutput.contains("table=TestClass1Table;column=m_testClass2$m_dateField;field handler=com.evtavel.ejb.persistence.database.DateHandler"));
    assertTrue(sOutput, sOutput.contains("column=m_testClass2$m_byteArray;field handler=com.evtavel.ejb.persistence.database.SerializableHandler"));
    assertTrue(sOutput, sOutput.contains("pk columns: m_sStringFieldPK"));
    assertFalse(sOutput, sOutput.contains("Exception"));
    // This main is killed after five seconds. The test needs only one progress line with an object
    // count in whole thousands followed by memory figures.
    sOutput = Programs.run(new String[0], 5, "com.evtavel.ejb.persistence.PersistableFieldGraph");
    assertTrue(sOutput, sOutput.matches("(?s).*num objects: \\d+000, free mem: \\d+ 100 100.*"));
  }

  @Test
  public void mainStoresEachChangeOnDerby() throws Exception
  {
    // Host gets the SQL script that creates the table, then the class to run and its arguments.
    // The output must show the byte array read back as a byte array and a field load that selects
    // only m_iIntField by key.
    String sOutput = Programs.run("stubs.ejb.Host", "com/evtavel/ejb/persistence/TestClass1Table.sql",
      "com.evtavel.ejb.persistence.database.DatabaseGraphPersistence", TEST_CLASS, "m_iIntField");
    assertTrue(sOutput, sOutput.contains("changed m_byteArray back to byte array"));
    assertTrue(sOutput, sOutput.contains("loadFields() SQL: SELECT m_iIntField FROM TestClass1Table WHERE m_sStringFieldPK=?"));
    assertFalse(sOutput, sOutput.contains("Exception"));
  }

  @Test
  public void dryRunPrintsOnlyTheChangedColumns() throws Exception
  {
    // Under the dryrun configuration the main is expected to print its SQL. An update after a
    // single field change must set only that column.
    String sOutput = Programs.run(new String[] {"-Dejbruntime.config=dryrun"}, 60,
      "com.evtavel.ejb.persistence.database.DatabaseGraphPersistence", TEST_CLASS);
    assertTrue(sOutput, sOutput.contains("insertGraph() SQL: INSERT INTO TestClass1Table (m_sStringFieldPK,m_iIntField,"));
    assertTrue(sOutput, sOutput.contains("storeGraph() SQL: UPDATE TestClass1Table SET m_iIntField=? WHERE m_sStringFieldPK=?"));
    assertTrue(sOutput, sOutput.contains("storeGraph() SQL: UPDATE TestClass1Table SET m_testClass2=? WHERE m_sStringFieldPK=?"));
    assertTrue(sOutput, sOutput.contains("DELETE FROM TestClass1Table WHERE m_sStringFieldPK=?"));
  }

  @Test
  public void storedObjectFollowsItsChanges() throws Exception
  {
    stubs.ejb.Container.start(new String[] {"com/evtavel/ejb/persistence/TestClass1Table.sql"});
    DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/EvtavelDS");
    DatabaseGraphPersistence persistence = new DatabaseGraphPersistence();
    User caller = new User();
    // The nested TestClass2 is stored in the same row. The row helper reads it back as a flag
    // column plus its long field under the dollar-joined name.
    TestClass1 stored = new TestClass1("key", 32, true, new TestClass2(new Date(1000), 64L, new byte[] {1, 2}));
    PersistableFieldGraph graph = PersistableFieldGraph.get(stored);
    persistence.insertGraph(caller, graph);
    // The expected columns are the int, the boolean, whether the nested object is present, and the
    // nested long.
    assertEquals("32 true true 64", row(dataSource));

    stored.m_iIntField = 48;
    persistence.storeGraph(caller, graph);
    assertEquals("48 true true 64", row(dataSource));

    // Nulling the nested object must turn its flag false while the long column still reads 64.
    stored.m_testClass2 = null;
    persistence.storeGraph(caller, graph);
    assertEquals("48 true false 64", row(dataSource));

    // A fresh object with only its key set is filled by loadGraph. The int comes back as 48 and
    // the nested reference stays null, matching the flag.
    TestClass1 loaded = new TestClass1();
    loaded.m_sStringFieldPK = "key";
    persistence.loadGraph(caller, PersistableFieldGraph.get(loaded));
    assertEquals(48, loaded.m_iIntField);
    assertNull(loaded.m_testClass2);

    // After removal the helper finds no row and returns the empty string.
    persistence.removeGraph(caller, graph);
    assertEquals("", row(dataSource));
  }

  /**
   * Reads the first row of the table as "int boolean flag long", or returns the empty string when
   * the table is empty. The dollar sign in the column name requires the quoted identifier.
   */
  private static String row(DataSource dataSource) throws Exception
  {
    Connection conn = dataSource.getConnection();
    ResultSet rs = conn.createStatement().executeQuery(
      "SELECT m_iIntField, m_bBooleanField, m_testClass2, \"m_testClass2$m_lLongField\" FROM TestClass1Table");
    String sRow = rs.next() ? rs.getInt(1) + " " + rs.getBoolean(2) + " " + rs.getBoolean(3) + " " + rs.getLong(4) : "";
    conn.close();
    return sRow;
  }

  @Test
  public void fieldChangesAreDetectedByValue() throws Exception
  {
    TestClass1 object = new TestClass1("key", 32, true, null);
    java.lang.reflect.Field field = TestClass1.class.getField("m_iIntField");
    // The field's current value in the object is compared with the given old value: 32 against 32
    // counts as unchanged, and 48 against 32 as changed.
    assertFalse(new IntFieldHandler().fieldHasChanged(field, object, Integer.valueOf(32)));
    object.m_iIntField = 48;
    assertTrue(new IntFieldHandler().fieldHasChanged(field, object, Integer.valueOf(32)));
    assertTrue(new StringFieldHandler().fieldHasChanged(TestClass1.class.getField("m_sStringFieldPK"), object, "other"));
  }

  @Test
  public void handlerIsChosenByTheValuesClass() throws Exception
  {
    EjbRuntimeFieldMapping mapping = new EjbRuntimeFieldMapping();
    // The handler is picked by the runtime class of a sample value. For example, a Timestamp gets
    // DateHandler, a TestClass2 gets PersistableHandler and a byte array gets SerializableHandler.
    assertTrue(mapping.getFieldHandler("text") instanceof StringHandler);
    assertTrue(mapping.getFieldHandler(Integer.valueOf(1)) instanceof IntHandler);
    assertTrue(mapping.getFieldHandler(Long.valueOf(1)) instanceof LongHandler);
    assertTrue(mapping.getFieldHandler(Boolean.TRUE) instanceof BooleanHandler);
    assertTrue(mapping.getFieldHandler(Short.valueOf((short) 1)) instanceof ShortHandler);
    assertTrue(mapping.getFieldHandler(new Timestamp(0)) instanceof DateHandler);
    assertTrue(mapping.getFieldHandler(new TestClass2()) instanceof PersistableHandler);
    assertTrue(mapping.getFieldHandler(new byte[1]) instanceof SerializableHandler);
  }

  @Test
  public void truncatedLongReadsUnsigned() throws Exception
  {
    // A named in-memory Derby database serves only to produce a ResultSet; no table is needed.
    Connection conn = java.sql.DriverManager.getConnection("jdbc:derby:memory:truncated;create=true");
    ResultSet rs = conn.createStatement().executeQuery("VALUES CAST(-1 AS INTEGER)");
    rs.next();
    // An INTEGER of -1 has all 32 bits set. Read as unsigned it becomes 2^32 - 1 = 4294967295,
    // which the handler returns as a Long.
    assertEquals(Long.valueOf(4294967295L), new TruncatedLongHandler().getObjectFromResultSet(rs, 1));
    conn.close();
  }
}
