package oracle.jpub.sqlrefl;

import java.util.Hashtable;

import oracle.jpub.Options;

/**
 * How SQL types map to Java types under the mapping options, and how SQL member names become Java
 * names. The typecode of a Java type is what the accessors branch on: 2 double, 3 float, 4 int,
 * 5 short, 7 to 21 the oracle.sql types, 22 a generated class, the others Java object types.
 */
public abstract class Map
{
  // the mapping bits of getMapping()
  public static final int BUILTIN_JDBC = 1;
  public static final int LOB_JDBC = 4;
  public static final int USER_JDBC = 16;

  public static final int TC_DOUBLE = 2;
  public static final int TC_FLOAT = 3;
  public static final int TC_INT = 4;
  public static final int TC_SHORT = 5;
  public static final int TC_USER = 22;

  // the kinds of the built-in SQL types
  private static final int INT = 0, SHORT = 1, DOUBLE = 2, FLOAT = 3, DECIMAL = 4, CHAR = 5,
      DATE = 6, TIMESTAMP = 7, TSTZ = 8, TSLTZ = 9, RAW = 10, ROWID = 11, BLOB = 12, CLOB = 13,
      BFILE = 14, BOOLEAN = 15, CURSOR = 16, OPAQUE = 17, REF = 18;

  /** The built-in SQL and PL/SQL type names, by kind. */
  private static final String[][] SQL_NAMES =
  {
    { "INTEGER", "INT", "PLS_INTEGER", "BINARY_INTEGER", "NATURAL", "NATURALN", "POSITIVE",
      "POSITIVEN", "SIGNTYPE" },
    { "SMALLINT" },
    { "FLOAT", "DOUBLE PRECISION", "BINARY_DOUBLE" },
    { "REAL", "BINARY_FLOAT" },
    { "NUMBER", "DECIMAL", "NUMERIC", "DEC" },
    { "VARCHAR2", "VARCHAR", "CHAR", "NCHAR", "NVARCHAR2", "LONG", "STRING", "CHARACTER" },
    { "DATE" },
    { "TIMESTAMP" },
    { "TIMESTAMP WITH TIME ZONE" },
    { "TIMESTAMP WITH LOCAL TIME ZONE" },
    { "RAW", "LONG RAW" },
    { "ROWID", "UROWID" },
    { "BLOB" },
    { "CLOB", "NCLOB" },
    { "BFILE" },
    { "BOOLEAN", "PL/SQL BOOLEAN" },
    { "REF CURSOR" },
    { "SYS.XMLTYPE", "XMLTYPE", "SYS.ANYDATA", "ANYDATA" },
    { "REF" },
  };

  /** The JDBC typecode of each kind. */
  private static final int[] JDBC_TYPECODES =
  {
    2, 2, 2, 2, 2, 12, 91, 93, -101, -102, -3, -8, 2004, 2005, -13, 16, -10, 2007, 2006
  };

  /**
   * The Java type and typecode of each kind: under the JDBC mapping, then the other one. The
   * numeric kinds have four: -numbertypes=jdbc, objectjdbc, bigdecimal, oracle.
   */
  private static final Object[][] JAVA_TYPES =
  {
    { "int", 4, "java.lang.Integer", 25, "java.math.BigDecimal", 24, "oracle.sql.NUMBER", 7 },
    { "short", 5, "java.lang.Short", 28, "java.math.BigDecimal", 24, "oracle.sql.NUMBER", 7 },
    { "double", 2, "java.lang.Double", 26, "java.math.BigDecimal", 24, "oracle.sql.NUMBER", 7 },
    { "float", 3, "java.lang.Float", 27, "java.math.BigDecimal", 24, "oracle.sql.NUMBER", 7 },
    { "java.math.BigDecimal", 24, "java.math.BigDecimal", 24, "java.math.BigDecimal", 24,
      "oracle.sql.NUMBER", 7 },
    { "String", 23, "oracle.sql.CHAR", 8 },
    { "java.sql.Timestamp", 29, "oracle.sql.DATE", 9 },
    { "java.sql.Timestamp", 29, "oracle.sql.TIMESTAMP", 11 },
    { "java.sql.Timestamp", 29, "oracle.sql.TIMESTAMPTZ", 12 },
    { "java.sql.Timestamp", 29, "oracle.sql.TIMESTAMPLTZ", 13 },
    { "byte[]", 30, "oracle.sql.RAW", 10 },
    { "oracle.sql.ROWID", 14, "oracle.sql.ROWID", 14 },
    { "java.sql.Blob", 31, "oracle.sql.BLOB", 15 },
    { "java.sql.Clob", 32, "oracle.sql.CLOB", 16 },
    { "oracle.sql.BFILE", 17, "oracle.sql.BFILE", 17 },
    { "boolean", 33, "boolean", 33 },
    { "java.sql.ResultSet", 34, "java.sql.ResultSet", 34 },
    { "oracle.sql.OPAQUE", 21, "oracle.sql.OPAQUE", 21 },
    { "oracle.sql.REF", 20, "oracle.sql.REF", 20 },
  };

