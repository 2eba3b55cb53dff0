/*
 * Runs the publisher end to end against a test database built once for the class, checking what
 * happens after code is generated: javac errors are printed, SQLJ output is produced and kept,
 * encoding and -compile options change which steps run, -status prints progress lines, and the
 * view cache outlives catalog changes until it is cleared. Each test works in its own temporary
 * directory, and args points -d at a classes subdirectory of it.
 */
package oracle.jpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compile step after publishing, progress reports and the view cache. */
public class CompileStepTest
{
  private static String s_url;

  @TempDir
  File dir;

  @BeforeAll
  public static void schema() throws Exception
  {
    // Adds a top-level procedure SET_FLAG with one IN argument, and an object type BOX whose only
    // attribute name has a non-ASCII letter, which gives the encoding test a character outside
    // ASCII.
    s_url = TestSupport.database("RUNSCRIPT FROM 'stubs/example.sql'",
        "INSERT INTO ALL_OBJECTS VALUES ('SCOTT', 'SET_FLAG', 'PROCEDURE')",
        "INSERT INTO ALL_ARGUMENTS (OWNER, OBJECT_NAME, ARGUMENT_NAME, POSITION, SEQUENCE, "
        + "DATA_TYPE, IN_OUT) VALUES ('SCOTT', 'SET_FLAG', 'F', 1, 1, 'NUMBER', 'IN')",
        "INSERT INTO ALL_TYPES VALUES ('SCOTT', 'BOX', 'OBJECT', NULL, NULL)",
        "INSERT INTO ALL_TYPE_ATTRS VALUES ('SCOTT', 'BOX', 'GR\u00d6SSE', NULL, NULL, 'VARCHAR2', "
        + "10, NULL, NULL, 1)");
  }

  private String[] args(String... more)
  {
    String[] base = TestSupport.args(s_url, dir, more);
    // Position 4 of the arguments that TestSupport.args builds is replaced, so the classes go
    // under dir/classes, where the tests look for .class files.
    base[4] = "-d=" + new File(dir, "classes");
    return base;
  }

  @Test
  public void javacMessagesOfAClassThatDoesNotCompileArePrinted() throws Exception
  {
    Files.write(new File(dir, "Addr.java").toPath(), "public class Addr extends AddrBase {"
                .getBytes());
    TestSupport.Capture m = new TestSupport.Capture();
    TestSupport.run(m, args("-sql=ADDRESS:AddrBase:Addr"));
    assertTrue(m.has("Addr.java:1: error"), m.toString());
  }

  @Test
  public void sqljCodeGoesToTheTranslatorAndItsFilesStay() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    String[] files = TestSupport.run(m, args("-sql=EMPLOYEE", "-codegen=sqlj"));
    assertTrue(new File(dir, "Employee.sqlj").exists(), m.toString());
    assertTrue(new File(dir, "classes/Address.class").exists(), m.toString());
    assertTrue(files[0].endsWith("Employee.java"));

    File other = new File(dir, "other");
    // With -compile=false the .sqlj file is still written to the other directory, but nothing is
    // compiled, so no PhoneList.class appears there.
    TestSupport.run(m, args("-sql=EMPLOYEE", "-codegen=sqlj", "-compile=false",
                            "-dir=" + other, "-d=" + new File(other, "classes")));
    assertTrue(new File(other, "Employee.sqlj").exists());
    assertFalse(new File(other, "classes/PhoneList.class").exists());
  }

  @Test
  public void encodingReachesTheCompilerAndTheTranslator()
  {
    TestSupport.run(new TestSupport.Capture(), args("-sql=BOX", "-encoding=ISO-8859-1"));
    // delete returns true only if the file existed, which proves the first run compiled Box;
    // removing it means any Box.class found later was made by the SQLJ run.
    assertTrue(new File(dir, "classes/Box.class").delete());
    TestSupport.run(new TestSupport.Capture(), args("-sql=BOX", "-encoding=ISO-8859-1",
                                                     "-codegen=sqlj"));
    assertTrue(new File(dir, "classes/Box.class").exists());
  }

  @Test
  public void notranslateRunsNeitherTranslatorNorCompiler()
  {
    TestSupport.run(new TestSupport.Capture(), args("-sql=ADDRESS", "-compile=notranslate"));
    assertTrue(new File(dir, "Address.java").exists());
    assertFalse(new File(dir, "classes").exists());
  }

  @Test
  public void statusPrintsALinePerPublishedItem()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream lines = new ByteArrayOutputStream();
    // -status writes to System.out, so output goes to a buffer, and the finally block restores the
    // stream even if the run throws.
    System.setOut(new PrintStream(lines));
    try
    {
      TestSupport.run(new TestSupport.Capture(), args("-sql=EMPLOYEE,TOPLEVEL", "-status",
                                                       "-compile=false"));
    }
    finally
    {
      System.setOut(out);
    }
    String[] printed = lines.toString().trim().split("\n");
    // Each line is a percentage of the 6 items, truncated: 1 of 6 prints 16%, 5 of 6 prints 83%, 6
    // of 6 prints 100%.
    assertEquals(7, printed.length, lines.toString());
    assertTrue(printed[1].startsWith("16%\t 6\t1\tpublished\tSCOTT.EMPLOYEE.ANNUAL_PAY"),
               lines.toString());
    // the top-level subprograms: those of the schema
    assertEquals("83%\t 6\t5\tpublished\tSCOTT.SET_FLAG", printed[5], lines.toString());
    assertEquals("100%\t 6\t6\tpublished\tSCOTT", printed[6], lines.toString());
  }

  @Test
  public void secondRunUsesTheViewCacheUntilItIsCleared() throws Exception
  {
    String url = TestSupport.example();
    DoitImpl doit = new DoitImpl();
    String[] args = TestSupport.args(url, dir, "-sql=ADDRESS");
    assertEquals(1, doit.main(args, new TestSupport.Capture()).length);
    try (Connection c = TestSupport.connect(url))
    {
      // With ALL_TYPES empty, the second run still publishes one file, so it must read from the
      // view cache; once the cache is cleared, ADDRESS is no longer found and nothing is
      // published.
      c.createStatement().execute("DELETE FROM ALL_TYPES");
    }
    assertEquals(1, doit.main(args, new TestSupport.Capture()).length);

    TestSupport.Capture m = new TestSupport.Capture();
    doit.main(TestSupport.args(url, dir, "-viewcache=clear"), m);
    assertTrue(m.has("The view cache is cleared"), m.toString());
    assertEquals(0, doit.main(args, new TestSupport.Capture()).length);
  }
}
