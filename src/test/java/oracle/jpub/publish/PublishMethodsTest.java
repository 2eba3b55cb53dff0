/*
 * Publishes PL/SQL package EMP_PKG and object type EMPLOYEE from one in-memory schema, built once
 * by schema, and checks the Java and PL/SQL written. The tests cover wrapper packages for BOOLEAN
 * subprograms and SELF calls, the -defaultargs modes, -sqlstatement methods, mode and type
 * filters, whole-schema publishing, and loading through the recording driver. publish adds the
 * connection options and -compile=false, so each test compiles on its own where needed, and an
 * empty javac error string means success.
 */
package oracle.jpub.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.jpub.TestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PL/SQL packages and methods, their wrappers, default arguments, statements and filters. */
public class PublishMethodsTest
{
  /**
   * Set once for the class by schema and read by every test; DB_CLOSE_DELAY=-1 in the URL keeps
   * the in-memory database alive between connections.
   */
  private static String s_url;

  @TempDir
  File dir;

  @BeforeAll
  public static void schema() throws Exception
  {
    // Adds an EMP table and a method IS_RICH on EMPLOYEE. Its only parameter is SELF and its
    // result is PL/SQL BOOLEAN, so the object-type test has a BOOLEAN method to wrap.
    s_url = TestSupport.database("RUNSCRIPT FROM 'stubs/example.sql'",
        "CREATE TABLE EMP (EMPNO INTEGER, ENAME VARCHAR(30), SAL NUMERIC(10,2))",
        "INSERT INTO ALL_TYPE_METHODS VALUES ('SCOTT', 'EMPLOYEE', 'IS_RICH', 2)",
        "INSERT INTO ALL_METHOD_PARAMS VALUES ('SCOTT', 'EMPLOYEE', 'IS_RICH', 2, 'SELF', 1, 'IN',"
        + " NULL, 'SCOTT', 'EMPLOYEE')",
        "INSERT INTO ALL_METHOD_RESULTS VALUES ('SCOTT', 'EMPLOYEE', 'IS_RICH', 2, NULL, NULL,"
        + " 'PL/SQL BOOLEAN')");
  }

  private String[] publish(String... options)
  {
    return TestSupport.run(new TestSupport.Capture(), TestSupport.args(s_url, dir, options));
  }

  private String read(String name) throws Exception
  {
    return TestSupport.read(new File(dir, name));
  }

  private String compile(String[] files)
  {
    return TestSupport.compile(new File(dir, "classes"), files);
  }

  @Test
  public void booleanSubprogramIsCalledThroughItsWrapper() throws Exception
  {
    // EMP_PKG:Emps names the Java class Emps, and -plsqlpackage=wrap makes the wrapper package
    // WRAP.
    String[] files = publish("-sql=EMP_PKG:Emps", "-plsqlpackage=wrap");
    assertEquals("", compile(files));
    String wrapper = read("plsql_wrapper.sql");
    assertTrue(wrapper.contains("CREATE OR REPLACE PACKAGE WRAP AS"), wrapper);
    assertTrue(wrapper.contains("FUNCTION EMP_PKG$IS_ACTIVE (EMPNO INTEGER,"), wrapper);
    // The wrapper takes and returns INTEGER in place of BOOLEAN, converting with INT2BOOL on the
    // way in and BOOL2INT on the way out.
    assertTrue(wrapper.contains("STRICT_ := SYS.SQLJUTL.INT2BOOL(STRICT);"), wrapper);
    assertTrue(wrapper.contains("RETURN_ := SYS.SQLJUTL.BOOL2INT(SCOTT.EMP_PKG.IS_ACTIVE("),
               wrapper);
    assertEquals("DROP PACKAGE WRAP;\n", read("plsql_dropper.sql"));
    String java = read("Emps.java");
    assertTrue(java.contains("public boolean isActive(java.lang.Integer empno, boolean strict)"));
    // isActive calls the wrapper function, whose name joins package and subprogram with $. getEmp
    // has no BOOLEAN and calls EMP_PKG directly.
    assertTrue(java.contains("\"BEGIN :1 := WRAP.EMP_PKG$IS_ACTIVE(:2, :3); END;\""), java);
    assertTrue(java.contains("public void getEmp(java.lang.Integer empno, Employee[] emp)"));
    assertTrue(java.contains("\"BEGIN SCOTT.EMP_PKG.GET_EMP(:1, :2); END;\""), java);
  }

