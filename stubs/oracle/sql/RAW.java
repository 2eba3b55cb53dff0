package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.RAW, which generated code uses.
 */
public class RAW extends Datum
{
  public RAW(byte[] bytes)
  {
    super(bytes);
  }

  public byte[] toJdbc()
  {
    return getBytes();
  }
}
