package oracle.jpub.publish;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.j2j.ParamMethodRewriter;
import oracle.jpub.j2j.UnwrapArraySqlMethodRewriter;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.mesg.Progress;
import oracle.jpub.mesg.ProgressMaker;
import oracle.jpub.sqlrefl.Accessor;
import oracle.jpub.sqlrefl.DefaultArgsHolderType;
import oracle.jpub.sqlrefl.Field;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlPackage;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlStmtMethod;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

/**
 * Publishes SQL object types, collection types, PL/SQL packages and SQL statements as Java
 * classes: a class (and a user subclass where the input names one) for each, with the accessors
 * CustomAccessor and ArrayAccessor build and a method for each published method, whose calls go
 * to the database directly or through the PL/SQL wrappers PlsqlMethodWriter writes. The wrappers
 * are collected in a PL/SQL package written, with its drop script, to the -plsqlfile files.
 */
public class JavaPublisher extends Publisher
{
  /** The method of a generated class that hands a deserialized object its connection again. */
  public static final String RESTORE_CONNECTION = "restoreConnection";

  private static boolean s_serializable;
  private static int s_generateSubclass = Options.GENSUB_TRUE;
  private static String s_wrapperPackage = "PLSQL_WRAPPER";
  private static StringBuffer s_wrapperDecl = new StringBuffer();
  private static StringBuffer s_wrapperBody = new StringBuffer();
  private static StringBuffer s_typeMapLog = new StringBuffer();

  private Map m_map;
  private CustomAccessor m_customAccessor;
  private ArrayAccessor m_arrayAccessor;
  private Vector m_files = new Vector();
  private Vector m_holders = new Vector();

  public JavaPublisher(Options options, SqlReflector reflector, Messages mesg)
  {
    super(options, reflector, mesg);
    m_map = new JavaMap(options, reflector);
    options.processStyle(m_map);
    m_customAccessor = new CustomAccessor(options);
    m_arrayAccessor = new ArrayAccessor(options);
  }

  public static void initStaticVariables(Options options)
  {
    s_serializable = options.getSerializable();
    s_generateSubclass = options.getGenerateSubclass();
    s_wrapperPackage = options.getPlsqlPackage();
    s_wrapperDecl = new StringBuffer();
    s_wrapperBody = new StringBuffer();
    s_typeMapLog = new StringBuffer();
  }

  public static boolean isSerializable()
  {
    return s_serializable;
  }

  /** One of the Options.GENSUB_ values that -gensubclass gives. */
  public static int getGenerateSubclass()
  {
    return s_generateSubclass;
  }

  public static String getWrapperPackage()
  {
    return s_wrapperPackage;
  }

  public static void appendTypeMapLog(String sqlSignature, String wrapperSignature)
  {
    s_typeMapLog.append(sqlSignature).append(" -> ").append(wrapperSignature).append('\n');
  }

  public static void appendWrapperDecl(String text)
  {
    s_wrapperDecl.append(text);
  }

  public static void appendWrapperBody(String text)
  {
    s_wrapperBody.append(text);
  }

  /* ---- publishing ---- */

  public String[] publish(boolean write)
  {
    Vector units = new Vector();
    for (int i = 0; i < m_declared.size(); i++)
      collect((SqlType) m_declared.elementAt(i), units);
    Vector added = m_reflector.getAddedTypes();
    for (int i = 0; i < added.size(); i++)
      collect((SqlType) added.elementAt(i), units);
    int total = m_statements.size() / 2;
    for (int i = 0; i < units.size(); i++)
      total += 1 + methods((SqlType) units.elementAt(i)).length;
    progress(Progress.TOTAL, String.valueOf(total));
    for (int i = 0; i < units.size(); i++)
    {
      SqlType unit = (SqlType) units.elementAt(i);
      try
      {
        if (unit instanceof SqlObjectType)
          publishObject((SqlObjectType) unit, write);
        else if (unit instanceof SqlCollectionType)
          publishCollection((SqlCollectionType) unit, write);
        else
          publishPackage((SqlPackage) unit, write);
      }
      catch (Exception e)
      {
        handleException(e);
      }
      progress(Progress.DONE, unit.getSqlName().getTypeName());
    }
    if (m_statements.size() > 0)
    {
      try
      {
        publishStatements(write);
      }
      catch (Exception e)
      {
        handleException(e);
      }
    }
    if (write)
      writeWrapper();
    String[] files = new String[m_files.size()];
    m_files.copyInto(files);
    return files;
  }

  private void progress(int event, String subject)
  {
    if (m_mesg instanceof ProgressMaker)
      ((ProgressMaker) m_mesg).updateProgress(event, subject);
  }

  /** Adds a type and the user types it uses, each once, the used ones first. */
  private void collect(SqlType type, Vector units)
  {
    if (type == null || type.isPredefined() || units.contains(type))
      return;
    if (type instanceof SqlPackage && !acceptPackage((SqlPackage) type))
      return;
    units.addElement(type);
    if (type instanceof SqlObjectType)
    {
      Field[] fields = ((SqlObjectType) type).getFields();
      for (int i = 0; i < fields.length; i++)
        if (!fields[i].isRef() && fields[i].getType() instanceof SqlType)
          collect((SqlType) fields[i].getType(), units);
    }
    if (type instanceof SqlCollectionType)
      collect((SqlType) ((SqlCollectionType) type).getComponentType(), units);
    Method[] methods = methods(type);
    for (int m = 0; m < methods.length; m++)
    {
      Type[] params = methods[m].getParamTypes();
      for (int i = 0; i < params.length; i++)
      {
        collect((SqlType) params[i], units);
        if (holders() && methods[m].getParamDefaults()[i])
        {
          SqlType holder = m_reflector.holderType((SqlType) params[i]);
          if (!m_holders.contains(holder))
            m_holders.addElement(holder);
          collect(holder, units);
        }
      }
      collect((SqlType) methods[m].getReturnType(), units);
    }
  }

  /** The methods of a type that are published: all, unless -methods=none or a filter says no. */
  private Method[] methods(SqlType type)
  {
    Method[] all = type instanceof SqlObjectType ? ((SqlObjectType) type).getMethods()
                 : type instanceof SqlPackage ? ((SqlPackage) type).getMethods() : new Method[0];
    Vector published = new Vector();
    for (int i = 0; m_options.publishMethods() && i < all.length; i++)
      if (acceptMethod(all[i]))
        published.addElement(all[i]);
    Method[] methods = new Method[published.size()];
    published.copyInto(methods);
    return methods;
  }

  /* ---- files ---- */

  private String fileName(String pkg, String className, String extension)
  {
    return Util.sourceFile(m_options.getDir(), pkg, className + extension);
  }

  private void write(String fileName, String text, boolean write) throws IOException
  {
    if (write)
      Util.writeFile(fileName, text, m_options.getEncoding());
    m_files.addElement(fileName);
  }

