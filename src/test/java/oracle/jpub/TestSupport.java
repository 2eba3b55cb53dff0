package oracle.jpub;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import oracle.jpub.mesg.AbstractMessages;

/** Helpers of the tests: a stand-in database, a run of the program, javac. */
public class TestSupport
{
  private static int s_databases;

  /** The messages of a run, one line each. */
  public static class Capture extends AbstractMessages
  {
    public final List<String> lines = new ArrayList<String>();

    public void handleException(Exception ex)
    {
      lines.add(String.valueOf(ex));
    }

    public void printError(String err)
    {
      lines.add(err);
    }

    public boolean has(String text)
    {
      for (String line : lines)
        if (line.contains(text))
          return true;
      return false;
    }

    public String toString()
    {
      return String.join("\n", lines);
    }
  }

  /** A new in-memory database holding the dictionary stand-in and the given statements. */
  public static String database(String... sql) throws SQLException
  {
    String url = "jdbc:h2:mem:test" + (s_databases++) + ";DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url, "SCOTT", "tiger");
         Statement st = c.createStatement())
    {
      st.execute("RUNSCRIPT FROM 'stubs/dictionary.sql'");
      for (String s : sql)
        st.execute(s);
    }
    return url;
  }

  /** A database holding the README's example. */
  public static String example() throws SQLException
  {
    return database("RUNSCRIPT FROM 'stubs/example.sql'");
  }

  public static Connection connect(String url) throws SQLException
  {
    return DriverManager.getConnection(url, "SCOTT", "tiger");
  }

  /** Runs the program as Doit does, with its messages captured. */
  public static String[] run(Capture messages, String... args)
  {
    return new DoitImpl().main(args, messages);
  }

  /** The options that connect to a database and write, without compiling, into dir. */
  public static String[] args(String url, File dir, String... more)
  {
    List<String> args = new ArrayList<String>(Arrays.asList(
        "-user=scott/tiger", "-url=" + url, "-driver=org.h2.Driver", "-dir=" + dir,
        "-compile=false"));
    args.addAll(Arrays.asList(more));
    return args.toArray(new String[0]);
  }

  /** Compiles the .java files among files against the stand-ins; answers javac's errors. */
  public static String compile(File out, String... files)
  {
    List<String> args = new ArrayList<String>(Arrays.asList(
        "-d", out.getPath(), "-nowarn", "-Xlint:none", "-classpath", "target/classes"
        + File.pathSeparator + "target/test-classes" + File.pathSeparator
        + System.getProperty("java.class.path")));
    for (String f : files)
      if (f.endsWith(".java"))
        args.add(f);
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    int status = javac.run(null, errors, errors, args.toArray(new String[0]));
    return status == 0 ? "" : errors.toString();
  }

  public static String read(File file) throws java.io.IOException
  {
    return new String(Files.readAllBytes(file.toPath()));
  }
}
