/*
 * Builds JavaOptions straight from argument arrays, with a Capture collecting messages, and checks
 * how the command line is parsed. -user splits at the slash, and a -props file supplies
 * jpub.-prefixed options. The colon form of -sql becomes a SQL ... GENERATE ... AS statement. A
 * bad value reports a message and marks the options fatal. Arguments the options do not take are
 * kept, in order, in sqljArgs.
 */
package oracle.jpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.publish.JavaOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules by which the command line becomes options. */
public class OptionsTest
{
  @TempDir
  File dir;

  private Options options(TestSupport.Capture m, String... args)
  {
    return new JavaOptions(args, new JPubMessages(m));
  }

  @Test
  public void userIsSplitIntoNameAndPassword()
  {
    // Option names are matched without regard to case: -USER is read as -user.
    Options o = options(new TestSupport.Capture(), "-USER=scott/tiger");
    assertEquals("scott", o.getUser());
    assertEquals("tiger", o.getPassword());
  }

  @Test
  public void propsFileGivesOptionsAndKeepsTheRestForTheTranslator() throws Exception
  {
    File props = new File(dir, "p.properties");
    // The file has three kinds of line: a known jpub. option, an unknown jpub. key, and a key
    // without the prefix.
    Files.write(props.toPath(), "jpub.case=same\njpub.nosuch=1\nother=x\n".getBytes());
    Options o = options(new TestSupport.Capture(), "-props=" + props, "-sql=A:B:C");
    assertEquals("same", o.getCase());
    // The unknown jpub.nosuch comes back as -nosuch=1. other=x, lacking the jpub. prefix, does not
    // appear at all.
    assertEquals("[-nosuch=1]", o.sqljArgs().toString());
    // A:B:C is read as the SQL type A, the generated class B and the user class C.
    assertEquals("SQL A GENERATE B AS C", o.getSql());
  }

  @Test
  public void badValueGivesItsMessageAndMakesTheOptionsFatal()
  {
    TestSupport.Capture m = new TestSupport.Capture();
    Options o = options(m, "-case=wrong");
    assertTrue(m.has("J2T-108"), m.toString());
    assertTrue(o.isFatal());
    // The same Capture is reused; lower is an accepted value, so this parse is not fatal even
    // though m still holds the earlier error.
    assertFalse(options(m, "-case=lower").isFatal());
  }

  @Test
  public void unknownArgumentsAreKeptInOrder()
  {
    Options o = options(new TestSupport.Capture(), "-classpath", "lib.jar", "-d=out",
                        "A.java", "-sqlj", "-dir=x");
    // Even -d=out and -dir=x are kept here, and getDir stays at its default "." although -dir=x
    // was given after -sqlj.
    assertEquals("[-classpath, lib.jar, -d=out, A.java, -sqlj, -dir=x]",
                 o.sqljArgs().toString());
    // getD is static, so it reports what the latest parse set.
    assertEquals("out", Options.getD());
    assertEquals(".", o.getDir());
  }
}
