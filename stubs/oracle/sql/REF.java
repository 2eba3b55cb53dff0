package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.REF, which generated code uses.
 */
public class REF extends Datum
{
}
