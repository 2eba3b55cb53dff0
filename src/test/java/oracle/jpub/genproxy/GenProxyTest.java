/*
 * Publishes Java classes as PL/SQL: proxytest.Calc and proxytest.Kit from the class path, and
 * proxytest.Calc described by rows in the ALL_JAVA_* dictionary tables. Each run writes a SQL
 * script, a drop script and Java wrappers into the temporary dir. checkWritten holds the
 * expectations shared by the two Calc runs. The database run also loads its PL/SQL through
 * recorder.RecordingDriver and counts the statements recorded.
 */
package oracle.jpub.genproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import oracle.jpub.TestSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Java classes published for the database, from the class path and from the database. */
public class GenProxyTest
{
  @TempDir
  File dir;

  private String read(String name) throws Exception
  {
    return TestSupport.read(new File(dir, name));
  }

  /**
   * Shared by both Calc tests, so the class-path run and the database run must produce the same
   * text.
   */
  private void checkWritten(TestSupport.Capture m, String[] files) throws Exception
  {
    String sql = read("CalcJPub.sql");
    // The object type is created before the table type, whose element type it is.
    assertTrue(sql.indexOf("CREATE OR REPLACE TYPE") < sql.indexOf("TYPE TBL_OBJ_PERSON AS TABLE"),
               sql);
    // Person becomes an object type with attributes age_ then name_; the String attribute becomes
    // VARCHAR2(4000).
    assertTrue(sql.contains("OBJ_PERSON AS OBJECT (\nage_ NUMBER, \nname_ VARCHAR2(4000));"),
               sql);
    assertTrue(sql.contains("TBL_OBJ_PERSON AS TABLE OF "), sql);
    assertTrue(sql.contains("   FUNCTION OLDER(P0 "), sql);
    // The PL/SQL call spec names the static wrapper method, which takes and returns
    // oracle.sql.STRUCT where Calc uses Person.
    assertTrue(sql.contains("AS LANGUAGE JAVA NAME 'client.CalcJPub.older(oracle.sql.STRUCT, "
                            + "int) return oracle.sql.STRUCT';"), sql);
    assertTrue(sql.contains("'client.CalcJPub.team(int) return oracle.sql.ARRAY';"), sql);
    // initial returns a char and takes a String; both appear as VARCHAR2.
    assertTrue(sql.contains("FUNCTION INITIAL(P0 VARCHAR2) RETURN VARCHAR2;"), sql);
    assertTrue(read("CalcJPub_drop.sql").startsWith("DROP PACKAGE CALC;"));
    String wrapper = read("client/CalcJPub.java");
    assertTrue(wrapper.contains("public static oracle.sql.STRUCT older(oracle.sql.STRUCT p0, "
                                + "int p1)"), wrapper);
    // The wrapper rebuilds a Person from the struct's attribute array, with index 1 going to the
    // name, matching the age_, name_ order above.
    assertTrue(wrapper.contains("o.setName((java.lang.String) a[1]);"), wrapper);
    // Calc.java is the client-side class: it takes the client.Person bean and BigDecimal for the
    // int parameter.
    assertTrue(read("client/Calc.java").contains("public client.Person older(client.Person p0, "
                                                 + "java.math.BigDecimal p1)"));
    // files lists every path the run wrote; compile keeps only the .java ones, and any javac error
    // text fails the test alongside the captured messages.
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files), m.toString());
  }

  @Test
  public void proxyClassesFromTheClassPath() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // -compile=false leaves compiling to checkWritten, so javac errors come back as text.
    String[] files = TestSupport.run(m, "-proxyclasses=proxytest.Calc", "-package=client",
                                     "-dir=" + dir, "-compile=false");
    checkWritten(m, files);
    assertTrue(m.has("NOTE: wrote PL/SQL package CALC to"), m.toString());
  }

  @Test
  public void onlyWhatTheWrapperCanConvertIsPublished() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    String[] files = TestSupport.run(m, "-proxyclasses=proxytest.Kit", "-package=client",
                                     "-dir=" + dir, "-compile=false");
    String sql = read("KitJPub.sql");
    // TBL_NUMBER is declared once: its first and last positions in the script are the same.
    assertEquals(sql.indexOf("TYPE TBL_NUMBER AS"), sql.lastIndexOf("TYPE TBL_NUMBER AS"), sql);
    // Methods a and b are reported as not generated and are left out.
    assertTrue(m.has("method proxytest.Kit.a was not generated"), m.toString());
    assertTrue(m.has("method proxytest.Kit.b was not generated"), m.toString());
    // No OBJ_BAG type is written, while OBJ_FLAG appears with its one attribute.
    assertFalse(sql.contains("OBJ_BAG"), sql);
    assertTrue(sql.contains("OBJ_FLAG AS OBJECT (\nname_ VARCHAR2(4000));"), sql);
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files), m.toString());
  }

  @Test
  public void javaClassesFromTheDatabaseAreLoadedWhenAsked() throws Exception
  {
    // Each prefix is completed by the strings below into one INSERT; class names use slashes in
    // place of dots.
    String cls = "INSERT INTO ALL_JAVA_CLASSES VALUES ('SCOTT', 'proxytest/";
    String calc = "INSERT INTO ALL_JAVA_METHODS VALUES ('SCOTT', 'proxytest/Calc', ";
    String person = "INSERT INTO ALL_JAVA_METHODS VALUES ('SCOTT', 'proxytest/Person', ";
    String arg = "INSERT INTO ALL_JAVA_ARGUMENTS VALUES ('SCOTT', 'proxytest/";
    // Calc's method rows carry 'YES' and Person's 'NO' in the same column. For team, the 1 before
    // 'class' goes with the oracle.sql.ARRAY return that checkWritten expects.
    String url = TestSupport.database(
        cls + "Calc', 'CLASS', 'java/lang/Object')",
        cls + "Person', 'CLASS', 'java/lang/Object')",
        calc + "1, 'add', 'PUBLIC', 'YES', 0, 'int', NULL)",
        arg + "Calc', 1, 0, 0, 'int', NULL)", arg + "Calc', 1, 1, 0, 'int', NULL)",
        calc + "2, 'greet', 'PUBLIC', 'YES', 0, 'class', 'java/lang/String')",
        arg + "Calc', 2, 0, 0, 'class', 'java/lang/String')",
        calc + "3, 'older', 'PUBLIC', 'YES', 0, 'class', 'proxytest/Person')",
        arg + "Calc', 3, 0, 0, 'class', 'proxytest/Person')",
        arg + "Calc', 3, 1, 0, 'int', NULL)",
        calc + "4, 'team', 'PUBLIC', 'YES', 1, 'class', 'proxytest/Person')",
        calc + "5, 'initial', 'PUBLIC', 'YES', 0, 'char', NULL)",
        arg + "Calc', 5, 0, 0, 'class', 'java/lang/String')",
        arg + "Calc', 4, 0, 0, 'int', NULL)",
        person + "0, '<init>', 'PUBLIC', 'NO', 0, 'void', NULL)",
        person + "1, 'getName', 'PUBLIC', 'NO', 0, 'class', 'java/lang/String')",
        person + "2, 'setName', 'PUBLIC', 'NO', 0, 'void', NULL)",
        arg + "Person', 2, 0, 0, 'class', 'java/lang/String')",
        person + "3, 'getAge', 'PUBLIC', 'NO', 0, 'int', NULL)",
        person + "4, 'setAge', 'PUBLIC', 'NO', 0, 'void', NULL)",
        arg + "Person', 4, 0, 0, 'int', NULL)");
    TestSupport.Capture m = new TestSupport.Capture();
    File log = new File(dir, "load.log");
    // This -driver comes after the org.h2.Driver one that args adds, and the recorded statements
    // below show it is the one used. -plsqlload sends the generated PL/SQL to the database, and
    // -proxyloadlog names a log of what was sent.
    String[] files = TestSupport.run(m, TestSupport.args(url, dir, "-java=proxytest.Calc",
        "-package=client", "-plsqlload", "-driver=recorder.RecordingDriver",
        "-proxyloadlog=" + log));
    checkWritten(m, files);
    int loaded = 0;
    try (Connection c = TestSupport.connect(url);
         ResultSet rs = c.createStatement().executeQuery("SELECT STMT FROM RECORDED_DDL"))
    {
      while (rs.next())
        loaded++;
    }
    // Five statements reach the recording driver in this run.
    assertEquals(5, loaded);
    // The log holds the text of the package body that was loaded.
    assertTrue(TestSupport.read(log).contains("CREATE OR REPLACE PACKAGE BODY CALC AS"));
  }
}
