package oracle.jpub.genproxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaBaseClass;
import oracle.jpub.javarefl.JavaClass;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.Resolver;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlPackage;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

import wsdltool.WsdlToJava;

/**
 * Publishes Java classes for the database. For each class that -proxyclasses (on the class path),
 * -java or -dbjava (loaded in the database, read from its dictionary) or -proxyclassesatserver
 * (loaded in the database) names, its public static methods are published: each Java type they
 * take or return becomes a SQL type (a bean an OBJ_ object type of its properties, an array a
 * TBL_ collection type), a PL/SQL package gets a call spec for each method, and a Java wrapper
 * class, whose methods take and return those SQL types as STRUCT and ARRAY values, converts them
 * to and from the beans and arrays. Except for -proxyclassesatserver, the PL/SQL package is then
 * published as a Java client class.
 */
public class GenProxy
{
  private Options m_options;
  private SqlReflector m_reflector;
  private Messages m_mesg;
  private JavaClassFactory m_factory;
  /** For each class: its context and its PL/SQL package. */
  private Vector m_contexts = new Vector();
  private Vector m_packages = new Vector();
  /** The written SQL scripts and drop scripts, in pairs, for loadProxy. */
  private Vector m_scripts = new Vector();
  private String m_wsdlClasses;
  /** The names of the conversion helpers of the wrapper being written, by JSPClass. */
  private Hashtable m_helpers;

  public GenProxy(Options options, SqlReflector reflector, Messages mesg)
  {
    m_options = options;
    m_reflector = reflector;
    m_mesg = mesg;
    m_factory = new JavaClassFactory(mesg);
  }

  /** The WSDL file whose web service is published: -proxywsdl, or -wsdl; null for neither. */
  private String wsdl()
  {
    return m_options.getProxyWsdl() != null ? m_options.getProxyWsdl() : m_options.getWsdl();
  }

  public boolean modeSoap()
  {
    return wsdl() != null && m_options.getProxyOpts().equals("soap");
  }

  public boolean modeJaxrpc()
  {
    return wsdl() != null && !modeSoap();
  }

  /** The directory the web-service client classes are compiled into; null without -proxywsdl. */
  public String getWsdlClasses()
  {
    return m_wsdlClasses;
  }