  @Test
  public void objectTypeMethodIsCalledOnSelf() throws Exception
  {
    // With -plsqlmap=always a wrapper script is written for the object type too.
    String[] files = publish("-sql=EMPLOYEE", "-plsqlmap=always");
    assertEquals("", compile(files));
    // ANNUAL_PAY is called in an anonymous block that binds the object to SELF_.
    assertTrue(read("Employee.java").contains(
        "DECLARE SELF_ SCOTT.EMPLOYEE := :1; BEGIN :2 := SELF_.ANNUAL_PAY(:3); END;"));
    // The BOOLEAN method IS_RICH goes through a wrapper function taking SELF_ and returning
    // INTEGER.
    assertTrue(read("plsql_wrapper.sql").contains(
        "FUNCTION EMPLOYEE$IS_RICH (SELF_ SCOTT.EMPLOYEE) RETURN INTEGER IS"));
  }

  @Test
  public void defaultArgumentsNullAndHolderGoThroughDynamicWrappers() throws Exception
  {
    // With -defaultargs=null the wrapper copies CITY into a local and runs the call through
    // EXECUTE IMMEDIATE, binding the local and the OUT result.
    String[] files = publish("-sql=EMP_PKG", "-defaultargs=null");
    assertEquals("", compile(files));
    String wrapper = read("plsql_wrapper.sql");
    assertTrue(wrapper.contains("FUNCTION EMP_PKG$COUNT_EMPS (CITY VARCHAR2) RETURN INTEGER"));
    assertTrue(wrapper.contains("        CITY_ := CITY;\n"), wrapper);
    assertTrue(wrapper.contains("EXECUTE IMMEDIATE PLSQL_BLOCK  USING CITY_,  OUT RETURN_;"));

    // The same dir is reused, so this run overwrites the first run's files.
    files = publish("-sql=EMP_PKG", "-defaultargs=holder:h_");
    assertEquals("", compile(files));
    wrapper = read("plsql_wrapper.sql");
    // holder:h_ gives the holder object type the prefix H_, here H_VARCHAR2 with one VALUE
    // attribute. The wrapper reads CITY.value, the Java method takes HVarchar2, and the dropper
    // removes the type with FORCE.
    assertTrue(wrapper.startsWith(
        "CREATE OR REPLACE TYPE SCOTT.H_VARCHAR2 AS OBJECT (VALUE VARCHAR2(4000))"), wrapper);
    assertTrue(wrapper.contains("(CITY SCOTT.H_VARCHAR2) RETURN INTEGER"), wrapper);
    assertTrue(wrapper.contains("        CITY_ := CITY.value;\n"), wrapper);
    assertTrue(read("EmpPkg.java").contains("countEmps(HVarchar2 city)"));
    assertTrue(read("plsql_dropper.sql").contains("DROP TYPE SCOTT.H_VARCHAR2 FORCE;"));
  }

  @Test
  public void withoutWrappersDefaultedArgumentsAreLeftOutOfTheCall() throws Exception
  {
    for (String mode : new String[] { "-defaultargs=holder", "-defaultargs=null" })
    {
      // With -plsqlmap=false no wrapper is written, and in both modes the call text leaves out the
      // defaulted CITY.
      assertEquals("", compile(publish("-sql=EMP_PKG", mode, "-plsqlmap=false")));
      String java = read("EmpPkg.java");
      assertTrue(java.contains("public java.lang.Integer countEmps(String city)"), mode);
      assertTrue(java.contains("\"BEGIN :1 := SCOTT.EMP_PKG.COUNT_EMPS; END;\""), mode);
      // Neither a holder class nor a wrapper script is written.
      assertFalse(new File(dir, "HolderVarchar2.java").exists(), mode);
      assertFalse(new File(dir, "plsql_wrapper.sql").exists(), mode);
    }
  }

  @Test
  public void defaultArgumentsMultipleWriteAnOverloadPerDefault() throws Exception
  {
    // multiple writes one overload with city and one without.
    assertEquals("", compile(publish("-sql=EMP_PKG", "-defaultargs=multiple")));
    String java = read("EmpPkg.java");
    assertTrue(java.contains("public java.lang.Integer countEmps(String city)"));
    assertTrue(java.contains("public java.lang.Integer countEmps()"));
    assertTrue(java.contains("\"BEGIN :1 := SCOTT.EMP_PKG.COUNT_EMPS; END;\""));
  }

