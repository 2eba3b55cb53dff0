/*
 * Publishes SQL types as Java classes and checks them both as source text and by compiling,
 * loading and calling them. The types are the example's, plus RAWS, a varying array of RAW, and
 * DOC, an object with CLOB, interval and XMLTYPE attributes. load compiles into dir/classes and
 * loads through a URLClassLoader whose parent is the test's loader. struct reads the private
 * _struct field to see where a setter stored its value. The tests also cover collections, GENERATE
 * ... AS subclasses, mapping options, name case and TRANSLATE, serialization, unmapped types,
 * IMPLEMENTS interfaces and error messages.
 */
package oracle.jpub.publish;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.jpub.TestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SQL object and collection types published as Java classes, from the README's example. */
public class PublishTypesTest
{
  /**
   * Set once by schema and shared by every test of the class.
   */
  private static String s_url;

  @TempDir
  File dir;

  @BeforeAll
  public static void schema() throws Exception
  {
    // DOC's X is SYS.XMLTYPE and its SPAN is an INTERVAL DAY TO SECOND; the unmapped-types test
    // relies on both.
    s_url = TestSupport.database("RUNSCRIPT FROM 'stubs/example.sql'",
        "INSERT INTO ALL_TYPES VALUES ('SCOTT', 'RAWS', 'COLLECTION', NULL, NULL)",
        "INSERT INTO ALL_COLL_TYPES VALUES ('SCOTT', 'RAWS', 'VARYING ARRAY', NULL, 'RAW')",
        "INSERT INTO ALL_TYPES VALUES ('SCOTT', 'DOC', 'OBJECT', NULL, NULL)",
        "INSERT INTO ALL_TYPE_ATTRS VALUES ('SCOTT', 'DOC', 'BODY', NULL, NULL, 'CLOB', NULL, NULL,"
        + " NULL, 1), ('SCOTT', 'DOC', 'SPAN', NULL, NULL, 'INTERVAL DAY TO SECOND', NULL, NULL,"
        + " NULL, 2), ('SCOTT', 'DOC', 'X', NULL, 'SYS', 'XMLTYPE', NULL, NULL, NULL, 3)",
        "CREATE TABLE EMP (ENAME VARCHAR(20), SAL NUMERIC)");
  }

  private String[] publish(TestSupport.Capture m, String... options)
  {
    return TestSupport.run(m, TestSupport.args(s_url, dir, options));
  }

  private String source(String name) throws Exception
  {
    return TestSupport.read(new File(dir, name + ".java"));
  }

