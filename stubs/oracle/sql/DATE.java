package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.DATE, which generated code uses.
 */
public class DATE extends Datum
{
  public DATE(byte[] bytes)
  {
    super(bytes);
  }
}
