package oracle.sql;

import java.sql.Connection;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.STRUCT, which generated code
 * uses: an object value, its attributes and the connection it came from.
 */
public class STRUCT extends Datum implements java.sql.Struct
{
  private String m_typeName;
  private Object[] m_attributes;
  private Connection m_conn;

  public STRUCT(String typeName, Object[] attributes, Connection conn)
  {
    m_typeName = typeName;
    m_attributes = attributes;
    m_conn = conn;
  }

  public Connection getJavaSqlConnection() throws java.sql.SQLException
  {
    return m_conn;
  }

  public String getSQLTypeName()
  {
    return m_typeName;
  }

  public Object[] getAttributes()
  {
    return m_attributes;
  }

  public Object[] getAttributes(java.util.Map<String, Class<?>> map)
  {
    return m_attributes;
  }
}
