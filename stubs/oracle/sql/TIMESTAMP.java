package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.TIMESTAMP, which generated code uses.
 */
public class TIMESTAMP extends Datum
{
  public TIMESTAMP(byte[] bytes)
  {
    super(bytes);
  }
}
