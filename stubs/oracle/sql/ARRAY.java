package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.ARRAY, which generated code uses.
 */
public class ARRAY extends Datum
{
}
