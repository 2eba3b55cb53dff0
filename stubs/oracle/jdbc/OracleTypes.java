package oracle.jdbc;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.OracleTypes: the type codes of the Oracle types, which generated code uses.
 */
public class OracleTypes
{
  public static final int STRUCT = 2002;
  public static final int ARRAY = 2003;
}
