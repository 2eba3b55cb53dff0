/*
 * One in-memory database is built for the class from example.sql plus rows added to the dictionary
 * views. These rows add a nested table NUMS, an EMPLOYEE method ADJUST with five parameters, and a
 * package CALC with two overloads of F. Each test opens its own connection and makes a fresh
 * reflector, so no cached state carries between tests. The last test also uses a reflector with no
 * connection at all.
 */
package oracle.jpub.sqlrefl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;

import oracle.jpub.TestSupport;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.publish.JavaOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What SqlReflector builds from the dictionary: the example schema and a few more. */
public class SqlReflectorTest
{
  private static String s_url;

  /**
   * Shared column list; each use appends one or more value tuples in this order.
   */
  private static final String ARGS = "INSERT INTO ALL_ARGUMENTS (OWNER, PACKAGE_NAME, OBJECT_NAME,"
      + " OVERLOAD, ARGUMENT_NAME, POSITION, SEQUENCE, DATA_TYPE, IN_OUT, DEFAULTED, PLS_TYPE)"
      + " VALUES ";

  @BeforeAll
  public static void schema() throws Exception
  {
    // Prefix for ADJUST's parameter rows; each row adds a name, position, mode and type.
    String params = "INSERT INTO ALL_METHOD_PARAMS VALUES ('SCOTT', 'EMPLOYEE', 'ADJUST', 2, ";
    // In ALL_ARGUMENTS, position 0 with no name is a function's return value. WHY is marked
    // defaulted there, and CALC's second F takes a PL/SQL BOOLEAN as IN/OUT with a default.
    s_url = TestSupport.database(
        "RUNSCRIPT FROM 'stubs/example.sql'",
        "INSERT INTO ALL_TYPES VALUES ('SCOTT', 'NUMS', 'COLLECTION', NULL, NULL)",
        "INSERT INTO ALL_COLL_TYPES VALUES ('SCOTT', 'NUMS', 'TABLE', NULL, 'NUMBER')",
        "INSERT INTO ALL_TYPE_METHODS VALUES ('SCOTT', 'EMPLOYEE', 'ADJUST', 2)",
        params + "'SELF', 1, 'IN OUT', NULL, 'SCOTT', 'EMPLOYEE')",
        params + "'PCT', 2, 'IN', NULL, NULL, 'NUMBER')",
        params + "'OLD', 3, 'OUT', NULL, NULL, 'NUMBER')",
        params + "'NOTE', 4, 'IN OUT', NULL, NULL, 'VARCHAR2')",
        params + "'WHY', 5, 'IN', NULL, NULL, 'VARCHAR2')",
        ARGS + "('SCOTT', 'EMPLOYEE', 'ADJUST', NULL, 'WHY', 4, 5, 'VARCHAR2', 'IN', 'Y', NULL)",
        "INSERT INTO ALL_OBJECTS VALUES ('SCOTT', 'CALC', 'PACKAGE')",
        ARGS + "('SCOTT', 'CALC', 'F', '1', NULL, 0, 1, 'NUMBER', 'OUT', 'N', 'NUMBER'),"
        + "('SCOTT', 'CALC', 'F', '1', 'A', 1, 2, 'NUMBER', 'IN', 'N', 'NUMBER'),"
        + "('SCOTT', 'CALC', 'F', '2', NULL, 0, 1, 'NUMBER', 'OUT', 'N', 'NUMBER'),"
        + "('SCOTT', 'CALC', 'F', '2', 'A', 1, 2, 'VARCHAR2', 'IN', 'N', 'VARCHAR2'),"
        + "('SCOTT', 'CALC', 'F', '2', 'B', 2, 3, 'PL/SQL BOOLEAN', 'IN/OUT', 'Y', 'BOOLEAN')");
  }

  /**
   * Arrays.copyOf pads the copy with one null, which is then set to the -user option.
   */
  private SqlReflector reflector(Connection conn, String... args)
  {
    JPubMessages m = new JPubMessages(new TestSupport.Capture());
    String[] all = Arrays.copyOf(args, args.length + 1);
    all[args.length] = "-user=scott/tiger";
    return new SqlReflector(conn, new JavaOptions(all, m), m);
  }

  /**
   * Joins the types' toString with commas; an empty array gives "".
   */
  private static String names(Type[] types)
  {
    StringBuffer s = new StringBuffer();
    for (Type t : types)
      s.append(s.length() > 0 ? "," : "").append(t);
    return s.toString();
  }

