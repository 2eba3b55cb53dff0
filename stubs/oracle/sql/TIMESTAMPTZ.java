package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.TIMESTAMPTZ, which generated code uses.
 */
public class TIMESTAMPTZ extends Datum
{
  public TIMESTAMPTZ(byte[] bytes)
  {
    super(bytes);
  }
}
