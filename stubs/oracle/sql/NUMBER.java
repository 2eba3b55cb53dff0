package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.NUMBER, which generated code uses.
 */
public class NUMBER extends Datum
{
  public NUMBER(byte[] bytes)
  {
    super(bytes);
  }
}