  /** Compiles what was written and loads a class of it. */
  private Class<?> load(String[] files, String name) throws Exception
  {
    File classes = new File(dir, "classes");
    assertEquals("", TestSupport.compile(classes, files));
    // The parent loader supplies the program's runtime classes that the generated code uses.
    URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() },
                                               getClass().getClassLoader());
    return loader.loadClass(name);
  }

  private static Object struct(Object o, int index) throws Exception
  {
    // The field is looked up in the class itself when it extends Object directly, otherwise in its
    // direct superclass, as for Emp extending EmpBase.
    Field f = o.getClass().getSuperclass().getName().equals("java.lang.Object")
              ? o.getClass().getDeclaredField("_struct")
              : o.getClass().getSuperclass().getDeclaredField("_struct");
    f.setAccessible(true);
    Object struct = f.get(o);
    // getAttribute is called by reflection with the index at which the generated class stored the
    // value.
    return struct.getClass().getMethod("getAttribute", int.class).invoke(struct, index);
  }

  @Test
  public void objectTypeAccessorsUseTheDictionaryPositions() throws Exception
  {
    String[] files = publish(new TestSupport.Capture(), "-sql=ADDRESS");
    Class<?> address = load(files, "Address");
    Object a = address.getConstructor().newInstance();
    address.getMethod("setCity", String.class).invoke(a, "Paris");
    address.getMethod("setZip", String.class).invoke(a, "75001");
    // city and zip land at indexes 1 and 2, the positions the dictionary gives them.
    assertEquals("Paris", struct(a, 1));
    assertEquals("75001", struct(a, 2));
    assertEquals("Paris", address.getMethod("getCity").invoke(a));
  }

  @Test
  public void collectionTypeHoldsItsElements() throws Exception
  {
    String[] files = publish(new TestSupport.Capture(), "-sql=PHONE_LIST");
    Class<?> list = load(files, "PhoneList");
    // The cast to Object passes the String[] as the single constructor argument rather than
    // spreading it as varargs.
    Object l = list.getConstructor(String[].class).newInstance((Object) new String[] { "1", "2" });
    assertArrayEquals(new String[] { "1", "2" }, (String[]) list.getMethod("getArray").invoke(l));
    // getElement(2) returns "2", the second element, so indexes start at 1.
    assertEquals("2", list.getMethod("getElement", long.class).invoke(l, 2L));
    assertTrue(source("PhoneList").contains("MutableArray _array"));
  }

  @Test
  public void unsupportedElementTypeIsReported() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    publish(m, "-sql=RAWS");
    // RAW elements become byte[], which arrays do not support; the class is still written, with a
    // marker comment where the element type would go.
    assertTrue(m.has("J2T-130, WARNING: arrays of this element type are not supported: byte[]"),
               m.toString());
    assertTrue(source("Raws").contains("/* unsupported element type: byte[] */"));
  }

  @Test
  public void generateAsWritesTheUserSubclassOnlyWhenItIsMissing() throws Exception
  {
    // EMPLOYEE:EmpBase:Emp writes the class EmpBase and the user subclass Emp, and Address, an
    // attribute type, is among the files written.
    String[] files = publish(new TestSupport.Capture(), "-sql=EMPLOYEE:EmpBase:Emp");
    Class<?> emp = load(files, "Emp");
    assertEquals("EmpBase", emp.getSuperclass().getName());
    Object e = emp.getConstructor().newInstance();
    emp.getMethod("setEname", String.class).invoke(e, "Smith");
    assertEquals("Smith", struct(e, 1));
    assertTrue(Arrays.asList(files).contains(new File(dir, "Address.java").getPath()));

    File user = new File(dir, "Emp.java");
    // Once Emp.java exists, a second run neither rewrites nor lists it; -gensubclass=force
    // rewrites it.
    Files.write(user.toPath(), "// mine\n".getBytes());
    String[] second = publish(new TestSupport.Capture(), "-sql=EMPLOYEE:EmpBase:Emp");
    assertFalse(Arrays.asList(second).contains(user.getPath()));
    assertEquals("// mine\n", source("Emp"));
    publish(new TestSupport.Capture(), "-sql=EMPLOYEE:EmpBase:Emp", "-gensubclass=force");
    assertTrue(source("Emp").contains("extends EmpBase"));
  }

  @Test
  public void mappingOptionsChooseTheJavaTypes() throws Exception
  {
    publish(new TestSupport.Capture(), "-sql=EMPLOYEE");
    // The defaults give Integer for EMPNO and Timestamp for HIRED. -numbertypes=jdbc makes EMPNO
    // an int, SALARY a BigDecimal, and -builtintypes=oracle makes ENAME an oracle.sql.CHAR.
    // -mapping=oracle makes EMPNO an oracle.sql.NUMBER.
    assertTrue(source("Employee").contains("public java.lang.Integer getEmpno()"));
    assertTrue(source("Employee").contains("public java.sql.Timestamp getHired()"));
    String[] files = publish(new TestSupport.Capture(), "-sql=EMPLOYEE", "-numbertypes=jdbc",
                             "-builtintypes=oracle");
    assertTrue(source("Employee").contains("public int getEmpno()"));
    assertTrue(source("Employee").contains("public java.math.BigDecimal getSalary()"));
    assertTrue(source("Employee").contains("public oracle.sql.CHAR getEname()"));
    // Each variant is compiled into a separate directory.
    assertEquals("", TestSupport.compile(new File(dir, "jdbc"), files));
    files = publish(new TestSupport.Capture(), "-sql=EMPLOYEE", "-mapping=oracle");
    assertTrue(source("Employee").contains("public oracle.sql.NUMBER getEmpno()"));
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files));
  }

  @Test
  public void caseAndTranslateNameTheMembers() throws Exception
  {
    File input = new File(dir, "in.txt");
    // The input has a -- comment line and a quoted schema. TRANSLATE renames ZIP's accessors to
    // postCode, while STREET keeps its converted name.
    Files.write(input.toPath(), ("-- the address, a quoted schema\n"
                                 + "SQL \"SCOTT\".address AS Addr TRANSLATE zip AS postCode")
                                .getBytes());
    publish(new TestSupport.Capture(), "-input=" + input);
    assertTrue(source("Addr").contains("public String getPostCode()"));
    assertTrue(source("Addr").contains("public String getStreet()"));
    // -case=same keeps the SQL names as written: the class ADDRESS and getSTREET.
    publish(new TestSupport.Capture(), "-sql=ADDRESS", "-case=same");
    assertTrue(source("ADDRESS").contains("public String getSTREET()"));
  }

  @Test
  public void serializableClassesWriteTheirAttributes() throws Exception
  {
    // -serializable makes classes implement java.io.Serializable and write their attributes, and
    // restoreConnection passes the connection on to the nested home object.
    String[] files = publish(new TestSupport.Capture(), "-sql=EMPLOYEE,DOC", "-serializable");
    String employee = source("Employee");
    assertTrue(employee.contains("java.io.Serializable"));
    assertTrue(employee.contains("oos.writeObject(getEname());"));
    assertTrue(employee.contains("if (getHome()!=null) getHome().restoreConnection(conn);"));
    // Doc has only attributes that are not serialized, so nothing in writeObject throws
    Class<?> list = load(files, "PhoneList");
    Object l = list.getConstructor(String[].class).newInstance((Object) new String[] { "1", "2" });
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    // A PhoneList is serialized and read back to check the round trip.
    new java.io.ObjectOutputStream(bytes).writeObject(l);
    Object copy = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(
        bytes.toByteArray()))
    {
      // Classes are resolved through the loader of PhoneList, where the compiled classes live.
      protected Class<?> resolveClass(java.io.ObjectStreamClass c) throws ClassNotFoundException
      {
        return Class.forName(c.getName(), false, list.getClassLoader());
      }
    }.readObject();
    assertArrayEquals(new String[] { "1", "2" },
                      (String[]) list.getMethod("getArray").invoke(copy));
  }

  @Test
  public void unmappedTypesAreReportedAndTheRestPublished() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // q1's FOO parameter has no mapping, so q1 is left out while q2 is written.
    String[] files = publish(m, "-sql=DOC",
                             "-sqlstatement.q1=SELECT ename FROM emp WHERE sal > :{x FOO}",
                             "-sqlstatement.q2=SELECT ename FROM emp WHERE sal > :{x NUMBER}");
    assertTrue(m.has("SCOTT.DOC.SPAN INTERVAL DAY TO SECOND: WARNING: no Java type maps"),
               m.toString());
    assertTrue(m.has("q1 x FOO: WARNING: no Java type maps"), m.toString());
    // There are exactly two messages, the SPAN warning and the q1 warning; BODY and X publish
    // without one.
    assertEquals(2, m.lines.size(), m.toString());
    // X, an XMLTYPE, becomes oracle.sql.OPAQUE, and SPAN gets no accessor.
    assertTrue(source("Doc").contains("public oracle.sql.OPAQUE getX()"));
    assertFalse(source("Doc").contains("getSpan"));
    assertFalse(source("SQLStatements").contains("q1("));
    assertTrue(source("SQLStatements").contains("q2(java.math.BigDecimal x)"));
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files));
  }

  @Test
  public void implementsWritesTheInterfacesThatAreMissing() throws Exception
  {
    File input = new File(dir, "in.txt");
    // Each GENERATE class and AS class names an interface. The missing ones are written from the
    // class's methods, while Cloneable is not written.
    Files.write(input.toPath(), ("SQL ADDRESS GENERATE AddrBase IMPLEMENTS AddrIface AS Addr "
                                 + "IMPLEMENTS AddressIface\nSQL PHONE_LIST GENERATE PhonesBase "
                                 + "IMPLEMENTS PhonesIface AS Phones IMPLEMENTS Cloneable")
                                .getBytes());
    String[] files = publish(new TestSupport.Capture(), "-input=" + input);
    assertTrue(source("AddrIface").contains("public String getCity() throws SQLException;"));
    assertTrue(source("AddressIface").contains("public void setZip(String zip)"));
    // PhonesIface carries the collection's element accessor.
    assertTrue(source("PhonesIface").contains("public String getElement(long index)"));
    assertFalse(new File(dir, "Cloneable.java").exists());
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files));
  }

  @Test
  public void unknownTypeNameIsReported()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // An unknown name writes no files.
    assertEquals(0, publish(m, "-sql=NO_SUCH").length);
    assertTrue(m.has("NO_SUCH is neither a SQL type nor a PL/SQL package"), m.toString());
  }

  @Test
  public void syntaxErrorOfTheInputFileNamesTheLine() throws Exception
  {
    File input = new File(dir, "bad.txt");
    Files.write(input.toPath(), "SQL \"ADDRESS\"\r\n\rSQL PHONE_LIST GENERATE,\r\n".getBytes());
    TestSupport.Capture m = new TestSupport.Capture();
    assertEquals(0, publish(m, "-input=" + input).length);
    assertTrue(m.has(input + ": line 3: expected a Java class name but found \",\""),
               m.toString());
  }
}
