package oracle.jpub;

import java.io.File;

import oracle.jpub.publish.JavaPublisher;
import oracle.jpub.publish.PlsqlMethodWriter;
import oracle.jpub.publish.Publisher;
import oracle.jpub.publish.StyleMapFactory;

/**
 * The start of the program: the command line is handed to DoitImpl. It also keeps the static
 * state that every run resets and sets from its options.
 */
public class Doit
{
  public static void main(String[] args)
  {
    new DoitImpl().main(args, null);
  }

  /** Clears what an earlier run left in static fields. */
  public static void initStaticVariables()
  {
    Options.initStaticVariables();
    PlsqlMethodWriter.initStaticVariables();
    Publisher.initStaticVariables();
    StyleMapFactory.initStaticVariables();
  }

  /** Sets the static state that the options of this run decide. */
  public static void initStaticVariables(Options options)
  {
    JavaPublisher.initStaticVariables(options);
  }

  /**
   * The directory or jar that holds the program's classes, and with them the stand-ins that
   * generated code compiles against; null when it cannot be told.
   */
  public static String askJPub4Dir()
  {
    try
    {
      return new File(Doit.class.getProtectionDomain().getCodeSource().getLocation().toURI())
             .getPath();
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
