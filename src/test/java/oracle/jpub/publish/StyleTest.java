/*
 * Each test runs the publisher against one shared example database through TestSupport and writes
 * into its own empty temp directory. Style files map a Java type to a target type and give the
 * conversion code or an error text for each direction. The tests check the generated sources by
 * substring and by the order of statements, and they require that the outputs compile with no
 * compiler output. One test also loads the compiled PhoneList class to see the style's conversions
 * run.
 */
package oracle.jpub.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.jpub.TestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Styles: converted subclass accessors and methods, Java-to-Java wrappers, style errors. */
public class StyleTest
{
  private static String s_url;

  @TempDir
  File dir;

  @BeforeAll
  public static void schema() throws Exception
  {
    s_url = TestSupport.example();
  }

  /**
   * Adds the database URL and output directory to the options and answers the names of the files
   * written; messages go to m.
   */
  private String[] publish(TestSupport.Capture m, String... options)
  {
    return TestSupport.run(m, TestSupport.args(s_url, dir, options));
  }

  private String read(String name) throws Exception
  {
    return TestSupport.read(new File(dir, name));
  }

  /**
   * Every call rewrites the same s.style, so a second call in one test replaces the first style.
   */
  private File style(String text) throws Exception
  {
    File style = new File(dir, "s.style");
    Files.write(style.toPath(), text.getBytes());
    return style;
  }

  @Test
  public void subclassAccessorsAndMethodsTakeTheTargetTypes() throws Exception
  {
    String[] files = publish(new TestSupport.Capture(), "-style=stubs/example.style",
                             "-sql=EMPLOYEE:EmpBase:Emp,EMP_PKG:EmpPkgBase:EmpPkg");
    String emp = read("Emp.java");
    assertTrue(emp.contains("public double getSalary() throws SQLException"), emp);
    assertTrue(emp.contains("__jRt_0 = super._getSalary();"), emp);
    assertTrue(emp.contains("__jPt_0 = new java.math.BigDecimal(salary);"), emp);
    assertTrue(read("EmpBase.java").contains("public java.math.BigDecimal _annualPay("));
    // indexOf gives -1 when a text is missing, so before > 0 also proves the argument conversion
    // exists. The order required is: convert the argument, call the base method, then convert its
    // result.
    int before = emp.indexOf("= new java.math.BigDecimal(__jPt_");
    int call = emp.indexOf("= super._annualPay(");
    // The search starts at the call so that it matches the result conversion of _annualPay and not
    // the same text in getSalary.
    int after = emp.indexOf("== null ? 0 : __jRt_0.doubleValue();", call);
    assertTrue(before > 0 && before < call && call < after, emp);
    String pkg = read("EmpPkg.java");
    assertTrue(pkg.contains("public int countEmps(String "), pkg);
    assertTrue(pkg.contains("public void getEmp(int "), pkg);
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files));
  }

  @Test
  public void javaToJavaWrapperTakesTheTargetTypes() throws Exception
  {
    String[] files = publish(new TestSupport.Capture(), "-style=stubs/example.style",
                             "-j2jclasses=proxytest.Counter", "-package=wrap");
    String wrapper = read("wrap/CounterJPub.java");
    assertTrue(wrapper.contains("protected proxytest.Counter m_instance;"));
    assertTrue(wrapper.contains("public double add(double "), wrapper);
    assertTrue(wrapper.contains("public CounterJPub copy()"), wrapper);
    assertTrue(wrapper.contains("= new CounterJPub(__jRt_0);"), wrapper);
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files));
  }

  @Test
  public void constructorsSetWhatTheClassSetsAndConvertAsItsSetters() throws Exception
  {
    // The BigDecimal style has IN_ERROR, so salary cannot go in and EmpBase gets no setSalary.
    // String values are trimmed going into JDBC and upper-cased coming out. So " b " becomes "b"
    // and is read back as "B".
    String[] files = publish(new TestSupport.Capture(), "-sql=EMPLOYEE:EmpBase:Emp,PHONE_LIST",
                             "-style=" + style("STYLE java.math.BigDecimal\nTARGET double\n"
        + "IN_ERROR\nno double in\nEND\nRETURN\n%in% = (%tgt%) %out%.doubleValue();\nEND\n"
        + "END_STYLE\nSTYLE String\nTARGET String\n"
        + "INTO_JDBC_TYPE\n%in% = %out%.trim();\nEND\n"
        + "OUTOF_JDBC_TYPE\n%out% = %in%.toUpperCase();\nEND\nEND_STYLE\n"));
    assertFalse(read("EmpBase.java").contains("setSalary"));
    assertEquals("B", phoneListRoundTrip(new File(dir, "classes"), files));
    // Without INTO_JDBC_TYPE nothing trims, so " b " is only upper-cased to " B ". A separate
    // "read" class directory keeps the first run's compiled PhoneList from being loaded.
    files = publish(new TestSupport.Capture(), "-sql=PHONE_LIST", "-style=" + style(
        "STYLE String\nTARGET String\nOUTOF_JDBC_TYPE\n%out% = %in%.toUpperCase();\nEND\n"
        + "END_STYLE\n"));
    assertEquals(" B ", phoneListRoundTrip(new File(dir, "read"), files));
  }

  /** Compiles the files, builds a PhoneList of " b " and answers its first element read back. */
  private String phoneListRoundTrip(File classes, String[] files) throws Exception
  {
    assertEquals("", TestSupport.compile(classes, files));
    // The test's own loader is the parent, so the generated class can resolve the classes on the
    // test classpath.
    Class<?> list = new java.net.URLClassLoader(new java.net.URL[] { classes.toURI().toURL() },
                                                getClass().getClassLoader()).loadClass("PhoneList");
    // The cast to Object passes the String[] as the single constructor argument instead of
    // spreading it as varargs.
    Object l = list.getConstructor(String[].class).newInstance((Object) new String[] { " b " });
    return ((String[]) list.getMethod("getArray").invoke(l))[0];
  }

  @Test
  public void styleErrorsAreReported() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // The style calls an undefined macro and gives OUT_ERROR for BigDecimal. So ANNUAL_PAY, which
    // returns that type, is refused with the error text, and Emp has no annualPay.
    publish(m, "-sql=EMPLOYEE:EmpBase:Emp", "-style=" + style(
        "STYLE java.math.BigDecimal\nTARGET double\nIN\n%out% = ${nosuch};\nEND\n"
        + "OUT_ERROR\nno double out\nEND\nEND_STYLE\n"));
    assertTrue(m.has("ERROR: the style uses macro nosuch, which it does not define"), m.toString());
    assertTrue(m.has("ERROR: method ANNUAL_PAY is not published: the style cannot return "
                     + "java.math.BigDecimal: no double out"), m.toString());
    assertFalse(read("Emp.java").contains("annualPay"));
  }
}
