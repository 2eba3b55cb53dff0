package oracle.jdbc.rowset;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.rowset.OracleSerialBlob: a serializable copy of a Blob, which generated code uses.
 */
public class OracleSerialBlob implements java.io.Serializable
{
  private byte[] m_bytes;

  public OracleSerialBlob(java.sql.Blob lob) throws java.sql.SQLException
  {
    m_bytes = lob.getBytes(1, (int) lob.length());
  }
}
