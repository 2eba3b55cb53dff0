package oracle.jpub.sqlrefl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.util.Util;

/**
 * Reads the descriptions of SQL types and PL/SQL packages from the data dictionary, with plain
 * SQL on the dictionary views, and builds the Types of the built-in SQL types. It outlives one run
 * of a long-lived session: reset hands it the next run's connection and options, and the rows it
 * read stay in its view cache.
 */
public class SqlReflector
{
  /**
   * The type map: a PL/SQL type JDBC cannot pass, the SQL type it travels as, and the functions
   * that convert into it and out of it.
   */
  private static final String[][] TYPE_MAP =
  {
    { "BOOLEAN", "INTEGER", "SYS.SQLJUTL.INT2BOOL", "SYS.SQLJUTL.BOOL2INT" },
  };

  private static final int DEFAULT_POOL_CAPACITY = 1000;

  private Connection m_conn;
  private Options m_options;
  private Messages m_mesg;
  private Hashtable m_types;
  private Vector m_typeNames;
  private Vector m_packageNames;
  private boolean m_hasToplevel;
  private Vector m_added;

  private int m_poolCapacity = DEFAULT_POOL_CAPACITY;
  private boolean m_viewCacheOn = true;
  private LinkedHashMap m_viewCache = new LinkedHashMap(16, 0.75f, true)
  {
    protected boolean removeEldestEntry(java.util.Map.Entry eldest)
    {
      return size() > m_poolCapacity;
    }
  };

  public SqlReflector(Connection conn, Options options, Messages mesg)
  {
    reset(conn, options, mesg);
  }

  /** Takes the connection and options of the next run; the view cache is kept. */
  public void reset(Connection conn, Options options, Messages mesg)
  {
    m_conn = conn;
    m_options = options;
    m_mesg = mesg;
    m_types = new Hashtable();
    m_typeNames = null;
    m_packageNames = null;
    m_hasToplevel = false;
    m_added = new Vector();
  }

  public Options getOptions()
  {
    return m_options;
  }

