package oracle.jpub.genproxy;

import java.sql.SQLException;

import oracle.jpub.sqlrefl.SqlReflector;

/**
 * A Java type that SQL carries as it is: primitives, their wrappers, String, BigDecimal, the
 * JDBC date, binary and LOB types.
 */
public class JSPBuiltin extends JSPClass
{
  /** Java types and the SQL types that carry them. */
  private static final String[] TYPES =
  {
    "int", "NUMBER", "java.lang.Integer", "NUMBER", "short", "NUMBER", "java.lang.Short", "NUMBER",
    "long", "NUMBER", "java.lang.Long", "NUMBER", "byte", "NUMBER", "java.lang.Byte", "NUMBER",
    "double", "NUMBER", "java.lang.Double", "NUMBER", "float", "NUMBER", "java.lang.Float", "NUMBER",
    "boolean", "NUMBER", "java.lang.Boolean", "NUMBER", "java.math.BigDecimal", "NUMBER",
    "java.lang.String", "VARCHAR2", "char", "VARCHAR2", "java.sql.Timestamp", "TIMESTAMP",
    "java.sql.Date", "DATE", "byte[]", "RAW", "java.sql.Blob", "BLOB", "java.sql.Clob", "CLOB",
  };

  private JSPBuiltin(String javaName, SqlReflector reflector, String sqlType) throws SQLException
  {
    super(javaName, reflector.findType(sqlType));
  }

  /** The built-in type of a Java type name; null for another type. */
  static JSPBuiltin forJavaType(String javaName, SqlReflector reflector) throws SQLException
  {
    for (int i = 0; i < TYPES.length; i += 2)
      if (TYPES[i].equals(javaName))
        return new JSPBuiltin(javaName, reflector, TYPES[i + 1]);
    return null;
  }

  boolean isBuiltin()
  {
    return true;
  }

  String getOSType()
  {
    return m_javaName;
  }

  /** The SQL value of a Java expression of this type, as a STRUCT or ARRAY holds it. */
  String toObject(String expr)
  {
    if (m_javaName.equals("boolean"))
      return "(" + expr + " ? 1 : 0)";
    if (m_javaName.equals("java.lang.Boolean"))
      return "(" + expr + " == null ? null : " + expr + ".booleanValue() ? 1 : 0)";
    return m_javaName.equals("char") ? "String.valueOf(" + expr + ")" : expr;
  }

  /** The Java value of this type of an Object a STRUCT or ARRAY holds. */
  String fromObject(String expr)
  {
    String n = "((Number) " + expr + ")";
    if (m_javaName.equals("boolean"))
      return "(" + n + ".intValue() != 0)";
    if (m_javaName.equals("char"))
      return "((String) " + expr + ").charAt(0)";
    if (m_javaName.indexOf('.') < 0 && !m_javaName.endsWith("[]"))
      return n + "." + m_javaName + "Value()";
    if (m_javaName.startsWith("java.lang.") && !m_javaName.equals("java.lang.String"))
    {
      String prim = m_javaName.equals("java.lang.Integer") ? "int"
                  : m_javaName.substring(10).toLowerCase();
      String value = m_javaName.equals("java.lang.Boolean") ? n + ".intValue() != 0"
                   : n + "." + prim + "Value()";
      return "(" + expr + " == null ? null : " + m_javaName + ".valueOf(" + value + "))";
    }
    return "(" + m_javaName + ") " + expr;
  }
}
