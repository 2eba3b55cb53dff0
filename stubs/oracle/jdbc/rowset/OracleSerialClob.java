package oracle.jdbc.rowset;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.rowset.OracleSerialClob: a serializable copy of a Clob, which generated code uses.
 */
public class OracleSerialClob implements java.io.Serializable
{
  private byte[] m_bytes;

  public OracleSerialClob(java.sql.Clob lob) throws java.sql.SQLException
  {
    m_bytes = lob.getSubString(1, (int) lob.length()).getBytes();
  }
}