  public Messages getMessages()
  {
    return m_mesg;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  /** The user's schema; empty when no user was given. */
  public String getUser()
  {
    return m_options == null ? "" : m_options.getUser().toUpperCase();
  }

  /* ---- the view cache ---- */

  /** The rows of a dictionary query, from the view cache when it holds them. */
  Vector query(String sql, String[] params) throws SQLException
  {
    StringBuffer key = new StringBuffer(sql);
    for (int i = 0; i < params.length; i++)
      key.append('\u0000').append(params[i]);
    Vector rows = m_viewCacheOn ? (Vector) m_viewCache.get(key.toString()) : null;
    if (rows != null)
      return rows;
    if (m_conn == null)
      return new Vector();
    rows = Util.rows(m_conn, sql, params);
    if (m_viewCacheOn)
      m_viewCache.put(key.toString(), rows);
    return rows;
  }

  /** Turns the view cache on or off as -viewcache says; off empties it. */
  public void loadViewCache()
  {
    m_viewCacheOn = m_options.getViewCache();
    if (!m_viewCacheOn)
      m_viewCache.clear();
  }

  /** After a publish: a cache that is not to be kept in memory is emptied. */
  public void flushViewCache()
  {
    if (!m_options.isViewCacheInMemory())
      m_viewCache.clear();
  }

  /** The number of queries the view cache keeps; the least recently used go first. */
  public void setViewCachePoolCapacity(int capacity)
  {
    m_poolCapacity = capacity;
  }

  /** Whether the options ask for a command on the view cache instead of a publish. */
  public boolean isViewCacheCommand()
  {
    return m_options.isViewCacheClear();
  }

  /** -viewcache=clear: empties the view cache and says how many queries it held. */
  public void doViewCacheCommand()
  {
    int size = m_viewCache.size();
    m_viewCache.clear();
    m_mesg.printError(JPubMessages.viewCacheCleared(size));
  }

  /* ---- names ---- */

  /** Reads the names of the user's types and packages, and whether it has top-level subprograms. */
  public void loadAllTypeNames() throws SQLException
  {
    String[] user = { getUser() };
    m_typeNames = column(query("SELECT TYPE_NAME FROM ALL_TYPES WHERE OWNER = ? ORDER BY TYPE_NAME",
                               user));
    m_packageNames = column(query("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? "
                                  + "AND OBJECT_TYPE = 'PACKAGE' ORDER BY OBJECT_NAME", user));
    m_hasToplevel = query("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? "
                          + "AND OBJECT_TYPE IN ('FUNCTION', 'PROCEDURE')", user).size() > 0;
  }

  private static Vector column(Vector rows)
  {
    Vector names = new Vector();
    for (int i = 0; i < rows.size(); i++)
      names.addElement(((String[]) rows.elementAt(i))[0]);
    return names;
  }

  public Vector getAllTypeNames()
  {
    return m_typeNames == null ? new Vector() : m_typeNames;
  }

  public Vector getAllPackageNames()
  {
    return m_packageNames == null ? new Vector() : m_packageNames;
  }

  public boolean hasToplevel()
  {
    return m_hasToplevel;
  }

  /** True when neither the schema nor the proxy generator gave any user type. */
  public boolean noUserTypes()
  {
    return m_added.isEmpty() && getAllTypeNames().isEmpty();
  }

  /** A type or package that the program made itself, to be found by name and published. */
  public void addType(SqlType type)
  {
    m_types.put(key(type.getSqlName()), type);
    if (!m_added.contains(type))
      m_added.addElement(type);
  }

  public Vector getAddedTypes()
  {
    return m_added;
  }

  private static String key(SqlName name)
  {
    return name.getSchemaName() + "." + name.getSimpleName();
  }

  /* ---- types ---- */

  /**
   * The holder type of a defaulted parameter's type under -defaultargs=holder: an object type
   * named by the holder prefix and the type, whose VALUE is of the type (or of the SQL type it
   * travels as).
   */
  public DefaultArgsHolderType holderType(SqlType valueType)
  {
    String name = SqlName.determineSqlName(null, new String[] { m_options.getHolderPrefix()
                                           + valueType.getSqlName().getSimpleName() },
                                           null, new boolean[1], this);
    String key = getUser() + "." + name;
    if (!(m_types.get(key) instanceof DefaultArgsHolderType))
    {
      SqlType field = valueType;
      if (valueType.hasConversion())
        field = builtin(valueType.getSqlName().getTargetTypeName());
      m_types.put(key, new DefaultArgsHolderType(new SqlName(null, "\"" + name + "\"", false,
                                                             this), valueType, field, this));
    }
    return (DefaultArgsHolderType) m_types.get(key);
  }

  /** A built-in SQL or PL/SQL type; a type of the type map travels as its SQL type. */
  SqlType builtin(String name)
  {
    name = name.toUpperCase();
    if (name.equals("PL/SQL BOOLEAN"))
      name = "BOOLEAN";
    SqlType type = (SqlType) m_types.get("." + name);
    if (type == null)
    {
      type = new SqlType(new SqlName(null, "\"" + name + "\"", true, this),
                         Map.jdbcTypecode(name), this);
      for (int i = 0; i < TYPE_MAP.length; i++)
        if (TYPE_MAP[i][0].equals(name))
          type.setConversion(TYPE_MAP[i][1], Types.INTEGER, TYPE_MAP[i][2], TYPE_MAP[i][3]);
      m_types.put("." + name, type);
    }
    return type;
  }

  /**
   * The type of a name: a built-in type (a length in parentheses is left out), or a user type,
   * with or without its schema. Null when no type has that name.
   */
  public SqlType findType(String name) throws SQLException
  {
    String n = name.trim();
    String bare = n.indexOf('(') > 0 && !n.toUpperCase().startsWith("TIMESTAMP")
                  ? n.substring(0, n.indexOf('(')).trim() : n;
    if (Map.isBuiltin(bare))
      return builtin(bare);
    SqlName sqlName = new SqlName(null, n, false, this);
    return findType(sqlName.getSchemaName(), sqlName.getSimpleName());
  }

  /** A user type of a schema, read from ALL_TYPES and the views beside it; null when unknown. */
  public SqlType findType(String owner, String name) throws SQLException
  {
    if (owner == null || owner.length() == 0)
    {
      if (Map.isBuiltin(name))
        return builtin(name);
      owner = getUser();
    }
    else if (Map.isBuiltin(owner + "." + name))
      return builtin(owner + "." + name);
    SqlType type = (SqlType) m_types.get(owner + "." + name);
    if (type != null)
      return type;
    String[] key = { owner, name };
    Vector rows = query("SELECT TYPECODE, SUPERTYPE_OWNER, SUPERTYPE_NAME FROM ALL_TYPES "
                        + "WHERE OWNER = ? AND TYPE_NAME = ?", key);
    if (rows.size() == 0)
      return null;
    String[] row = (String[]) rows.elementAt(0);
    SqlName sqlName = new SqlName(owner, "\"" + name + "\"", false, this);
    if ("COLLECTION".equals(row[0]))
    {
      Vector coll = query("SELECT COLL_TYPE, ELEM_TYPE_OWNER, ELEM_TYPE_NAME FROM ALL_COLL_TYPES "
                          + "WHERE OWNER = ? AND TYPE_NAME = ?", key);
      if (coll.size() == 0)
        return null;
      String[] c = (String[]) coll.elementAt(0);
      SqlType elem = findType(c[1], c[2]);
      if (elem == null)
        return null;
      SqlCollectionType collection = new SqlCollectionType(sqlName, elem, this);
      collection.setVarray(c[0] != null && c[0].startsWith("VARYING"));
      m_types.put(owner + "." + name, collection);
      return collection;
    }
    SqlObjectType object = new SqlObjectType(sqlName, new Field[0], this);
    m_types.put(owner + "." + name, object);
    if (row[2] != null)
    {
      SqlType supertype = findType(row[1], row[2]);
      if (supertype instanceof SqlObjectType)
        object.setSupertype((SqlObjectType) supertype);
    }
    Vector attrs = query("SELECT ATTR_NAME, ATTR_TYPE_MOD, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, "
                         + "LENGTH, PRECISION, SCALE FROM ALL_TYPE_ATTRS "
                         + "WHERE OWNER = ? AND TYPE_NAME = ? ORDER BY ATTR_NO", key);
    Field[] fields = new Field[attrs.size()];
    for (int i = 0; i < fields.length; i++)
    {
      String[] a = (String[]) attrs.elementAt(i);
      Type attrType = "REF".equals(a[1]) ? builtin("REF") : findType(a[2], a[3]);
      if (attrType == null)
        unsupported(owner + "." + name + "." + a[0], a[2] == null ? a[3] : a[2] + "." + a[3]);
      fields[i] = new Field(a[0], attrType, toInt(a[4]), toInt(a[5]), toInt(a[6]), a[1], this);
    }
    object.setFields(fields);
    object.setMethods(typeMethods(owner, name));
    return object;
  }

  /** Reports a type that no Java type maps to, and what is left out for it. */
  private void unsupported(String what, String type)
  {
    m_mesg.printError(what + " " + type + ": " + JPubMessages.typeNotSupported());
  }

  private static int toInt(String s)
  {
    return s == null ? 0 : (int) Double.parseDouble(s);
  }

  /** 1 for IN, 2 for OUT, 3 for IN OUT, as both ALL_METHOD_PARAMS and ALL_ARGUMENTS write them. */
  private static int mode(String mode)
  {
    if (mode == null || mode.equals("IN"))
      return 1;
    return mode.equals("OUT") ? 2 : 3;
  }

  /** The methods of an object type, with their parameters, results and defaulted parameters. */
  private Method[] typeMethods(String owner, String name) throws SQLException
  {
    String[] key = { owner, name };
    Vector methods = query("SELECT METHOD_NAME, METHOD_NO FROM ALL_TYPE_METHODS "
                           + "WHERE OWNER = ? AND TYPE_NAME = ? ORDER BY METHOD_NO", key);
    Vector params = query("SELECT METHOD_NO, PARAM_NAME, PARAM_MODE, PARAM_TYPE_MOD, "
                          + "PARAM_TYPE_OWNER, PARAM_TYPE_NAME FROM ALL_METHOD_PARAMS "
                          + "WHERE OWNER = ? AND TYPE_NAME = ? ORDER BY METHOD_NO, PARAM_NO", key);
    Vector results = query("SELECT METHOD_NO, RESULT_TYPE_MOD, RESULT_TYPE_OWNER, RESULT_TYPE_NAME "
                           + "FROM ALL_METHOD_RESULTS WHERE OWNER = ? AND TYPE_NAME = ?", key);
    Vector defaults = query("SELECT OBJECT_NAME, ARGUMENT_NAME FROM ALL_ARGUMENTS "
                            + "WHERE OWNER = ? AND PACKAGE_NAME = ? AND DEFAULTED = 'Y'", key);
    Vector result = new Vector();
    for (int m = 0; m < methods.size(); m++)
    {
      String[] method = (String[]) methods.elementAt(m);
      Vector names = new Vector();
      Vector types = new Vector();
      Vector modes = new Vector();
      Vector dflts = new Vector();
      boolean supported = true;
      for (int p = 0; p < params.size(); p++)
      {
        String[] param = (String[]) params.elementAt(p);
        if (!param[0].equals(method[1]))
          continue;
        Type type = "REF".equals(param[3]) ? builtin("REF") : findType(param[4], param[5]);
        supported = supported && type != null;
        names.addElement(param[1]);
        types.addElement(type);
        modes.addElement(Integer.valueOf(mode(param[2])));
        boolean dflt = false;
        for (int d = 0; d < defaults.size(); d++)
        {
          String[] row = (String[]) defaults.elementAt(d);
          dflt = dflt || (method[0].equals(row[0]) && param[1].equals(row[1]));
        }
        dflts.addElement(Boolean.valueOf(dflt));
      }
      Type returnType = null;
      for (int r = 0; r < results.size(); r++)
      {
        String[] res = (String[]) results.elementAt(r);
        if (res[0].equals(method[1]))
        {
          returnType = "REF".equals(res[1]) ? builtin("REF") : findType(res[2], res[3]);
          supported = supported && returnType != null;
        }
      }
      if (supported)
        result.addElement(method(method[0], toInt(method[1]), names, types, modes, dflts,
                                 returnType));
      else
        m_mesg.printError(((JPubMessages) m_mesg).methodNotGenerated(name + "." + method[0]));
    }
    Method[] array = new Method[result.size()];
    result.copyInto(array);
    return array;
  }

  private static Method method(String name, int overload, Vector names, Vector types,
                               Vector modes, Vector defaults, Type returnType)
  {
    String[] n = new String[names.size()];
    Type[] t = new Type[types.size()];
    int[] m = new int[modes.size()];
    boolean[] d = new boolean[defaults.size()];
    names.copyInto(n);
    types.copyInto(t);
    for (int i = 0; i < m.length; i++)
    {
      m[i] = ((Integer) modes.elementAt(i)).intValue();
      d[i] = ((Boolean) defaults.elementAt(i)).booleanValue();
    }
    return new Method(name, overload, n, t, m, d, returnType);
  }

  /**
   * A PL/SQL package of the user's schema or of another, or, for TOPLEVEL, the top-level
   * subprograms; its subprograms are read from the view -plsqlview chooses. Null when there is
   * no such package.
   */
  public SqlPackage findPackage(String name) throws SQLException
  {
    SqlName sqlName = new SqlName(null, name, false, this);
    boolean toplevel = sqlName.getSimpleName().equals("TOPLEVEL");
    if (toplevel)
      sqlName = new SqlName(sqlName.getSchemaName(), "\"\"", false, this);
    Object known = m_types.get(key(sqlName));
    if (known instanceof SqlPackage)
      return (SqlPackage) known;
    String owner = sqlName.getSchemaName();
    if (!toplevel && query("SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? "
                           + "AND OBJECT_TYPE = 'PACKAGE'",
                           new String[] { owner, sqlName.getSimpleName() }).size() == 0)
      return null;
    boolean all = m_options.getPlsqlView().equals("ALL_ARGUMENTS");
    String sql = "SELECT OBJECT_NAME, OVERLOAD, ARGUMENT_NAME, POSITION, DATA_LEVEL, DATA_TYPE, "
                 + "TYPE_OWNER, TYPE_NAME, IN_OUT, DEFAULTED, PLS_TYPE FROM "
                 + (all ? "ALL_ARGUMENTS WHERE OWNER = ? AND " : "USER_ARGUMENTS WHERE ")
                 + (toplevel ? "PACKAGE_NAME IS NULL" : "PACKAGE_NAME = ?")
                 + " ORDER BY OBJECT_NAME, OVERLOAD, SEQUENCE";
    Vector params = new Vector();
    if (all)
      params.addElement(owner);
    if (!toplevel)
      params.addElement(sqlName.getSimpleName());
    String[] p = new String[params.size()];
    params.copyInto(p);
    Vector rows = query(sql, p);
    Vector methods = new Vector();
    String current = null;
    Vector names = null, types = null, modes = null, defaults = null;
    Type returnType = null;
    boolean supported = true;
    for (int i = 0; i <= rows.size(); i++)
    {
      String[] row = i < rows.size() ? (String[]) rows.elementAt(i) : null;
      String id = row == null ? null : row[0] + "#" + row[1];
      if (current != null && !current.equals(id))
      {
        String method = current.substring(0, current.indexOf('#'));
        String overload = current.substring(current.indexOf('#') + 1);
        if (supported)
          methods.addElement(method(method, overload.equals("null") ? 0 : toInt(overload),
                                    names, types, modes, defaults, returnType));
        else
          m_mesg.printError(((JPubMessages) m_mesg).methodNotGenerated(name + "." + method));
      }
      if (row == null)
        break;
      if (!id.equals(current))
      {
        current = id;
        names = new Vector();
        types = new Vector();
        modes = new Vector();
        defaults = new Vector();
        returnType = null;
        supported = true;
      }
      if (row[5] == null || toInt(row[4]) > 0)
        continue;
      Type type = argumentType(row[5], row[6], row[7], row[10]);
      supported = supported && type != null;
      if (row[2] == null && toInt(row[3]) == 0)
        returnType = type;
      else
      {
        names.addElement(row[2]);
        types.addElement(type);
        modes.addElement(Integer.valueOf(mode(row[8])));
        defaults.addElement(Boolean.valueOf("Y".equals(row[9])));
      }
    }
    Method[] array = new Method[methods.size()];
    methods.copyInto(array);
    SqlPackage pkg = new SqlPackage(sqlName, array, this);
    m_types.put(key(sqlName), pkg);
    return pkg;
  }

  /** The type of an ALL_ARGUMENTS row; null for one that cannot be published. */
  private Type argumentType(String dataType, String typeOwner, String typeName, String plsType)
    throws SQLException
  {
    if (dataType.equals("OBJECT") || dataType.equals("TABLE") || dataType.equals("VARRAY"))
      return findType(typeOwner, typeName);
    if (dataType.startsWith("PL/SQL") && !dataType.equals("PL/SQL BOOLEAN"))
      return null;
    if (plsType != null && Map.isBuiltin(plsType))
      return builtin(plsType);
    return Map.isBuiltin(dataType) ? builtin(dataType) : null;
  }

  /**
   * A SQL statement published as a method: each parameter, written :{name TYPE}, becomes a "?";
   * a query's columns are described by the database. Null when a parameter's type is not
   * supported.
   */
  public SqlStmtMethod describeStatement(String methodName, String statement) throws SQLException
  {
    Vector names = new Vector();
    Vector types = new Vector();
    StringBuffer sql = new StringBuffer();
    int i = 0;
    while (i < statement.length())
    {
      int start = statement.indexOf(":{", i);
      if (start < 0)
      {
        sql.append(statement.substring(i));
        break;
      }
      int end = statement.indexOf('}', start);
      String[] param = (end < 0 ? "" : statement.substring(start + 2, end)).trim().split("\\s+");
      if (param.length < 2)
        throw new SQLException(((JPubMessages) m_mesg).needParamNameAndType(
            statement.substring(start, end < 0 ? statement.length() : end + 1)));
      sql.append(statement.substring(i, start)).append('?');
      names.addElement(param[0]);
      types.addElement(findType(param[1]));
      if (types.lastElement() == null)
      {
        unsupported(methodName + " " + param[0], param[1]);
        return null;
      }
      i = end + 1;
    }
    String[] n = new String[names.size()];
    Type[] t = new Type[types.size()];
    names.copyInto(n);
    types.copyInto(t);
    String first = sql.toString().trim().split("\\s+")[0].toUpperCase();
    boolean query = first.equals("SELECT") || first.equals("WITH");
    String[] columnNames = new String[0];
    Type[] columnTypes = new Type[0];
    if (query && m_conn != null)
    {
      PreparedStatement stmt = m_conn.prepareStatement(sql.toString());
      try
      {
        ResultSetMetaData md = stmt.getMetaData();
        columnNames = new String[md.getColumnCount()];
        columnTypes = new Type[columnNames.length];
        for (int c = 0; c < columnNames.length; c++)
        {
          columnNames[c] = md.getColumnLabel(c + 1).toUpperCase();
          columnTypes[c] = builtin(columnType(md.getColumnType(c + 1)));
        }
      }
      finally
      {
        stmt.close();
      }
    }
    return new SqlStmtMethod(methodName, sql.toString(), n, t, query, columnNames, columnTypes);
  }

  /** The SQL type name of a java.sql.Types code, as the database describes a column. */
  private static String columnType(int jdbcType)
  {
    switch (jdbcType)
    {
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
        return "INTEGER";
      case Types.FLOAT: case Types.DOUBLE: case Types.REAL:
        return "FLOAT";
      case Types.NUMERIC: case Types.DECIMAL:
        return "NUMBER";
      case Types.DATE:
        return "DATE";
      case Types.TIMESTAMP: case Types.TIME:
        return "TIMESTAMP";
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
        return "RAW";
      case Types.BLOB:
        return "BLOB";
      case Types.CLOB: case Types.NCLOB:
        return "CLOB";
      case Types.BOOLEAN: case Types.BIT:
        return "BOOLEAN";
      default:
        return "VARCHAR2";
    }
  }
}