  @Test
  public void objectTypeHasItsAttributesInOrderAndItsMethods() throws Exception
  {
    try (Connection c = TestSupport.connect(s_url))
    {
      // The lower-case, unqualified name is still found, under the user given by reflector.
      SqlObjectType emp = (SqlObjectType) reflector(c).findType("employee");
      Field[] f = emp.getFields();
      assertEquals("EMPNO,ENAME,SALARY,HIRED,HOME,PHONES",
                   f[0].getName() + "," + f[1].getName() + "," + f[2].getName() + ","
                   + f[3].getName() + "," + f[4].getName() + "," + f[5].getName());
      // SALARY must keep precision 10 and scale 2.
      assertEquals(10, f[2].getPrecision());
      assertEquals(2, f[2].getScale());
      assertTrue(f[4].getType() instanceof SqlObjectType);
      assertEquals("SCOTT.ADDRESS", f[4].getType().toString());
      SqlCollectionType phones = (SqlCollectionType) f[5].getType();
      assertTrue(phones.isVarray());
      assertEquals("VARCHAR2", phones.getComponentType().toString());

      // ADJUST is second in getMethods; the first is a function returning NUMBER.
      Method adjust = emp.getMethods()[1];
      assertEquals("ADJUST", adjust.getName());
      assertTrue(adjust.isInstance());
      // From the modes of the rows SELF IN OUT, PCT IN, OLD OUT, NOTE IN OUT and WHY IN, this
      // gives IN = 1, OUT = 2 and IN OUT = 3.
      assertEquals("[3, 1, 2, 3, 1]", Arrays.toString(adjust.getParamModes()));
      assertEquals("[false, false, false, false, true]",
                   Arrays.toString(adjust.getParamDefaults()));
      // ADJUST has no return row, so it has no return type.
      assertNull(adjust.getReturnType());
      assertEquals("NUMBER", emp.getMethods()[0].getReturnType().toString());
    }
  }

  @Test
  public void nestedTableKeepsItsElementType() throws Exception
  {
    try (Connection c = TestSupport.connect(s_url))
    {
      SqlCollectionType nums = (SqlCollectionType) reflector(c).findType("SCOTT.NUMS");
      assertFalse(nums.isVarray());
      assertEquals("NUMBER", nums.getComponentType().toString());
    }
  }

  @Test
  public void packageHasItsOverloadsAndTheBooleanTravelsAsInteger() throws Exception
  {
    try (Connection c = TestSupport.connect(s_url))
    {
      // Both dictionary views must give the same result.
      for (String view : new String[] { "-plsqlview=user", "-plsqlview=all" })
      {
        Method[] m = reflector(c, view).findPackage("CALC").getMethods();
        assertEquals(2, m.length, view);
        // The return row of overload 1 is not a parameter, so only A is left.
        assertEquals("NUMBER", names(m[0].getParamTypes()));
        assertEquals("VARCHAR2,BOOLEAN", names(m[1].getParamTypes()));
        assertEquals(2, m[1].getOverload());
        // A is IN (1) and B is IN/OUT (3).
        assertEquals("[1, 3]", Arrays.toString(m[1].getParamModes()));
        assertTrue(m[1].hasDefault());
        SqlType bool = (SqlType) m[1].getParamTypes()[1];
        // The boolean is carried as INTEGER and converted by the two SYS.SQLJUTL functions in each
        // direction.
        assertTrue(bool.hasConversion());
        assertEquals("INTEGER", bool.getSqlName().getTargetTypeName());
        assertEquals("SYS.SQLJUTL.INT2BOOL", bool.getIntoConversionQualified());
        assertEquals("SYS.SQLJUTL.BOOL2INT", bool.getOutOfConversionQualified());
      }
    }
  }

  @Test
  public void unknownNamesAndNoConnectionFindNothing() throws Exception
  {
    try (Connection c = TestSupport.connect(s_url))
    {
      SqlReflector r = reflector(c);
      assertNull(r.findType("NO_SUCH_TYPE"));
      assertNull(r.findPackage("NO_SUCH_PKG"));
      // noUserTypes is asked only after loadAllTypeNames.
      r.loadAllTypeNames();
      assertFalse(r.noUserTypes());
    }
    // With no connection, user types are not found, but a built-in name with a size still
    // resolves, here to NUMBER.
    SqlReflector none = reflector(null);
    assertNull(none.findType("EMPLOYEE"));
    assertEquals("NUMBER", none.findType("number(5)").toString());
    none.loadAllTypeNames();
    assertTrue(none.noUserTypes());
  }
}