  private static final String[] KEYWORDS =
  {
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
    "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
    "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface",
    "long", "native", "new", "package", "private", "protected", "public", "return", "short",
    "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
    "transient", "try", "void", "volatile", "while", "true", "false", "null",
  };

  protected Options m_options;
  private Hashtable m_memberNames = new Hashtable();

  protected Map(Options options, SqlReflector reflector)
  {
    m_options = options != null || reflector == null ? options : reflector.getOptions();
  }

  /** The Java type of a SQL type, as generated code writes it; null when none maps to it. */
  public abstract String writeTypeName(Type type);

  /** The mapping bits of the options: BUILTIN_JDBC, LOB_JDBC, USER_JDBC. */
  public int getMapping()
  {
    return m_options.getMapping();
  }

  /** The kind of a built-in SQL type name; -1 for another name. */
  static int kind(String sqlName)
  {
    String name = sqlName.toUpperCase();
    if (name.startsWith("TIMESTAMP") && name.indexOf('(') > 0)
      name = name.substring(0, name.indexOf('(')) + name.substring(name.indexOf(')') + 1);
    for (int k = 0; k < SQL_NAMES.length; k++)
      for (int i = 0; i < SQL_NAMES[k].length; i++)
        if (SQL_NAMES[k][i].equals(name))
          return k;
    return -1;
  }

  static boolean isBuiltin(String sqlName)
  {
    return kind(sqlName) >= 0;
  }

  static int jdbcTypecode(String sqlName)
  {
    return JDBC_TYPECODES[kind(sqlName)];
  }

  /** The column of JAVA_TYPES that the options choose for a kind. */
  private int column(int kind)
  {
    if (kind <= DECIMAL)
      return 2 * m_options.getNumberTypes();
    boolean jdbc = kind == BLOB || kind == CLOB ? (getMapping() & LOB_JDBC) != 0
                                                : (getMapping() & BUILTIN_JDBC) != 0;
    return jdbc ? 0 : 2;
  }

  /** The Java type of a built-in SQL type under the options; null for another type. */
  protected String builtinJavaType(SqlType type)
  {
    int kind = kind(type.getSqlName().getSimpleName());
    return kind < 0 ? null : (String) JAVA_TYPES[kind][column(kind)];
  }

  /** The typecode of the Java type a SQL type maps to; 0 when none does. */
  public int getTypecode(Type type)
  {
    if (!(type instanceof SqlType))
      return 0;
    SqlType sqlType = (SqlType) type;
    if (sqlType instanceof SqlObjectType || sqlType instanceof SqlCollectionType)
      return TC_USER;
    int kind = kind(sqlType.getSqlName().getSimpleName());
    return kind < 0 ? 0 : ((Integer) JAVA_TYPES[kind][column(kind) + 1]).intValue();
  }

  /**
   * The Java name of a member (an attribute or a parameter): the one TRANSLATE gives it, or the
   * one -case makes, with "_" added to a Java keyword.
   */
  public String getMemberName(String sqlMember, Name typeName)
  {
    String javaName = typeName instanceof SqlName ? ((SqlName) typeName).getTranslation(sqlMember)
                                                  : null;
    if (javaName == null)
    {
      javaName = SqlName.javaName(sqlMember, m_options.getCase(), false);
      for (int i = 0; i < KEYWORDS.length; i++)
        if (KEYWORDS[i].equals(javaName))
          javaName += "_";
    }
    m_memberNames.put(sqlMember, javaName);
    return javaName;
  }

  /** The member's Java name as the suffix of its getter and setter: getX, setX. */
  public String getMemberNameAsSuffix(String sqlMember)
  {
    String javaName = (String) m_memberNames.get(sqlMember);
    if (javaName == null)
      javaName = SqlName.javaName(sqlMember, m_options.getCase(), false);
    if (!m_options.getCase().equals("mixed"))
      return javaName;
    return Character.toUpperCase(javaName.charAt(0)) + javaName.substring(1);
  }
}
