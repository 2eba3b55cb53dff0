/*
 * Drives the whole program through TestSupport.run and checks how it starts. With no arguments it
 * prints its usage and writes nothing. A -sql without a user gives J2T-100, and a driver that
 * cannot be loaded gives J2T-132 and J2T-101. A properties file plus a type list writes and
 * compiles the classes. Each test method gets its own temporary directory through the dir field.
 */
package oracle.jpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start of the program: usage, the connection errors, and the README's example. */
public class FoundationTest
{
  @TempDir
  File dir;

  @Test
  public void noArgumentsPrintsTheUsage()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // run returns the paths of the files it wrote, so an empty array shows the usage path writes
    // nothing.
    assertEquals(0, TestSupport.run(m).length);
    assertTrue(m.lines.get(0).startsWith("Usage"), m.toString());
    assertTrue(m.has("-sql="));
  }

  @Test
  public void sqlWithoutUserPrintsTheNoUserError()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    TestSupport.run(m, "-sql=ADDRESS", "-dir=" + dir);
    assertTrue(m.has("J2T-100"), m.toString());
  }

  @Test
  public void urlNoDriverTakesPrintsTheCannotConnectError()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // The driver class cannot be loaded, so the connection fails. The test expects both the driver
    // message and the connection message naming user scott.
    TestSupport.run(m, "-user=scott/tiger", "-url=jdbc:nosuch:db", "-driver=no.such.Driver",
                    "-sql=ADDRESS", "-dir=" + dir);
    assertTrue(m.has("J2T-132"), m.toString());
    assertTrue(m.has("J2T-101, ERROR: cannot connect to the database as user scott"),
               m.toString());
  }

  @Test
  public void readmeExampleWritesAndCompilesTheClasses()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    File classes = new File(dir, "classes");
    // No -user or -url is given, so the connection settings must come from
    // stubs/example.properties. -d sends the compiled classes to their own directory.
    String[] files = TestSupport.run(m, "-props=stubs/example.properties", "-dir=" + dir,
                                     "-d=" + classes, "-sql=EMPLOYEE,EMP_PKG");
    // At least four files are written, because the classes checked below include Address and
    // PhoneList, which -sql does not name.
    assertTrue(files.length >= 4, m.toString());
    for (String name : new String[] { "Employee", "Address", "PhoneList", "EmpPkg" })
      assertTrue(new File(classes, name + ".class").exists(), name + "\n" + m);
  }
}