  /** Writes the SQL types, PL/SQL packages and wrappers of every class named; returns the files. */
  public String[] generateProxy()
  {
    Vector files = new Vector();
    if (wsdl() != null)
    {
      try
      {
        m_wsdlClasses = m_options.getDir();
        String[] client = WsdlToJava.generate(wsdl(), m_wsdlClasses, m_options.getPackage());
        files.addElement(client[0]);
        Resolver resolver = new Resolver(m_factory);
        proxy((JavaBaseClass) m_factory.define(resolver, client[1], (String[]) Arrays
              .copyOfRange(client, 3, client.length)), resolver, true, client[2], files);
      }
      catch (Exception e)
      {
        m_mesg.handleException(e);
      }
    }
    publish(m_options.getProxyClasses(), false, true, files);
    publish(m_options.getJavaClasses(), true, true, files);
    publish(m_options.getProxyClassesAtServer(), true, false, files);
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  private void publish(String classes, boolean atServer, boolean client, Vector files)
  {
    String[] names = Util.getClasses(classes);
    for (int i = 0; i < names.length; i++)
    {
      if (atServer && m_reflector.getConnection() == null)
        return;
      Resolver resolver = atServer ? new Resolver(m_factory, m_reflector.getConnection(),
                                                  m_reflector.getUser())
                                   : new Resolver(m_factory);
      try
      {
        proxy((JavaBaseClass) resolver.getClass(names[i]), resolver, client, null, files);
      }
      catch (Exception e)
      {
        m_mesg.handleException(e);
      }
    }
  }

  /** PL/SQL's form of a Java name: getTotalPay becomes GET_TOTAL_PAY. */
  private static String plsqlName(String javaName, JSPWriterContext context)
  {
    StringBuffer name = new StringBuffer();
    for (int i = 0; i < javaName.length(); i++)
    {
      char c = javaName.charAt(i);
      if (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(javaName.charAt(i - 1)))
        name.append('_');
      name.append(Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : '_');
    }
    return context.getPlsqlIdentifier(name.toString());
  }

  /** clientName, when given, names the Java client class; else it is named like the class. */
  private void proxy(JavaBaseClass cls, Resolver resolver, boolean client, String clientName,
                     Vector files)
    throws SQLException, IOException
  {
    String target = cls.getTargetName(m_options.getPackage());
    String pkg = m_options.getPackage() != null ? m_options.getPackage()
                                                : Util.getPackageName(target);
    String wrapper = Util.getClassName(target);
    m_helpers = new Hashtable();
    JSPWriterContext context = new JSPWriterContext(m_reflector, resolver, this, "", client,
                                                    m_mesg);
    context.setImplClass(new SClass(cls.getName()));
    context.getImplClass().setDeclName(clientName);
    String plsqlPackage = plsqlName(Util.getClassName(cls.getName()), context);
    Vector types = new Vector();
    Vector methods = new Vector();
    StringBuffer java = new StringBuffer();
    JavaMethod[] declared = cls.getDeclaredMethods();
    Arrays.sort(declared, (a, b) -> (a.getName() + a.getSignature()).compareTo(b.getName()
                                                                              + b.getSignature()));
    for (int m = 0; m < declared.length; m++)
    {
      JavaMethod method = declared[m];
      if (!method.isPublic() || !method.isStatic() || method.isConstructor()
          || (wsdl() != null && SERVICE_PROCEDURES.indexOf(method.getName() + "(") >= 0))
        continue;
      String[] paramTypes = method.getParamTypeNames();
      JSPClass[] params = new JSPClass[paramTypes.length];
      boolean supported = true;
      for (int i = 0; i < params.length; i++)
      {
        params[i] = jspClass(Util.printClass(paramTypes[i]), context, resolver, types);
        supported = supported && params[i] != null;
      }
      boolean function = !method.getReturnTypeName().equals("void");
      JSPClass ret = function ? jspClass(Util.printClass(method.getReturnTypeName()), context,
                                         resolver, types) : null;
      if (!supported || (function && ret == null))
      {
        m_mesg.printError(((JPubMessages) m_mesg).methodNotGenerated(cls.getName() + "."
                                                                     + method.getName()));
        continue;
      }
      methods.addElement(callSpec(context, cls, method, params, ret, java));
    }

    if (wsdl() != null)
      serviceProcedures(cls.getName(), java);
    Vector ordered = Util.order(types);
    for (int i = 0; i < ordered.size(); i++)
    {
      // one SQL type for each SQL name, which Java types may share
      JSPClass type = (JSPClass) ordered.elementAt(i);
      if (context.isDeclared(type))
        continue;
      type.generate(context);
      context.markDeclared(type);
    }
    for (int i = 0; i < ordered.size(); i++)
      conversions((JSPClass) ordered.elementAt(i), java);
    context.appendJavaCode(java);
    context.setGeneratedName(wrapper);
    context.setPackage(pkg);

    context.prependJavaCode((pkg == null ? "" : "package " + pkg + ";\n\n")
        + "public class " + wrapper + "\n{\n"
        + "  static java.sql.Connection _getConnection() throws java.sql.SQLException\n  {\n"
        + "    return java.sql.DriverManager.getConnection(\"jdbc:default:connection:\");\n"
        + "  }\n\n");
    context.appendJavaCode("}\n");
    String dir = m_options.getDir();
    String javaFile = Util.sourceFile(dir, pkg, wrapper + ".java");
    Util.writeFile(javaFile, context.getJavaCode().toString(), m_options.getEncoding());

    StringBuffer sql = new StringBuffer();
    StringBuffer drop = new StringBuffer();
    context.getSqlCode(sql, drop);
    StringBuffer spec = new StringBuffer();
    StringBuffer body = new StringBuffer();
    context.getPlsqlCode(spec, body);
    String javaName = (pkg == null ? "" : pkg.replace('.', '/') + "/") + wrapper;
    sql.insert(0, "CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED \"" + javaName + "\" AS\n"
                  + context.getJavaCode() + "/\n");
    sql.append("CREATE OR REPLACE PACKAGE ").append(plsqlPackage).append(" AS\n").append(spec)
       .append("END ").append(plsqlPackage).append(";\n/\nshow errors\n")
       .append("CREATE OR REPLACE PACKAGE BODY ").append(plsqlPackage).append(" AS\n")
       .append(body).append("END ").append(plsqlPackage).append(";\n/\nshow errors\n");
    drop.insert(0, "DROP PACKAGE " + plsqlPackage + ";\nDROP JAVA SOURCE \"" + javaName
                   + "\";\n");
    String sqlFile = new File(dir, wrapper + ".sql").getPath();
    String dropFile = new File(dir, wrapper + "_drop.sql").getPath();
    Util.writeFile(sqlFile, sql.toString(), m_options.getEncoding());
    Util.writeFile(dropFile, drop.toString(), m_options.getEncoding());
    m_mesg.printError(JPubMessages.writePlsqlPackage(plsqlPackage, sqlFile, dropFile));
    files.addElement(javaFile);
    files.addElement(sqlFile);
    files.addElement(dropFile);
    m_scripts.addElement(sql.toString());
    m_scripts.addElement(drop.toString());

    Method[] array = new Method[methods.size()];
    methods.copyInto(array);
    SqlPackage sqlPackage = new SqlPackage(new SqlName(null, plsqlPackage, false, m_reflector),
                                           array, m_reflector);
    m_contexts.addElement(context);
    m_packages.addElement(sqlPackage);
    if (client)
    {
      for (int t = 0; t < ordered.size(); t++)
        m_reflector.addType(((JSPClass) ordered.elementAt(t)).getSqlType());
      m_reflector.addType(sqlPackage);
    }
  }

  /** The procedures the context declares for a web service, and their Java signatures. */
  private static final String SERVICE_PROCEDURES = "setEndpoint(java.lang.String) "
      + "setHttpProxy(java.lang.String, java.lang.Integer) "
      + "setSystemProperty(java.lang.String, java.lang.String) "
      + "setProperty(java.lang.String, java.lang.String)";

  /**
   * The wrapper's methods behind the service procedures the context declared for the mode: each
   * hands its arguments to the web-service client class.
   */
  private void serviceProcedures(String client, StringBuffer java)
  {
    String[] procedures = SERVICE_PROCEDURES.split(" (?=set)");
    for (int i = modeSoap() ? 0 : 1; i < (modeSoap() ? 3 : 4); i++)
    {
      String name = procedures[i].substring(0, procedures[i].indexOf('('));
      String[] types = procedures[i].substring(name.length() + 1, procedures[i].length() - 1)
                       .split(", ");
      java.append("  public static void ").append(name).append('(').append(types[0])
          .append(" p0").append(types.length > 1 ? ", " + types[1] + " p1" : "")
          .append(")\n  {\n    ").append(client).append('.').append(name).append("(p0")
          .append(types.length > 1 ? ", p1" : "").append(");\n  }\n\n");
    }
  }

  /**
   * Writes the call spec of a method and the wrapper method it names, and answers the method as
   * the PL/SQL package has it. PL/SQL overloads whose SQL types meet get a numbered name.
   */
  private Method callSpec(JSPWriterContext context, JavaBaseClass cls, JavaMethod method,
                          JSPClass[] params, JSPClass ret, StringBuffer java)
  {
    String base = plsqlName(method.getName(), context);
    StringBuffer sqlSig = new StringBuffer();
    StringBuffer decl = new StringBuffer();
    StringBuffer osSig = new StringBuffer();
    StringBuffer javaSig = new StringBuffer();
    StringBuffer args = new StringBuffer();
    String[] names = new String[params.length];
    Type[] types = new Type[params.length];
    for (int i = 0; i < params.length; i++)
    {
      String sep = i > 0 ? ", " : "";
      names[i] = "P" + i;
      types[i] = params[i].getSqlType();
      sqlSig.append(sep).append(params[i].getSqlTypeName());
      decl.append(sep).append(names[i]).append(' ').append(params[i].getSqlTypeName());
      osSig.append(sep).append(params[i].getOSType());
      javaSig.append(sep).append(params[i].getOSType()).append(" p").append(i);
      args.append(sep).append(params[i].isBuiltin() ? "p" + i : fromOS(params[i], "p" + i));
    }
    String name = base;
    for (int n = 1; context.getMethodSig(name + "(" + sqlSig + ")") != null; n++)
      name = context.getPlsqlIdentifier(base + "_" + n);
    context.putMethodSig(name + "(" + sqlSig + ")", method.getName());
    String head = "   " + (ret == null ? "PROCEDURE " : "FUNCTION ") + name
                  + (params.length > 0 ? "(" + decl + ")" : "")
                  + (ret == null ? "" : " RETURN " + ret.getSqlTypeName());
    context.appendPlsqlDecl(head + ";\n");
    context.appendPlsqlBody(head + "\n   AS LANGUAGE JAVA NAME '%package%.%generatedName%."
                            + method.getName() + "(" + osSig + ")"
                            + (ret == null ? "" : " return " + ret.getOSType()) + "';\n");
    String call = cls.getName() + "." + method.getName() + "(" + args + ")";
    java.append("  public static ").append(ret == null ? "void" : ret.getOSType()).append(' ')
        .append(method.getName()).append('(').append(javaSig)
        .append(") throws java.lang.Exception\n  {\n    ")
        .append(ret == null ? call : "return " + (ret.isBuiltin() ? call : toOS(ret, call)))
        .append(";\n  }\n\n");
    int[] modes = new int[params.length];
    Arrays.fill(modes, 1);
    return new Method(name, 0, names, types, modes, new boolean[params.length],
                      ret == null ? null : ret.getSqlType());
  }

  /**
   * The JSPClass of a Java type: built-in, an array of a supported type, or a bean (a class with
   * a public constructor without arguments and properties with getters and setters). Null for a
   * type that cannot be published.
   */
  private JSPClass jspClass(String javaType, JSPWriterContext context, Resolver resolver,
                            Vector types) throws SQLException
  {
    JSPClass known = context.getJava2JSPClass(javaType);
    if (known != null)
      return known;
    JSPClass builtin = JSPBuiltin.forJavaType(javaType, m_reflector);
    if (builtin != null)
    {
      context.putJava2JSPClass(javaType, builtin);
      return builtin;
    }
    if (javaType.endsWith("[]"))
    {
      JSPClass elem = jspClass(javaType.substring(0, javaType.length() - 2), context, resolver,
                               types);
      if (elem == null)
        return null;
      JSPArray array = new JSPArray(javaType, elem, context);
      types.addElement(array);
      return array;
    }
    JavaBaseClass cls;
    try
    {
      cls = (JavaBaseClass) resolver.getClass(javaType);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
    boolean constructor = false;
    JavaMethod[] ctors = cls.getDeclaredConstructors();
    for (int i = 0; ctors != null && i < ctors.length; i++)
      constructor = constructor || ctors[i].getParamTypeNames().length == 0;
    Vector properties = new Vector();
    for (JavaClass c = cls; constructor && c != null && !c.getName().equals("java.lang.Object");
         c = c.getSuperJavaClass())
    {
      JavaMethod[] methods = c.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++)
      {
        String n = methods[i].getName();
        // as JSPBean reads them: a primitive boolean with isX, any other type with getX
        boolean bool = methods[i].getReturnTypeName().equals("boolean");
        int prefix = n.startsWith("get") && !bool ? 3 : n.startsWith("is") && bool ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || methods[i].isStatic()
            || methods[i].getParamTypeNames().length != 0)
          continue;
        String property = Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1);
        if (!properties.contains(property) && hasSetter(cls, n.substring(prefix)))
          properties.addElement(property);
      }
    }
    if (properties.isEmpty())
      return null;
    String[] names = new String[properties.size()];
    properties.copyInto(names);
    Arrays.sort(names);
    JSPBean bean = new JSPBean(javaType, context, new String[0], new JSPClass[0]);
    context.putJava2JSPClass(javaType, bean);
    int mark = types.size();
    types.addElement(bean);
    JSPClass[] attrTypes = new JSPClass[names.length];
    for (int i = 0; i < names.length; i++)
    {
      attrTypes[i] = jspClass(Util.printClass(cls.getAttribute(names[i])), context, resolver,
                              types);
      if (attrTypes[i] == null)
      {
        // the bean cannot be published, nor what was made for it (an array of it)
        for (int t = mark; t < types.size(); t++)
          context.removeJava2JSPClass(((JSPClass) types.elementAt(t)).getJavaName());
        types.setSize(mark);
        return null;
      }
    }
    bean.setFields(names, attrTypes);
    return bean;
  }

  private static boolean hasSetter(JavaBaseClass cls, String property)
  {
    for (JavaClass c = cls; c != null; c = c.getSuperJavaClass())
    {
      JavaMethod[] methods = c.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++)
        if (methods[i].getName().equals("set" + property)
            && methods[i].getParamTypeNames().length == 1)
          return true;
    }
    return false;
  }

  /**
   * The name of the wrapper's conversion helpers of a type: its SQL type's, numbered when the
   * helpers of another Java type of that SQL type (int[] and double[] are both TBL_NUMBER) have it.
   */
  private String helper(JSPClass type)
  {
    String name = (String) m_helpers.get(type);
    if (name == null)
    {
      String sqlName = type.getSqlType().getSqlName().getSimpleName();
      name = sqlName;
      for (int n = 2; m_helpers.containsValue(name); n++)
        name = sqlName + "_" + n;
      m_helpers.put(type, name);
    }
    return name;
  }

  /** A Java value of a bean or array type as the SQL value the wrapper passes. */
  private String toOS(JSPClass type, String expr)
  {
    return type.isBuiltin() ? ((JSPBuiltin) type).toObject(expr)
                            : "_toOS_" + helper(type) + "(" + expr + ")";
  }

  /** The Java value of a STRUCT, ARRAY or other SQL value. */
  private String fromOS(JSPClass type, String expr)
  {
    return type.isBuiltin() ? ((JSPBuiltin) type).fromObject(expr)
                            : "_fromOS_" + helper(type) + "((" + type.getOSType() + ") " + expr
                              + ")";
  }

  /** The wrapper's methods that turn a bean or array into its SQL value and back. */
  private void conversions(JSPClass type, StringBuffer java)
  {
    String javaName = type.getJavaName();
    String os = type.getOSType();
    String sqlName = type.getSqlTypeName();
    StringBuffer to = new StringBuffer();
    StringBuffer from = new StringBuffer();
    if (type instanceof JSPStruct)
    {
      JSPStruct struct = (JSPStruct) type;
      JSPClass[] attrs = struct.getAttrTypes();
      to.append("    return (oracle.sql.STRUCT) _getConnection().createStruct(\"").append(sqlName)
        .append("\", new Object[] {");
      from.append("    Object[] a = s.getAttributes();\n    ").append(javaName).append(" o = ")
          .append(struct.constructor(javaName)).append(";\n");
      for (int i = 0; i < attrs.length; i++)
      {
        boolean ref = struct.isRefAttr(i);
        to.append(i > 0 ? ", " : " ").append(ref ? "null" : toOS(attrs[i],
                                                                struct.getter("o", i)));
        if (!ref)
          from.append("    ").append(struct.setter(javaName, "o", i, fromOS(attrs[i], "a[" + i
                                                                              + "]")))
              .append(";\n");
      }
      to.append(" });\n");
      from.append("    return o;\n");
    }
    else
    {
      JSPArray array = (JSPArray) type;
      JSPClass elem = array.getElem();
      String t = elem.getJavaName();
      int dims = t.indexOf('[');
      String alloc = dims < 0 ? t + "[e.length]" : t.substring(0, dims) + "[e.length]"
                                                   + t.substring(dims);
      to.append("    Object[] e = new Object[o.length];\n")
        .append("    for (int i = 0; i < o.length; i++)\n      e[i] = ")
        .append(array.isRefElem() ? "null" : toOS(elem, "o[i]")).append(";\n")
        .append("    return ((oracle.jdbc.OracleConnection) _getConnection()).createARRAY(\"")
        .append(sqlName).append("\", e);\n");
      from.append("    Object[] e = (Object[]) s.getArray();\n    ").append(javaName)
          .append(" o = new ").append(alloc).append(";\n")
          .append("    for (int i = 0; i < e.length; i++)\n      o[i] = ")
          .append(array.isRefElem() ? Util.nullify(t) : fromOS(elem, "e[i]")).append(";\n")
          .append("    return o;\n");
    }
    java.append("  static ").append(os).append(" _toOS_").append(helper(type)).append('(')
        .append(javaName).append(" o) throws java.sql.SQLException\n  {\n")
        .append("    if (o == null) return null;\n").append(to).append("  }\n\n");
    java.append("  static ").append(javaName).append(" _fromOS_").append(helper(type))
        .append('(').append(os).append(" s) throws java.sql.SQLException\n  {\n")
        .append("    if (s == null) return null;\n").append(from).append("  }\n\n");
  }

  /**
   * Whether any class gets a Java client: its PL/SQL package and SQL types, which generateProxy
   * handed to the reflector for the SQL publisher, are then published as the client class that
   * the context declares.
   */
  public boolean genJavaClient()
  {
    boolean any = false;
    for (int i = 0; i < m_contexts.size(); i++)
    {
      JSPWriterContext context = (JSPWriterContext) m_contexts.elementAt(i);
      if (!context.genJavaClient())
        continue;
      ((SqlPackage) m_packages.elementAt(i)).getSqlName().setLangName(null,
          Util.getClassName(context.getImplClass().getDeclName()), null, null, null, null, null,
          null, true);
      any = true;
    }
    return any;
  }

  /**
   * With -plsqlload, runs the written SQL scripts on the database (dropfirst runs the drop scripts
   * first), logging each statement to -proxyloadlog when it is given.
   */
  public void loadProxy() throws IOException
  {
    String load = m_options.getPlsqlLoad();
    if (load.equals("false") || m_reflector.getConnection() == null || m_scripts.isEmpty())
      return;
    String logFile = m_options.getProxyLoadLog();
    Writer log = logFile == null ? null : new FileWriter(logFile);
    for (int i = 0; i < m_scripts.size(); i += 2)
    {
      if (load.equals("dropfirst"))
        Util.runScript(m_reflector.getConnection(), (String) m_scripts.elementAt(i + 1), m_mesg,
                       log);
      Util.runScript(m_reflector.getConnection(), (String) m_scripts.elementAt(i), m_mesg, log);
    }
    if (log != null)
      log.close();
  }
}
