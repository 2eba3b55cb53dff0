package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.CLOB, which generated code uses.
 */
public class CLOB extends Datum
{
}