  /**
   * Writes the user subclass when -gensubclass says so: not when its file exists, unless
   * -gensubclass=force; never with false. A kept file is still compiled.
   */
  private void writeUserClass(String fileName, String text, boolean write) throws IOException
  {
    boolean exists = new File(fileName).exists();
    if (s_generateSubclass == Options.GENSUB_FORCE
        || (s_generateSubclass != Options.GENSUB_FALSE && !exists))
      write(fileName, text, write);
    else if (exists)
      m_unOverwritten.addElement(fileName);
  }

  /**
   * The interface that IMPLEMENTS names, with the signatures of the class's accessors, unless its
   * source file exists (it is then compiled as it is) or a class of its name is on the class path.
   */
  private void writeInterface(String pkg, String iface, String signatures, boolean write)
    throws IOException
  {
    if (iface == null)
      return;
    String ifacePkg = iface.indexOf('.') > 0 ? Util.getPackageName(iface) : pkg;
    String fileName = fileName(ifacePkg, Util.getClassName(iface), ".java");
    if (new File(fileName).exists())
    {
      m_unOverwritten.addElement(fileName);
      return;
    }
    for (String known : new String[] { iface, "java.lang." + iface })
    {
      try
      {
        Class.forName(known, false, getClass().getClassLoader());
        return;
      }
      catch (ClassNotFoundException e)
      {
        // not this one
      }
    }
    write(fileName, header(ifacePkg) + "public interface " + Util.getClassName(iface) + "\n{\n"
                    + signatures + "}\n", write);
  }

  private String header(String pkg)
  {
    return (pkg == null || pkg.length() == 0 ? "" : "package " + pkg + ";\n\n")
           + "import java.sql.Connection;\nimport java.sql.SQLException;\n\n";
  }

