package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.Datum: a SQL value held in its bytes, which generated code uses.
 */
public abstract class Datum
{
  private byte[] m_bytes;

  protected Datum()
  {
  }

  protected Datum(byte[] bytes)
  {
    m_bytes = bytes;
  }

  public byte[] getBytes()
  {
    return m_bytes;
  }
}