  @Test
  public void sqlStatementsBecomeMethods() throws Exception
  {
    // -sqlstatement.class puts the methods in q.Queries. Each :{name TYPE} declares a parameter:
    // NUMBER becomes BigDecimal and INTEGER becomes Integer.
    String[] files = publish("-sqlstatement.class=q.Queries",
        "-sqlstatement.byPay=SELECT ename, sal FROM emp WHERE sal > :{minSal NUMBER}",
        "-sqlstatement.raise=UPDATE emp SET sal = sal * 2 WHERE empno = :{id INTEGER}");
    assertEquals("", compile(files));
    String java = read("q/Queries.java");
    assertTrue(java.contains("public java.sql.ResultSet byPay(java.math.BigDecimal minSal)"));
    // A SELECT gets both a ResultSet method and a Beans method returning rows of a generated
    // ByPayRow class.
    assertTrue(java.contains("public ByPayRow[] byPayBeans(java.math.BigDecimal minSal)"));
    // Each :{...} is replaced by a JDBC ? placeholder.
    assertTrue(java.contains("WHERE sal > ?\""));
    assertTrue(java.contains("public int raise(java.lang.Integer id)"));
    assertTrue(read("q/ByPayRow.java").contains("public java.math.BigDecimal getSal()"));
    // Without -sqlstatement.class the methods go to SQLStatements, and -sqlstatement.return=beans
    // leaves out the ResultSet form.
    publish("-sqlstatement.byPay=SELECT ename FROM emp", "-sqlstatement.return=beans");
    assertFalse(read("SQLStatements.java").contains("ResultSet byPay"));
  }

  @Test
  public void filtersLeaveMethodsOut() throws Exception
  {
    // out- drops getEmp, whose emp parameter is an Employee[] holder, and keeps isActive.
    publish("-sql=EMP_PKG", "-filtermodes=out-");
    assertFalse(read("EmpPkg.java").contains("getEmp("));
    assertTrue(read("EmpPkg.java").contains("isActive("));
    // This list, starting with 0, also drops getEmp while countEmps stays.
    publish("-sql=EMP_PKG", "-filtermodes=0,in+,return+");
    assertFalse(read("EmpPkg.java").contains("getEmp("));
    assertTrue(read("EmpPkg.java").contains("countEmps("));
    // BOOLEAN- drops isActive, which has BOOLEAN in its signature, and keeps getEmp.
    publish("-sql=EMP_PKG", "-filtertypes=BOOLEAN-");
    assertFalse(read("EmpPkg.java").contains("isActive("));
    assertTrue(read("EmpPkg.java").contains("getEmp("));
  }

  @Test
  public void noTypeListPublishesTheWholeSchema() throws Exception
  {
    // With neither -sql nor -input, every type and package of the schema is published.
    publish();
    for (String name : new String[] { "Address", "PhoneList", "Employee", "EmpPkg" })
      assertTrue(new File(dir, name + ".java").exists(), name);
  }

  @Test
  public void plsqlLoadRunsTheWrapperOnTheDatabase() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // dropfirst sends a DROP before the CREATE statements. RecordingDriver records each statement
    // in RECORDED_DDL, and ordering by ID gives the order sent.
    String[] args = TestSupport.args(s_url, dir, "-sql=EMP_PKG", "-plsqlload=dropfirst",
                                     "-driver=recorder.RecordingDriver");
    TestSupport.run(m, args);
    List<String> recorded = new ArrayList<String>();
    try (Connection c = TestSupport.connect(s_url);
         ResultSet rs = c.createStatement().executeQuery("SELECT STMT FROM RECORDED_DDL ORDER BY ID"))
    {
      while (rs.next())
        recorded.add(rs.getString(1).split("\n")[0]);
    }
    assertEquals("[DROP PACKAGE PLSQL_WRAPPER, CREATE OR REPLACE PACKAGE PLSQL_WRAPPER AS, "
                 + "CREATE OR REPLACE PACKAGE BODY PLSQL_WRAPPER IS]", recorded.toString());
    // Each statement run is also announced as a message.
    assertTrue(m.has("Executing CREATE OR REPLACE PACKAGE BODY PLSQL_WRAPPER IS"), m.toString());
  }
}
