package sqlj.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Stand-in for the SQLJ translator, a host program that cannot be had here. It compiles the .java
 * files it is given with the JDK compiler (honouring -d=, -encoding= or -e=, -C-classpath= and
 * -compile=false) and reports each .sqlj file as not translated; given any, it returns a non-zero
 * status. Like the translator, it puts its own runtime classes on the class path of what it
 * compiles.
 */
public class Sqlj
{
  /** The stand-in keeps no state between runs. */
  public static void resetStaticVariables()
  {
  }

  public static int statusMain(String[] args)
  {
    List javac = new ArrayList();
    List sources = new ArrayList();
    String classpath = System.getProperty("java.class.path");
    boolean compile = true;
    int status = 0;
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      if (arg.startsWith("-d="))
      {
        new File(arg.substring(3)).mkdirs();
        javac.add("-d");
        javac.add(arg.substring(3));
      }
      else if (arg.startsWith("-encoding=") || arg.startsWith("-e="))
      {
        javac.add("-encoding");
        javac.add(arg.substring(arg.indexOf('=') + 1));
      }
      else if (arg.startsWith("-C-classpath="))
        classpath = arg.substring("-C-classpath=".length());
      else if (arg.equals("-compile=false"))
        compile = false;
      else if (arg.endsWith(".sqlj"))
      {
        System.err.println(arg + ": not translated: no SQLJ translator is installed");
        status = 1;
      }
      else if (arg.endsWith(".java"))
        sources.add(arg);
    }
    if (compile && !sources.isEmpty())
    {
      JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
      // the translator's own runtime classes (here, the stand-ins) are on the class path
      javac.add("-classpath");
      javac.add(classpath + File.pathSeparator
                + Sqlj.class.getProtectionDomain().getCodeSource().getLocation().getPath());
      javac.add("-nowarn");
      javac.addAll(sources);
      if (compiler.run(null, null, null, (String[]) javac.toArray(new String[0])) != 0)
        status = 1;
    }
    return status;
  }
}
