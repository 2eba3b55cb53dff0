package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.TIMESTAMPLTZ, which generated code uses.
 */
public class TIMESTAMPLTZ extends Datum
{
  public TIMESTAMPLTZ(byte[] bytes)
  {
    super(bytes);
  }
}