  private static String quoteJava(String s)
  {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /* ---- the interfaces of generated classes ---- */

  private boolean sqlData()
  {
    return (m_options.getMapping() & Map.USER_JDBC) != 0;
  }

  /** Whether the class of a type is a SQLData class, with no factory of its own. */
  private boolean sqlData(Type type)
  {
    return sqlData() && type instanceof SqlObjectType;
  }

  private boolean customDatum()
  {
    int c = m_options.getCompatible();
    return c == Options.COMPATIBLE_CUSTOMDATUM || c == Options.COMPATIBLE_8I;
  }

  private boolean both()
  {
    return m_options.getCompatible() == Options.COMPATIBLE_BOTH8I;
  }

  private String factoryType()
  {
    return customDatum() ? "oracle.sql.CustomDatumFactory" : "oracle.sql.ORADataFactory";
  }

  private String factoryGetter()
  {
    return customDatum() ? "getFactory" : "getORADataFactory";
  }

  /** The interfaces of a generated class: an object type's may be SQLData. */
  private String interfaces(boolean object)
  {
    if (object && sqlData())
      return "java.sql.SQLData";
    String ora = "oracle.sql.ORAData, oracle.sql.ORADataFactory";
    String custom = "oracle.sql.CustomDatum, oracle.sql.CustomDatumFactory";
    return both() ? ora + ", " + custom : customDatum() ? custom : ora;
  }

  /** The type create returns: the class itself when it answers both interfaces. */
  private String createType(String className)
  {
    return both() ? className : customDatum() ? "oracle.sql.CustomDatum" : "oracle.sql.ORAData";
  }

  /**
   * The start of the base class of a type: its declaration, its SQL name and type code, and the
   * runtime field that holds its value.
   */
  private StringBuffer classHead(SqlName name, String interfaces, String typecode, String field)
  {
    StringBuffer c = new StringBuffer(header(name.getJavaPackage()));
    c.append("public class ").append(name.getBaseClassName()).append(" implements ")
     .append(interfaces).append(s_serializable ? ", java.io.Serializable" : "")
     .append(name.getBaseInterface() == null ? "" : ", " + name.getBaseInterface())
     .append("\n{\n");
    c.append("  public static final String _SQL_NAME = ")
     .append(quoteJava(name.getFullTypeName(m_options.getSchemaNames()))).append(";\n");
    c.append("  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.")
     .append(typecode).append(";\n\n");
    c.append("  protected transient oracle.jpub.runtime.").append(field).append(";\n\n");
    return c;
  }

  /** The factory of a generated class, static, for another class to use. */
  private String factoryOf(String className)
  {
    return className + "." + factoryGetter() + "()";
  }

  /** The toDatum methods and the static factory of a generated class. */
  private void datumMethods(StringBuffer c, String className, String field)
  {
    c.append("  protected static final ").append(className).append(" _").append(className)
     .append("Factory = new ").append(className).append("();\n\n");
    c.append("  public static ").append(factoryType()).append(' ').append(factoryGetter())
     .append("()\n  {\n    return _").append(className).append("Factory;\n  }\n\n");
    if (!customDatum())
      c.append("  public oracle.sql.Datum toDatum(Connection c) throws SQLException\n  {\n")
       .append("    return ").append(field).append(".toDatum(c, _SQL_NAME);\n  }\n\n");
    if (customDatum() || both())
      c.append("  public oracle.sql.Datum toDatum(oracle.jdbc.OracleConnection c) ")
       .append("throws SQLException\n  {\n")
       .append("    return ").append(field).append(".toDatum(c, _SQL_NAME);\n  }\n\n");
  }

  /**
   * The factory's create methods of a base class: the protected one fills an object (a new one,
   * or the user subclass's) from the database value with the given statements.
   */
  private void baseCreate(StringBuffer c, String base, String fill)
  {
    c.append("  public ").append(createType(base))
     .append(" create(oracle.sql.Datum d, int sqlType) throws SQLException\n  {\n")
     .append("    return create(null, d, sqlType);\n  }\n\n");
    c.append("  protected ").append(createType(base)).append(" create(").append(base)
     .append(" o, oracle.sql.Datum d, int sqlType) throws SQLException\n  {\n")
     .append("    if (d == null) return null;\n")
     .append("    if (o == null) o = new ").append(base).append("();\n").append(fill)
     .append("    return o;\n  }\n\n");
  }

  /** create(Datum, int) of a user subclass: a new subclass object filled by the base class. */
  private void userCreate(StringBuffer c, String user)
  {
    c.append("  public ").append(createType(user))
     .append(" create(oracle.sql.Datum d, int sqlType) throws SQLException\n  {\n")
     .append("    if (d == null) return null;\n")
     .append("    return ").append(both() ? "(" + user + ") " : "").append("create(new ")
     .append(user).append("(), d, sqlType);\n  }\n\n");
  }

  /** The start of a user subclass: its factory and the constructors that call the base's. */
  private StringBuffer userClass(String pkg, String base, String user, String userInterface,
                                 String[] ctorParams, boolean factory)
  {
    StringBuffer c = new StringBuffer(header(pkg));
    c.append("public class ").append(user).append(" extends ").append(base)
     .append(userInterface == null ? "" : " implements " + userInterface).append("\n{\n");
    if (factory)
    {
      c.append("  private static final ").append(user).append(" _").append(user)
       .append("Factory = new ").append(user).append("();\n\n");
      c.append("  public static ").append(factoryType()).append(' ').append(factoryGetter())
       .append("()\n  {\n    return _").append(user).append("Factory;\n  }\n\n");
      userCreate(c, user);
    }
    c.append("  public ").append(user).append("()\n  {\n    super();\n  }\n\n");
    if (ctorParams != null && ctorParams[0].length() > 0)
      c.append("  public ").append(user).append('(').append(ctorParams[0])
       .append(") throws SQLException\n  {\n    super(").append(ctorParams[1])
       .append(");\n  }\n\n");
    return c;
  }

  /* ---- object types ---- */

  private void publishObject(SqlObjectType type, boolean write) throws IOException, SQLException
  {
    SqlName name = type.getSqlName();
    String pkg = name.getJavaPackage();
    String base = name.getBaseClassName();
    String user = name.getUserClassName();
    String prefix = name.renameJavaMethodPrefix();
    Method[] methods = methods(type);
    boolean sqlj = !m_options.jdbcCodegen() && methods.length > 0;
    Field[] fields = type.getFields();
    Accessor[] accessors = new Accessor[fields.length];
    for (int i = 0; i < fields.length; i++)
    {
      Type attrType = fields[i].isRef() ? m_reflector.findType("REF") : fields[i].getType();
      // an attribute of a type that cannot be mapped gets the prototype's empty code
      accessors[i] = attrType == null ? m_customAccessor
                   : m_customAccessor.newAccessor(attrType, m_map.getTypecode(attrType), i,
                                                  fields[i].getName(), name, m_map, m_options);
    }

    StringBuffer c = classHead(name, interfaces(true), "STRUCT", "MutableStruct _struct");
    c.append("  protected static int[] _sqlType =\n  {\n    ");
    for (int i = 0; i < fields.length; i++)
      c.append(i > 0 ? ", " : "").append(fields[i].isRef() ? 2006
                                         : fields[i].getType() == null ? java.sql.Types.OTHER
                                         : fields[i].getType().getJdbcTypecode());
    c.append("\n  };\n");
    if (!sqlData())
    {
      c.append("  protected static ").append(factoryType()).append("[] _factory = new ")
       .append(factoryType()).append('[').append(fields.length).append("];\n");
      StringBuffer factories = new StringBuffer();
      for (int i = 0; i < fields.length; i++)
        if (!fields[i].isRef() && m_map.getTypecode(fields[i].getType()) == Map.TC_USER)
          factories.append("    _factory[").append(i).append("] = ")
                   .append(factoryOf(m_map.writeTypeName(fields[i].getType()))).append(";\n");
      if (factories.length() > 0)
        c.append("  static\n  {\n").append(factories).append("  }\n");
      c.append('\n');
      datumMethods(c, base, "_struct");
    }
    connection(c, base, sqlj);

    // constructors
    c.append("  protected void _init_struct(boolean init)\n  {\n")
     .append("    if (init) _struct = new oracle.jpub.runtime.MutableStruct(new Object[")
     .append(fields.length).append("], _sqlType").append(sqlData() ? "" : ", _factory")
     .append(");\n  }\n\n");
    c.append("  public ").append(base).append("()\n  {\n    _init_struct(true);\n  }\n\n");
    String[] ctorParams = { "", "" };
    StringBuffer sets = new StringBuffer();
    for (int i = 0; i < fields.length; i++)
    {
      Type attrType = fields[i].isRef() ? m_reflector.findType("REF") : fields[i].getType();
      String member = m_map.getMemberName(fields[i].getName(), name);
      String suffix = m_map.getMemberNameAsSuffix(fields[i].getName());
      // only what the class has a setter for: none for an unmapped type or a style's IN_ERROR
      if (accessors[i].getDeclarationSig().indexOf(" " + prefix + "set" + suffix + "(") < 0)
        continue;
      ctorParams[0] += (ctorParams[0].length() > 0 ? ", " : "") + m_map.writeTypeName(attrType)
                       + " " + member;
      ctorParams[1] += (ctorParams[1].length() > 0 ? ", " : "") + member;
      sets.append("    ").append(prefix).append("set").append(suffix).append('(').append(member)
          .append(");\n");
    }
    if (ctorParams[0].length() > 0)
      c.append("  public ").append(base).append('(').append(ctorParams[0])
       .append(") throws SQLException\n  {\n    _init_struct(true);\n").append(sets)
       .append("  }\n\n");

    // the factory and the SQLData methods
    if (sqlData())
    {
      c.append("  public String getSQLTypeName() throws SQLException\n  {\n")
       .append("    return _SQL_NAME;\n  }\n\n");
      c.append("  public void readSQL(java.sql.SQLInput stream, String type) throws SQLException\n")
       .append("  {\n    _struct.readSQL(stream);\n  }\n\n");
      c.append("  public void writeSQL(java.sql.SQLOutput stream) throws SQLException\n")
       .append("  {\n    _struct.writeSQL(stream);\n  }\n\n");
    }
    else
    {
      baseCreate(c, base, "    o._struct = new oracle.jpub.runtime.MutableStruct("
                 + "(oracle.sql.STRUCT) d, _sqlType, _factory);\n" + (sqlj ? ""
                 : "    o.__onn = ((oracle.sql.STRUCT) d).getJavaSqlConnection();\n"));
    }

    // accessors
    StringBuffer subclassDecls = new StringBuffer();
    StringBuffer helpers = new StringBuffer();
    StringBuffer sigs = new StringBuffer();
    StringBuffer subclassSigs = new StringBuffer();
    for (int i = 0; i < accessors.length; i++)
    {
      c.append(accessors[i].getDeclaration());
      subclassDecls.append(accessors[i].getSubclassDecl());
      helpers.append(accessors[i].getSubclassDeclHelper());
      sigs.append(accessors[i].getDeclarationSig());
      subclassSigs.append(accessors[i].getSubclassDeclSig());
    }
    // a bean's setters keep the values whose conversion needs the connection until it is known
    if (helpers.length() > 0 && !sqlData())
      subclassDecls.append("  public oracle.sql.Datum toDatum(")
                   .append(customDatum() ? "oracle.jdbc.OracleConnection" : "Connection")
                   .append(" c) throws SQLException\n  {\n    setConnection(c);\n")
                   .append(helpers).append("    return super.toDatum(c);\n  }\n\n");

    // the statements use the accessors without prefix: with one, they go to the user subclass
    StringBuffer serial = prefix.length() > 0 ? subclassDecls : c;
    if (s_serializable)
    {
      StringBuffer writes = new StringBuffer();
      for (int i = 0; i < accessors.length; i++)
        writes.append("      {\n  ").append(accessors[i].getWriteDecl()).append("\n      }\n");
      // an attribute that cannot be serialized leaves only a comment, which throws nothing
      writeObject(serial, writes.indexOf("oos.") >= 0 ? writes.toString() : "");
      serial.append("  private void readObject(java.io.ObjectInputStream ois) ")
       .append("throws java.io.IOException, ClassNotFoundException\n  {\n")
       .append("    Object[] o = new Object[").append(fields.length).append("];\n");
      for (int i = 0; i < accessors.length; i++)
        serial.append("  ").append(accessors[i].getReadDecl()).append('\n');
      serial.append("    _struct = new oracle.jpub.runtime.MutableStruct(o, _sqlType")
       .append(sqlData() ? "" : ", _factory").append(");\n  }\n\n");
      serial.append("  public void ").append(RESTORE_CONNECTION)
       .append("(Connection conn) throws SQLException\n  {\n")
       .append(sqlj ? "" : "    __onn = conn;\n");
      for (int i = 0; i < accessors.length; i++)
        if (accessors[i].getConnectDecl().length() > 0)
          serial.append(accessors[i].getConnectDecl()).append('\n');
      serial.append("  }\n\n");
    }

    StringBuffer userMethods = new StringBuffer();
    for (int i = 0; i < methods.length; i++)
      publishMethod(c, userMethods, type, methods[i], true, base, sqlj);
    c.append("}\n");
    write(fileName(name.getJavaPackage(), base, sqlj ? ".sqlj" : ".java"), c.toString(), write);
    writeInterface(pkg, name.getBaseInterface(), sigs.toString(), write);

    if (user != null)
    {
      StringBuffer u = userClass(pkg, base, user, name.getUserInterface(), ctorParams,
                                 !sqlData());
      u.append(subclassDecls).append(userMethods).append("}\n");
      writeUserClass(fileName(name.getJavaPackage(), user, ".java"), u.toString(), write);
      writeInterface(pkg, name.getUserInterface(), subclassSigs.toString(), write);
    }
  }

  /** writeObject of a serializable class: its statements, their SQLException an IOException. */
  private static void writeObject(StringBuffer c, String writes)
  {
    c.append("  private void writeObject(java.io.ObjectOutputStream oos) ")
     .append("throws java.io.IOException\n  {\n");
    if (writes.length() > 0)
      c.append("    try\n    {\n").append(writes).append("    }\n    catch (SQLException e)\n")
       .append("    {\n      throw new java.io.IOException(e.getMessage());\n    }\n");
    c.append("  }\n\n");
  }

  /** The connection of a generated class: a JDBC Connection, or for SQLJ code a context too. */
  private void connection(StringBuffer c, String className, boolean sqlj)
  {
    if (sqlj)
    {
      c.append("  protected transient sqlj.runtime.ref.DefaultContext __tx = null;\n\n")
       .append("  public void setConnectionContext(sqlj.runtime.ref.DefaultContext ctx)\n")
       .append("  {\n    __tx = ctx;\n  }\n\n")
       .append("  protected sqlj.runtime.ref.DefaultContext _getConnectionContext() ")
       .append("throws SQLException\n  {\n")
       .append("    if (__tx == null) __tx = sqlj.runtime.ref.DefaultContext.getDefaultContext();\n")
       .append("    return __tx;\n  }\n\n")
       .append("  protected Connection _getConnection() throws SQLException\n  {\n")
       .append("    return _getConnectionContext().getConnection();\n  }\n\n");
      return;
    }
    c.append("  protected transient Connection __onn = null;\n\n")
     .append("  public void setConnection(Connection c)\n  {\n    __onn = c;\n  }\n\n")
     .append("  protected Connection _getConnection() throws SQLException\n  {\n")
     .append("    if (__onn == null) throw new SQLException(\"").append(className)
     .append(": no connection\");\n    return __onn;\n  }\n\n");
  }

  /* ---- collection types ---- */

  private void publishCollection(SqlCollectionType type, boolean write) throws IOException
  {
    SqlName name = type.getSqlName();
    String pkg = name.getJavaPackage();
    String base = name.getBaseClassName();
    String user = name.getUserClassName();
    Type elem = type.getComponentType();
    String eltType = m_map.writeTypeName(elem);
    int typecode = m_map.getTypecode(elem);
    Accessor accessor = m_arrayAccessor.newAccessor(elem, typecode, 0, null, name, m_map,
                                                    m_options);
    String factory = typecode == Map.TC_USER && !sqlData(elem) ? factoryOf(eltType)
                                                               : "(" + factoryType() + ") null";
    String ctor = "new oracle.jpub.runtime.MutableArray(" + elem.getJdbcTypecode() + ", ";

    StringBuffer c = classHead(name, interfaces(false), "ARRAY", "MutableArray _array");
    datumMethods(c, base, "_array");
    c.append("  public ").append(base).append("()\n  {\n    _array = ").append(ctor).append("(")
     .append(eltType).append("[]) null, ").append(factory).append(");\n  }\n\n");
    // the elements go in through setArray, which converts them as a style says
    c.append("  public ").append(base).append('(').append(eltType)
     .append("[] a) throws SQLException\n  {\n    this();\n    setArray(a);\n  }\n\n");
    baseCreate(c, base, "    o._array = " + ctor + "(oracle.sql.ARRAY) d, " + factory + ");\n");
    c.append("  public int length() throws SQLException\n  {\n    return _array.length();\n  }\n\n");
    c.append("  public int getBaseType() throws SQLException\n  {\n")
     .append("    return _array.getBaseType();\n  }\n\n");
    c.append("  public String getBaseTypeName() throws SQLException\n  {\n")
     .append("    return _array.getBaseTypeName();\n  }\n\n");
    c.append(accessor.getDeclaration());
    if (s_serializable)
    {
      writeObject(c, "      oos.writeObject(_array.getArray());\n");
      c.append("  private void readObject(java.io.ObjectInputStream ois) ")
       .append("throws java.io.IOException, ClassNotFoundException\n  {\n")
       .append("    _array = ").append(ctor).append('(').append(eltType)
       .append("[]) ois.readObject(), ").append(factory).append(");\n  }\n\n");
      c.append("  public void ").append(RESTORE_CONNECTION)
       .append("(Connection conn) throws SQLException\n  {\n")
       .append("    // a collection holds no connection of its own\n  }\n\n");
    }
    c.append("}\n");
    write(fileName(name.getJavaPackage(), base, ".java"), c.toString(), write);
    writeInterface(pkg, name.getBaseInterface(), accessor.getDeclarationSig(), write);

    if (user != null)
    {
      StringBuffer u = userClass(pkg, base, user, name.getUserInterface(),
                                 new String[] { eltType + "[] a", "a" }, true);
      u.append("}\n");
      writeUserClass(fileName(name.getJavaPackage(), user, ".java"), u.toString(), write);
      writeInterface(pkg, name.getUserInterface(), accessor.getSubclassDeclSig(), write);
    }
  }

  /* ---- packages ---- */

  private void publishPackage(SqlPackage pkg, boolean write) throws IOException, SQLException
  {
    SqlName name = pkg.getSqlName();
    String base = name.getBaseClassName();
    String user = name.getUserClassName();
    Method[] methods = methods(pkg);
    boolean sqlj = !m_options.jdbcCodegen() && methods.length > 0;
    StringBuffer c = new StringBuffer(header(name.getJavaPackage()));
    c.append("public class ").append(base)
     .append(name.getBaseInterface() == null ? "" : " implements " + name.getBaseInterface())
     .append("\n{\n");
    connection(c, base, sqlj);
    c.append("  public ").append(base).append("()\n  {\n  }\n\n");
    c.append("  public ").append(base).append(sqlj ? "(sqlj.runtime.ref.DefaultContext c)"
                                                   : "(Connection c)")
     .append("\n  {\n    ").append(sqlj ? "__tx" : "__onn").append(" = c;\n  }\n\n");
    StringBuffer userMethods = new StringBuffer();
    for (int i = 0; i < methods.length; i++)
      publishMethod(c, userMethods, pkg, methods[i], false, base, sqlj);
    c.append("}\n");
    write(fileName(name.getJavaPackage(), base, sqlj ? ".sqlj" : ".java"), c.toString(), write);
    if (user != null)
    {
      StringBuffer u = new StringBuffer(header(name.getJavaPackage()));
      u.append("public class ").append(user).append(" extends ").append(base)
       .append(name.getUserInterface() == null ? "" : " implements " + name.getUserInterface())
       .append("\n{\n");
      u.append("  public ").append(user).append("()\n  {\n  }\n\n");
      u.append("  public ").append(user).append(sqlj ? "(sqlj.runtime.ref.DefaultContext c)"
                                                     : "(Connection c)")
       .append("\n  {\n    super(c);\n  }\n\n");
      u.append(userMethods).append("}\n");
      writeUserClass(fileName(name.getJavaPackage(), user, ".java"), u.toString(), write);
    }
  }


  /* ---- methods ---- */

  /**
   * The call of one method, as a PL/SQL block whose binds are numbered in the order they stand:
   * each bind is IN (a Java value), OUT (stored into a Java target) or IN OUT.
   */
  private class Call
  {
    StringBuffer m_text = new StringBuffer();
    Vector m_binds = new Vector();

    /**
     * A bind of mode 1, 2 or 3 of a SQL type whose Java type is javaType: in is the Java value
     * passed, store the statement that takes the result, with %s for it. Answers its marker.
     */
    String bind(int mode, Type type, String javaType, String in, String store)
    {
      m_binds.addElement(new Object[] { Integer.valueOf(mode), type, javaType, in, store });
      return "\u0001" + m_binds.size() + "\u0001";
    }

    Object[] get(int i)
    {
      return (Object[]) m_binds.elementAt(i);
    }
  }

  /** Whether PL/SQL wrappers may be written: not with -plsqlmap=false. */
  private boolean wrappers()
  {
    return m_options.getTypeMapMode() != 2;
  }

  /** Whether defaulted parameters take holder types, which only a wrapper can pass on. */
  private boolean holders()
  {
    return m_options.isDefaultArgsHolder() && wrappers();
  }

  /**
   * Publishes a method: one Java method, or one for each number of defaulted trailing arguments
   * with -defaultargs=multiple, and with null or holder where no wrapper may be written, since the
   * subprogram's own defaults then apply only to arguments left out. PlsqlMethodWriter writes its
   * wrapper when it needs one, and the Java method then calls the wrapper.
   */
  private void publishMethod(StringBuffer c, StringBuffer userMethods, SqlType owner, Method m,
                             boolean instancePossible, String className, boolean sqlj)
    throws SQLException
  {
    SqlName name = owner.getSqlName();
    Vector variants = new Vector();
    int first = instancePossible && m.isInstance() ? 1 : 0;
    if (m.hasDefault() && holders())
      variants.addElement(holderMethod(m));
    else
      variants.addElement(m);
    if (m.hasDefault() && (m_options.getDefaultArgs() == Options.DEFAULTARGS_MULTIPLE
        || !wrappers() && (m_options.isDefaultArgsNull() || m_options.isDefaultArgsHolder())))
      for (int k = m.getParamTypes().length - 1; k >= first && m.getParamDefaults()[k]; k--)
        variants.addElement(m.withParams(k));
    for (int i = 0; i < variants.size(); i++)
    {
      Method v = (Method) variants.elementAt(i);
      PlsqlMethodWriter writer = new PlsqlMethodWriter(false, m_reflector, this);
      writer.methodDeclaration(name, v, instancePossible, m_map, null);
      String wrapper = writer.getWrapperName();
      javaMethod(c, owner, v, instancePossible, className, sqlj,
                 wrapper.equals(v.getName()) ? null : wrapper, writer);
      if (name.renameJavaMethodPrefix().length() > 0)
        styledMethod(userMethods, owner, v, instancePossible, className);
    }
    progress(Progress.DONE, name.getTypeName() + "." + m.getName());
  }

  /** The method with the holder type in place of each defaulted parameter's type. */
  private Method holderMethod(Method m)
  {
    Type[] types = (Type[]) m.getParamTypes().clone();
    for (int i = 0; i < types.length; i++)
      if (m.getParamDefaults()[i])
        types[i] = m_reflector.holderType((SqlType) types[i]);
    return m.withParamTypes(types);
  }

  private void javaMethod(StringBuffer c, SqlType owner, Method m, boolean instancePossible,
                          String className, boolean sqlj, String wrapper,
                          PlsqlMethodWriter writer)
  {
    SqlName name = owner.getSqlName();
    Type[] types = m.getParamTypes();
    String[] names = m.getParamNames();
    int[] modes = m.getParamModes();
    int first = instancePossible && m.isInstance() ? 1 : 0;
    boolean selfOut = first == 1 && modes[0] >= 2;
    Type ret = m.getReturnType();
    String retJava = ret == null ? "void" : m_map.writeTypeName(ret);
    String[] javaNames = new String[types.length];
    String[] javaTypes = new String[types.length];
    StringBuffer sig = new StringBuffer();
    for (int i = first; i < types.length; i++)
    {
      javaTypes[i] = m_map.writeTypeName(types[i]);
      javaNames[i] = m_map.getMemberName(names[i], name);
      sig.append(i > first ? ", " : "").append(javaTypes[i]).append(modes[i] >= 2 ? "[] " : " ")
         .append(javaNames[i]);
    }
    String selfStore = "_struct = ((" + className + ") %s)._struct;";

    Call call = new Call();
    StringBuffer decl = new StringBuffer();
    StringBuffer pre = new StringBuffer();
    StringBuffer post = new StringBuffer();
    String callName;
    if (wrapper != null)
      callName = getWrapperPackage() + "." + wrapper;
    else
    {
      callName = writer.getSqlMethodName(name, m, instancePossible);
      if (first == 1)
      {
        decl.append("SELF_ ").append(owner.toString()).append(" := ")
            .append(call.bind(1, owner, className, "this", null)).append("; ");
        callName = "SELF_." + callName;
      }
      for (int i = first; i < types.length; i++)
        if (modes[i] >= 2 && types[i].hasConversion())
        {
          decl.append("P_").append(i).append(' ').append(types[i].toString()).append("; ");
          if (modes[i] == 3)
            pre.append("P_").append(i).append(" := ")
               .append(types[i].getIntoConversionQualified()).append('(')
               .append(call.bind(1, types[i], javaTypes[i], javaNames[i] + "[0]", null))
               .append("); ");
        }
    }
    StringBuffer text = new StringBuffer();
    if (ret != null)
    {
      text.append(call.bind(2, ret, retJava, null, "__jRt_0 = %s;")).append(" := ");
      if (wrapper == null && ret.hasConversion())
        text.append(ret.getOutOfConversionQualified()).append('(');
    }
    text.append(callName);
    StringBuffer args = new StringBuffer();
    if (wrapper != null && first == 1)
      args.append(call.bind(selfOut ? 3 : 1, owner, className, "this",
                            selfOut ? selfStore : null));
    for (int i = first; i < types.length; i++)
    {
      args.append(args.length() > 0 ? ", " : "");
      String store = javaNames[i] + "[0] = %s;";
      if (wrapper == null && types[i].hasConversion())
      {
        if (modes[i] >= 2)
          args.append("P_").append(i);
        else
          args.append(types[i].getIntoConversionQualified()).append('(')
              .append(call.bind(1, types[i], javaTypes[i], javaNames[i], null)).append(')');
      }
      else if (modes[i] == 2)
        args.append(call.bind(2, types[i], javaTypes[i], null, store));
      else if (modes[i] == 3)
        args.append(call.bind(3, types[i], javaTypes[i], javaNames[i] + "[0]", store));
      else
        args.append(call.bind(1, types[i], javaTypes[i], javaNames[i], null));
    }
    if (wrapper != null && first == 1 && selfOut && ret != null)
      args.append(", ").append(call.bind(1, owner, className, "this", null));
    if (args.length() > 0)
      text.append('(').append(args).append(')');
    if (ret != null && wrapper == null && ret.hasConversion())
      text.append(')');
    if (wrapper == null)
    {
      for (int i = first; i < types.length; i++)
        if (modes[i] >= 2 && types[i].hasConversion())
          post.append(call.bind(2, types[i], javaTypes[i], null, javaNames[i] + "[0] = %s;"))
              .append(" := ").append(types[i].getOutOfConversionQualified()).append("(P_")
              .append(i).append("); ");
      if (selfOut)
        post.append(call.bind(2, owner, className, null, selfStore)).append(" := SELF_; ");
    }
    call.m_text.append(decl.length() > 0 ? "DECLARE " + decl : "").append("BEGIN ").append(pre)
               .append(text).append("; ").append(post).append("END;");

    c.append("  public ").append(retJava).append(' ').append(name.renameJavaMethodPrefix())
     .append(m_map.getMemberName(m.getName(), name)).append('(').append(sig)
     .append(") throws SQLException\n  {\n");
    if (ret != null)
      c.append("    ").append(retJava).append(" __jRt_0 = ").append(Util.nullify(retJava))
       .append(";\n");
    if (sqlj)
      sqljBody(c, call);
    else
      jdbcBody(c, call);
    if (ret != null)
      c.append("    return __jRt_0;\n");
    c.append("  }\n\n");
  }

  /**
   * The user subclass's method for a base class method, when a style converts types: the method
   * goes through the rewriter chain (collections unwrapped into arrays, then the style's
   * conversions), and calls the base method between the conversion code the chain wrote.
   */
  private void styledMethod(StringBuffer u, SqlType owner, Method m, boolean instancePossible,
                            String className)
  {
    SqlName name = owner.getSqlName();
    String prefix = name.renameJavaMethodPrefix();
    int first = instancePossible && m.isInstance() ? 1 : 0;
    int count = m.getParamTypes().length - first;
    Type[] types = new Type[count];
    String[] typeNames = new String[count];
    String[] baseTypes = new String[count];
    String[] names = new String[count];
    int[] modes = new int[count];
    for (int i = 0; i < count; i++)
    {
      types[i] = m.getParamTypes()[i + first];
      modes[i] = Math.max(1, m.getParamModes()[i + first]);
      baseTypes[i] = m_map.writeTypeName(types[i]);
      typeNames[i] = baseTypes[i] + (modes[i] >= 2 ? "[]" : "");
      names[i] = m_map.getMemberName(m.getParamNames()[i + first], name);
    }
    Type ret = m.getReturnType();
    String javaName = m_map.getMemberName(m.getName(), name);
    SqlJavaMethod method = new SqlJavaMethod(Modifier.PUBLIC, ret, ret == null ? "void"
        : m_map.writeTypeName(ret), ret == null ? null : "__jRt_0", null, m.getName(),
        prefix + javaName, types, typeNames, baseTypes, names, modes,
        new String[] { "java.sql.SQLException" }, prefix, className);
    Messages mesg = (Messages) m_mesg;
    SqlJavaMethod r = new ParamMethodRewriter(new UnwrapArraySqlMethodRewriter(m_options,
        m_reflector, m_map, mesg), m_options, m_reflector, mesg).rewrite(method, false);
    if (r == null)
      return;
    StringBuffer sig = new StringBuffer();
    for (int i = 0; i < count; i++)
      sig.append(i > 0 ? ", " : "").append(r.getParamTypeNames()[i]).append(' ')
         .append(r.getInboundParamNames()[i]);
    u.append("  public ").append(r.getReturnTypeName()).append(' ').append(r.getUserName())
     .append('(').append(sig).append(") throws SQLException\n  {")
     .append(r.getBodyDeclReturn()).append('\n').append(r.getBodyBeforeCall()).append("    ")
     .append(ret == null ? "" : r.getCallResultName() + " = ").append("super.").append(prefix)
     .append(javaName).append('(').append(String.join(", ", r.getBodyCallParamNames()))
     .append(");\n").append(r.getBodyAfterCall()).append(r.getBodyBeforeReturn())
     .append(ret == null ? "" : "\n    return " + r.getReturnName() + ";\n").append("  }\n\n");
  }

  /** The text of a call with each bind marker turned into its JDBC or SQLJ form. */
  private static String render(Call call, boolean sqlj)
  {
    String text = call.m_text.toString();
    for (int i = call.m_binds.size(); i > 0; i--)
    {
      Object[] bind = call.get(i - 1);
      int mode = ((Integer) bind[0]).intValue();
      String host = !sqlj ? ":" + i
                  : mode == 1 ? ":IN (" + transportIn(bind) + ")"
                  : (mode == 2 ? ":OUT" : ":INOUT") + " (__jPt_" + i + ")";
      text = text.replace("\u0001" + i + "\u0001", host);
    }
    return text;
  }

  /** The Java value of an IN bind as it travels: a converted BOOLEAN as 1 or 0. */
  private static String transportIn(Object[] bind)
  {
    return ((Type) bind[1]).hasConversion() ? "(" + bind[3] + ") ? 1 : 0" : (String) bind[3];
  }

  private void jdbcBody(StringBuffer c, Call call)
  {
    c.append("    java.sql.CallableStatement __sJT_st = null;\n    try\n    {\n")
     .append("      __sJT_st = _getConnection().prepareCall(")
     .append(quoteJava(render(call, false))).append(");\n");
    for (int i = 1; i <= call.m_binds.size(); i++)
    {
      Object[] bind = call.get(i - 1);
      int mode = ((Integer) bind[0]).intValue();
      if (mode != 2)
        c.append("      ").append(jdbcSet("__sJT_st", i, (String) bind[2], (Type) bind[1],
                                          (String) bind[3])).append('\n');
      if (mode != 1)
        c.append("      ").append(register("__sJT_st", i, (Type) bind[1])).append('\n');
    }
    c.append("      __sJT_st.execute();\n");
    for (int i = 1; i <= call.m_binds.size(); i++)
    {
      Object[] bind = call.get(i - 1);
      if (((Integer) bind[0]).intValue() != 1)
        c.append("      ").append(((String) bind[4]).replace("%s", jdbcGet("__sJT_st",
            "oracle.jdbc.OracleCallableStatement", i, (String) bind[2], (Type) bind[1])))
         .append('\n');
    }
    c.append("    }\n    finally\n    {\n      if (__sJT_st != null) __sJT_st.close();\n    }\n");
  }

  private void sqljBody(StringBuffer c, Call call)
  {
    for (int i = 1; i <= call.m_binds.size(); i++)
    {
      Object[] bind = call.get(i - 1);
      int mode = ((Integer) bind[0]).intValue();
      if (mode == 1)
        continue;
      String type = ((Type) bind[1]).hasConversion() ? "int" : (String) bind[2];
      c.append("    ").append(type).append(" __jPt_").append(i).append(" = ")
       .append(mode == 3 ? transportIn(bind) : Util.nullify(type)).append(";\n");
    }
    c.append("    #sql [_getConnectionContext()] { ").append(render(call, true)).append(" };\n");
    for (int i = 1; i <= call.m_binds.size(); i++)
    {
      Object[] bind = call.get(i - 1);
      if (((Integer) bind[0]).intValue() != 1)
        c.append("    ").append(((String) bind[4]).replace("%s",
            ((Type) bind[1]).hasConversion() ? "(__jPt_" + i + " != 0)"
                                             : "__jPt_" + i)).append('\n');
    }
  }

  /** The name of the JDBC set and get methods of a Java type; null for the others. */
  private static String jdbcMethod(String javaType)
  {
    String[] types = { "int", "Int", "short", "Short", "double", "Double", "float", "Float",
                       "long", "Long", "boolean", "Boolean", "String", "String",
                       "java.math.BigDecimal", "BigDecimal", "java.sql.Timestamp", "Timestamp",
                       "byte[]", "Bytes", "java.sql.Blob", "Blob", "java.sql.Clob", "Clob" };
    for (int i = 0; i < types.length; i += 2)
      if (types[i].equals(javaType))
        return types[i + 1];
    return null;
  }

  /** The primitive get and set method name of a wrapper class: Int for java.lang.Integer. */
  private static String unwrapped(String javaType)
  {
    String simple = Util.getClassName(javaType);
    return simple.equals("Integer") ? "Int" : simple;
  }

  /** A statement that binds a Java value to a parameter of a prepared statement. */
  private String jdbcSet(String st, int idx, String javaType, Type type, String expr)
  {
    String method = jdbcMethod(javaType);
    if (type.hasConversion())
      return st + ".setInt(" + idx + ", (" + expr + ") ? 1 : 0);";
    if (method != null)
      return st + ".set" + method + "(" + idx + ", " + expr + ");";
    if (Util.isWrappedType(javaType))
      return "if (" + expr + " == null) " + st + ".setNull(" + idx + ", "
             + type.getJdbcTypecode() + "); else " + st + ".set" + unwrapped(javaType) + "("
             + idx + ", " + expr + "." + unwrapped(javaType).toLowerCase() + "Value());";
    if (javaType.startsWith("oracle.sql."))
      return "((oracle.jdbc.OraclePreparedStatement) " + st + ").setOracleObject(" + idx + ", "
             + expr + ");";
    if (sqlData(type) || javaType.equals("java.sql.ResultSet"))
      return st + ".setObject(" + idx + ", " + expr + ");";
    return "((oracle.jdbc.OraclePreparedStatement) " + st + ").set"
           + (customDatum() ? "CustomDatum" : "ORAData") + "(" + idx + ", " + expr + ");";
  }

  /** The Java value of a result column or OUT parameter. */
  private String jdbcGet(String st, String oracleClass, int idx, String javaType, Type type)
  {
    String method = jdbcMethod(javaType);
    if (type.hasConversion())
      return "(" + st + ".getInt(" + idx + ") != 0)";
    if (method != null)
      return st + ".get" + method + "(" + idx + ")";
    if (Util.isWrappedType(javaType))
      return "(" + st + ".getObject(" + idx + ") == null ? null : " + javaType + ".valueOf("
             + st + ".get" + unwrapped(javaType) + "(" + idx + ")))";
    if (javaType.startsWith("oracle.sql."))
      return "(" + javaType + ") ((" + oracleClass + ") " + st + ").getOracleObject(" + idx
             + ")";
    if (sqlData(type) || javaType.equals("java.sql.ResultSet"))
      return "(" + javaType + ") " + st + ".getObject(" + idx + ")";
    return "(" + javaType + ") ((" + oracleClass + ") " + st + ").get"
           + (customDatum() ? "CustomDatum" : "ORAData") + "(" + idx + ", "
           + factoryOf(javaType) + ")";
  }

  private static String register(String st, int idx, Type type)
  {
    int code = type.getJdbcTypecode();
    String sqlName = code == 2002 || code == 2003
                     ? ", " + quoteJava(((SqlType) type).getSqlName().getFullTypeName(true)) : "";
    return st + ".registerOutParameter(" + idx + ", " + code + sqlName + ");";
  }

  /* ---- SQL statements ---- */

  /**
   * The class of the -sqlstatement statements: a method for each, whose parameters are bound to
   * the statement's; a query returns beans of a row class, a ResultSet, or both, as
   * -sqlstatement.return says; any other statement returns its update count.
   */
  private void publishStatements(boolean write) throws IOException, SQLException
  {
    String pkg = m_statementClass.indexOf('.') > 0 ? Util.getPackageName(m_statementClass)
                                                   : m_options.getPackage();
    String className = Util.getClassName(m_statementClass);
    String returns = m_options.getSqlStatementReturn();
    StringBuffer c = new StringBuffer(header(pkg));
    c.append("public class ").append(className).append("\n{\n");
    connection(c, className, false);
    c.append("  public ").append(className).append("()\n  {\n  }\n\n");
    c.append("  public ").append(className).append("(Connection c)\n  {\n    __onn = c;\n  }\n\n");
    for (int s = 0; s < m_statements.size(); s += 2)
    {
      String method = (String) m_statements.elementAt(s);
      SqlStmtMethod stmt = m_reflector.describeStatement(method,
                                                         (String) m_statements.elementAt(s + 1));
      if (stmt == null)
      {
        progress(Progress.DONE, className + "." + method);
        continue;
      }
      StringBuffer sig = new StringBuffer();
      StringBuffer sets = new StringBuffer();
      Type[] types = stmt.getParamTypes();
      for (int i = 0; i < types.length; i++)
      {
        String javaType = m_map.writeTypeName(types[i]);
        String javaName = stmt.getParamNames()[i];
        sig.append(i > 0 ? ", " : "").append(javaType).append(' ').append(javaName);
        sets.append("      ").append(jdbcSet("__sJT_st", i + 1, javaType, types[i], javaName))
            .append('\n');
      }
      String open = "(" + sig + ") throws SQLException\n  {\n"
                    + "    java.sql.PreparedStatement __sJT_st = _getConnection()"
                    + ".prepareStatement(" + quoteJava(stmt.getSql()) + ");\n";
      String close = "    }\n    finally\n    {\n      __sJT_st.close();\n    }\n  }\n\n";
      if (!stmt.isQuery())
        c.append("  public int ").append(method).append(open).append("    try\n    {\n")
         .append(sets).append("      return __sJT_st.executeUpdate();\n").append(close);
      else
      {
        if (!returns.equals("beans"))
          c.append("  public java.sql.ResultSet ").append(method).append(open)
           .append(sets.toString().replace("      ", "    "))
           .append("    return __sJT_st.executeQuery();\n  }\n\n");
        if (!returns.equals("resultset"))
          beanQuery(c, stmt, pkg, method, returns.equals("both") ? "Beans" : "", open + "    try\n"
                    + "    {\n" + sets, close, write);
      }
      progress(Progress.DONE, className + "." + method);
    }
    c.append("}\n");
    write(fileName(pkg, className, ".java"), c.toString(), write);
  }

  /** A query method that returns a bean of its row class for each row, and the row class. */
  private void beanQuery(StringBuffer c, SqlStmtMethod stmt, String pkg, String method,
                         String suffix, String open, String close, boolean write)
    throws IOException
  {
    String row = Character.toUpperCase(method.charAt(0)) + method.substring(1) + "Row";
    c.append("  public ").append(row).append("[] ").append(method).append(suffix).append(open)
     .append("      java.sql.ResultSet __jPt_rs = __sJT_st.executeQuery();\n")
     .append("      java.util.ArrayList<").append(row).append("> __jPt_v = new java.util.ArrayList<")
     .append(row).append(">();\n")
     .append("      while (__jPt_rs.next())\n      {\n")
     .append("        ").append(row).append(" __jPt_r = new ").append(row).append("();\n");
    StringBuffer r = new StringBuffer(header(pkg));
    r.append("public class ").append(row).append("\n{\n");
    String[] columns = stmt.getColumnNames();
    for (int i = 0; i < columns.length; i++)
    {
      Type type = stmt.getColumnTypes()[i];
      String javaType = m_map.writeTypeName(type);
      String member = m_map.getMemberName(columns[i], null);
      String suffixName = m_map.getMemberNameAsSuffix(columns[i]);
      c.append("        __jPt_r.set").append(suffixName).append('(')
       .append(jdbcGet("__jPt_rs", "oracle.jdbc.OracleResultSet", i + 1, javaType, type))
       .append(");\n");
      r.append("  private ").append(javaType).append(' ').append(member).append(";\n\n")
       .append("  public ").append(javaType).append(" get").append(suffixName)
       .append("()\n  {\n    return ").append(member).append(";\n  }\n\n")
       .append("  public void set").append(suffixName).append('(').append(javaType).append(' ')
       .append(member).append(")\n  {\n    this.").append(member).append(" = ").append(member)
       .append(";\n  }\n\n");
    }
    r.append("}\n");
    write(fileName(pkg, row, ".java"), r.toString(), write);
    c.append("        __jPt_v.add(__jPt_r);\n      }\n")
     .append("      return __jPt_v.toArray(new ").append(row).append("[0]);\n").append(close);
  }

  /* ---- the PL/SQL wrapper package ---- */

  /**
   * Writes the wrapper package, with the holder types its methods take, to the wrapper script,
   * and the statements that drop them to the drop script; loads them with -plsqlload. The type
   * map log goes to -typemaplog.
   */
  private void writeWrapper()
  {
    String log = m_options.getTypeMapLog();
    if (log != null && s_typeMapLog.length() > 0)
    {
      try
      {
        Util.writeFile(log, s_typeMapLog.toString(), m_options.getEncoding());
      }
      catch (IOException e)
      {
        m_mesg.printError(JPubMessages.unableWriteTypeMapLog(log, e.getMessage()));
      }
    }
    if (s_wrapperDecl.length() == 0)
      return;
    String pkg = getWrapperPackage();
    StringBuffer sql = new StringBuffer();
    StringBuffer drop = new StringBuffer("DROP PACKAGE " + pkg + ";\n");
    for (int i = 0; i < m_holders.size(); i++)
    {
      DefaultArgsHolderType holder = (DefaultArgsHolderType) m_holders.elementAt(i);
      sql.append("CREATE OR REPLACE TYPE ").append(holder.toString()).append(" AS OBJECT (VALUE ")
         .append(m_options.printTypeWithLength(holder.getFields()[0].getType().toString()))
         .append(")\n/\nshow errors\n");
      drop.append("DROP TYPE ").append(holder.toString()).append(" FORCE;\n");
    }
    sql.append("CREATE OR REPLACE PACKAGE ").append(pkg).append(" AS\n").append(s_wrapperDecl)
       .append("END ").append(pkg).append(";\n/\nshow errors\n");
    sql.append("CREATE OR REPLACE PACKAGE BODY ").append(pkg).append(" IS\n").append(s_wrapperBody)
       .append("END ").append(pkg).append(";\n/\nshow errors\n");
    String file = new File(m_options.getDir(), m_options.getPlsqlFile()).getPath();
    String dropFile = new File(m_options.getDir(), m_options.getPlsqlDropFile()).getPath();
    try
    {
      Util.writeFile(file, sql.toString(), m_options.getEncoding());
      Util.writeFile(dropFile, drop.toString(), m_options.getEncoding());
      m_files.addElement(file);
      m_files.addElement(dropFile);
      m_mesg.printError(JPubMessages.writePlsqlPackage(pkg, file, dropFile));
    }
    catch (IOException e)
    {
      m_mesg.printError(JPubMessages.unableWritePlsqlPackage(pkg, file, dropFile,
                                                             e.getMessage()));
      return;
    }
    String load = m_options.getPlsqlLoad();
    if (!load.equals("false") && m_reflector.getConnection() != null)
    {
      if (load.equals("dropfirst"))
        Util.runScript(m_reflector.getConnection(), drop.toString(), m_mesg, null);
      Util.runScript(m_reflector.getConnection(), sql.toString(), m_mesg, null);
    }
  }
}
