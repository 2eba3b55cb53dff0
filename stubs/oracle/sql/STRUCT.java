package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.STRUCT: an object value and the connection it came from, which generated code uses.
 */
public class STRUCT extends Datum
{
  private java.sql.Connection m_conn;

  public STRUCT(java.sql.Connection conn)
  {
    m_conn = conn;
  }

  public java.sql.Connection getJavaSqlConnection() throws java.sql.SQLException
  {
    return m_conn;
  }
}
