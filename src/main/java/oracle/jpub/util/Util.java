package oracle.jpub.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.DoitImpl;
import oracle.jpub.Konnection;
import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.JavaOptions;

/**
 * Helpers on Java type names, generated files and SQL scripts.
 */
public class Util
{
  private static final String[] WRAPPERS =
  {
    "Integer", "Double", "Float", "Short", "Long", "Byte", "Boolean", "Character"
  };

  /** Whether the name is a wrapper class of a primitive, with or without java.lang. */
  public static boolean isWrappedType(String typeName)
  {
    String name = typeName.startsWith("java.lang.") ? typeName.substring(10) : typeName;
    for (int i = 0; i < WRAPPERS.length; i++)
      if (WRAPPERS[i].equals(name))
        return true;
    return false;
  }

  /** The class name without its package: "a.b.C" gives "C". */
  public static String getClassName(String className)
  {
    return className.substring(className.lastIndexOf('.') + 1);
  }

  /** The package of a qualified class name: "a.b.C" gives "a.b"; null for no package. */
  public static String getPackageName(String className)
  {
    return className.indexOf('.') > 0 ? className.substring(0, className.lastIndexOf('.'))
                                      : null;
  }

  /** The path of a file of a Java package (null or empty for none) under a directory. */
  public static String sourceFile(String dir, String pkg, String fileName)
  {
    if (pkg != null && pkg.length() > 0)
      dir = dir + File.separator + pkg.replace('.', File.separatorChar);
    return new File(dir, fileName).getPath();
  }

  /** The default value of a Java type, as a literal: 0 for numbers, false, or null. */
  public static String nullify(String typeName)
  {
    if (typeName.equals("boolean"))
      return "false";
    if (typeName.equals("double"))
      return "0.0";
    if (typeName.equals("float"))
      return "0.0f";
    if (typeName.equals("char"))
      return "'\\0'";
    if (typeName.equals("int") || typeName.equals("short") || typeName.equals("long")
        || typeName.equals("byte"))
      return "0";
    return "null";
  }

  /** A class as source code names it: int[], java.lang.String, a.Outer.Inner. */
  public static String printClass(Class clazz)
  {
    if (clazz.isArray())
      return printClass(clazz.getComponentType()) + "[]";
    return clazz.getName().replace('$', '.');
  }

  /**
   * A type name as source code writes it: JVM array names such as "[I" or "[Ljava.lang.String;"
   * become "int[]" or "java.lang.String[]"; a source name is kept.
   */
  public static String printClass(String typeName)
  {
    if (typeName == null || !typeName.startsWith("["))
      return typeName;
    String suffix = "";
    while (typeName.startsWith("["))
    {
      suffix += "[]";
      typeName = typeName.substring(1);
    }
    String[] codes = { "Z", "boolean", "B", "byte", "C", "char", "S", "short", "I", "int",
                       "J", "long", "F", "float", "D", "double" };
    for (int i = 0; i < codes.length; i += 2)
      if (typeName.equals(codes[i]))
        return codes[i + 1] + suffix;
    if (typeName.startsWith("L") && typeName.endsWith(";"))
      typeName = typeName.substring(1, typeName.length() - 1);
    return typeName + suffix;
  }

  public static String[] getClasses(Class[] classes)
  {
    String[] names = new String[classes.length];
    for (int i = 0; i < classes.length; i++)
      names[i] = printClass(classes[i]);
    return names;
  }

