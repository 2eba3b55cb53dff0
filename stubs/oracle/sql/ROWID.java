package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.ROWID, which generated code uses.
 */
public class ROWID extends Datum
{
  public ROWID(byte[] bytes)
  {
    super(bytes);
  }

  public String stringValue()
  {
    return new String(getBytes());
  }
}
