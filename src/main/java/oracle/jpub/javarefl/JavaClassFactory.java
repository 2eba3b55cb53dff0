package oracle.jpub.javarefl;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

/**
 * Makes the JavaClass descriptions: by reflection on a loaded class, or from the data dictionary's
 * views of the Java classes loaded in the database (ALL_JAVA_CLASSES, ALL_JAVA_METHODS,
 * ALL_JAVA_ARGUMENTS), where class names are written with "/".
 */
public class JavaClassFactory
{
  /** It reports nothing itself: a class it cannot describe is a ClassNotFoundException. */
  public JavaClassFactory(Messages mesg)
  {
  }

  JavaBaseClass reflect(Resolver resolver, Class clazz)
  {
    return new JavaBaseClass(resolver, clazz);
  }

  /** The class as the database describes it; null when it is not loaded there. */
  JavaBaseClass describe(Resolver resolver, Connection conn, String owner, String name)
    throws SQLException
  {
    String dbName = name.replace('.', '/');
    String[] key = { owner, dbName };
    Vector classes = Util.rows(conn, "SELECT KIND, SUPER FROM ALL_JAVA_CLASSES "
                                + "WHERE OWNER = ? AND NAME = ?", key);
    if (classes.size() == 0)
      return null;
    String[] clazz = (String[]) classes.elementAt(0);
    Vector methods = Util.rows(conn, "SELECT METHOD_INDEX, METHOD_NAME, IS_STATIC, ARRAY_DEPTH, "
                                + "BASE_TYPE, RETURN_CLASS FROM ALL_JAVA_METHODS "
                                + "WHERE OWNER = ? AND NAME = ? AND ACCESSIBILITY = 'PUBLIC' "
                                + "ORDER BY METHOD_INDEX", key);
    Vector args = Util.rows(conn, "SELECT METHOD_INDEX, ARRAY_DEPTH, BASE_TYPE, ARGUMENT_CLASS "
                             + "FROM ALL_JAVA_ARGUMENTS WHERE OWNER = ? AND NAME = ? "
                             + "ORDER BY METHOD_INDEX, ARGUMENT_POSITION", key);
    Vector declared = new Vector();
    Vector constructors = new Vector();
    for (int m = 0; m < methods.size(); m++)
    {
      String[] method = (String[]) methods.elementAt(m);
      StringBuffer descriptor = new StringBuffer("(");
      for (int a = 0; a < args.size(); a++)
      {
        String[] arg = (String[]) args.elementAt(a);
        if (arg[0].equals(method[0]))
          descriptor.append(descriptor(arg[1], arg[2], arg[3]));
      }
      descriptor.append(')').append(descriptor(method[3], method[4], method[5]));
      int modifiers = Modifier.PUBLIC | ("YES".equals(method[2]) ? Modifier.STATIC : 0);
      JavaMethod jm = new JavaMethod(modifiers, method[1], descriptor.toString(), new String[0],
                                     name);
      if (jm.isConstructor())
        constructors.addElement(jm);
      else
        declared.addElement(jm);
    }
    JavaMethod[] declaredArray = new JavaMethod[declared.size()];
    declared.copyInto(declaredArray);
    JavaMethod[] constructorArray = new JavaMethod[constructors.size()];
    constructors.copyInto(constructorArray);
    int modifiers = Modifier.PUBLIC | ("INTERFACE".equals(clazz[0]) ? Modifier.INTERFACE : 0);
    return new JavaBaseClass(resolver, name, clazz[1] == null ? null : clazz[1].replace('/', '.'),
                             modifiers, declaredArray, constructorArray, new String[0]);
  }

  /** The JVM descriptor of a type the views describe by array depth, base type and class. */
  private static String descriptor(String arrayDepth, String baseType, String className)
  {
    StringBuffer d = new StringBuffer();
    for (int i = arrayDepth == null ? 0 : Integer.parseInt(arrayDepth); i > 0; i--)
      d.append('[');
    String[] codes = { "int", "I", "integer", "I", "long", "J", "float", "F", "double", "D",
                       "boolean", "Z", "byte", "B", "char", "C", "short", "S", "void", "V" };
    for (int i = 0; i < codes.length; i += 2)
      if (codes[i].equals(baseType))
        return d.append(codes[i + 1]).toString();
    return d.append('L').append(className).append(';').toString();
  }

  /**
   * A class known from the definitions of its public static methods, "name(args)ret throws exc",
   * as a tool that wrote the class describes it.
   */
  public JavaClass define(Resolver resolver, String name, String[] definitions)
  {
    JavaMethod[] methods = new JavaMethod[definitions.length];
    for (int i = 0; i < methods.length; i++)
      methods[i] = new JavaMethod(definitions[i], name);
    return new JavaBaseClass(resolver, name, null, Modifier.PUBLIC, methods, new JavaMethod[0],
                             new String[0]);
  }
}