  /** The names of a comma-separated list. */
  public static String[] getClasses(String classNames)
  {
    Vector names = new Vector();
    StringTokenizer tokens = new StringTokenizer(classNames == null ? "" : classNames, ",");
    while (tokens.hasMoreTokens())
    {
      String name = tokens.nextToken().trim();
      if (name.length() > 0)
        names.addElement(name);
    }
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  /** Throws ClassNotFoundException unless the type, or the element type of an array, loads. */
  public static void checkClass(String typeName) throws ClassNotFoundException
  {
    String name = printClass(typeName);
    while (name.endsWith("[]"))
      name = name.substring(0, name.length() - 2);
    if (nullify(name).equals("null") && !name.equals("void"))
      Class.forName(name);
  }

  /**
   * Says whether the database web-service client is loaded in the database: the class, named as
   * the database names Java classes (javax/xml/rpc/Call), is looked up in ALL_OBJECTS.
   */
  public static void checkDbwsclient(String className, Options options, AbstractMessages mesg)
  {
    Messages messages = (Messages) mesg;
    Konnection konn = DoitImpl.doConnect(true, (JavaOptions) options, messages);
    if (konn == null)
      return;
    try
    {
      java.sql.PreparedStatement stmt = konn.getConnection().prepareStatement(
          "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'JAVA CLASS'");
      stmt.setString(1, className);
      java.sql.ResultSet rs = stmt.executeQuery();
      rs.next();
      boolean loaded = rs.getInt(1) > 0;
      stmt.close();
      mesg.printError(loaded ? JPubMessages.dbwsclientLoaded()
                             : JPubMessages.installPackage(options.getDbwsclient()));
    }
    catch (java.sql.SQLException e)
    {
      mesg.handleException(e);
    }
    finally
    {
      konn.close();
    }
  }

  /**
   * The list put in an order where each item comes after the items it depends on; items in a
   * cycle keep their order.
   */
  public static Vector order(Vector items)
  {
    Vector rest = (Vector) items.clone();
    Vector result = new Vector();
    while (rest.size() > 0)
    {
      Orderable next = (Orderable) rest.elementAt(0);
      for (int i = 0; i < rest.size(); i++)
      {
        Orderable candidate = (Orderable) rest.elementAt(i);
        boolean free = true;
        for (int j = 0; free && j < rest.size(); j++)
          if (j != i && candidate.dependsOn((Orderable) rest.elementAt(j), new Hashtable()))
            free = false;
        if (free)
        {
          next = candidate;
          break;
        }
      }
      result.addElement(next);
      rest.removeElement(next);
    }
    return result;
  }

  /** Writes a text file, making its directory first. */
  public static void writeFile(String fileName, String text, String encoding) throws IOException
  {
    File file = new File(fileName);
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    Writer out = encoding == null ? new OutputStreamWriter(new FileOutputStream(file))
                                  : new OutputStreamWriter(new FileOutputStream(file), encoding);
    out.write(text);
    out.close();
  }

  /**
   * The statements of a SQL*Plus script: a CREATE statement ends at a line holding only "/",
   * any other at a line ending in ";". "show errors" lines and comments are left out.
   */
  public static Vector splitScript(String script)
  {
    Vector statements = new Vector();
    StringBuffer stmt = new StringBuffer();
    StringTokenizer lines = new StringTokenizer(script, "\n");
    while (lines.hasMoreTokens())
    {
      String line = lines.nextToken();
      String trimmed = line.trim();
      boolean create = stmt.toString().trim().toUpperCase().startsWith("CREATE");
      if (trimmed.equals("/"))
      {
        if (stmt.toString().trim().length() > 0)
          statements.addElement(stmt.toString().trim());
        stmt.setLength(0);
      }
      else if (trimmed.toLowerCase().startsWith("show errors")
               || (stmt.length() == 0 && (trimmed.startsWith("--") || trimmed.length() == 0)))
        continue;
      else if (!create && !trimmed.toUpperCase().startsWith("CREATE") && trimmed.endsWith(";"))
      {
        stmt.append(line.substring(0, line.lastIndexOf(';')));
        statements.addElement(stmt.toString().trim());
        stmt.setLength(0);
      }
      else
        stmt.append(line).append('\n');
    }
    if (stmt.toString().trim().length() > 0)
      statements.addElement(stmt.toString().trim());
    return statements;
  }

  /**
   * Runs the statements of a SQL*Plus script on a connection, each reported with
   * executePlsqlPackage, a failure with unableExecutePlsqlPackage. The log, when given, receives
   * each statement and its outcome.
   */
  public static void runScript(java.sql.Connection conn, String script, AbstractMessages mesg,
                               Writer log)
  {
    Vector statements = splitScript(script);
    for (int i = 0; i < statements.size(); i++)
    {
      String stmt = (String) statements.elementAt(i);
      String what = stmt.indexOf('\n') > 0 ? stmt.substring(0, stmt.indexOf('\n')) : stmt;
      mesg.printError(JPubMessages.executePlsqlPackage(what));
      String outcome = "done";
      try
      {
        java.sql.Statement s = conn.createStatement();
        try
        {
          s.execute(stmt);
        }
        finally
        {
          s.close();
        }
      }
      catch (java.sql.SQLException e)
      {
        outcome = e.getMessage();
        mesg.printError(JPubMessages.unableExecutePlsqlPackage(what) + ": " + e.getMessage());
      }
      try
      {
        if (log != null)
          log.write(stmt + "\n-- " + outcome + "\n");
      }
      catch (IOException e)
      {
        mesg.handleException(e);
      }
    }
  }

  /** The rows of a query with String parameters, each row an array of its columns' strings. */
  public static Vector rows(java.sql.Connection conn, String sql, String[] params)
    throws java.sql.SQLException
  {
    Vector rows = new Vector();
    java.sql.PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < params.length; i++)
        stmt.setString(i + 1, params[i]);
      java.sql.ResultSet rs = stmt.executeQuery();
      int columns = rs.getMetaData().getColumnCount();
      while (rs.next())
      {
        String[] row = new String[columns];
        for (int c = 0; c < columns; c++)
          row[c] = rs.getString(c + 1);
        rows.addElement(row);
      }
    }
    finally
    {
      stmt.close();
    }
    return rows;
  }
}
