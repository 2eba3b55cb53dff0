package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.OPAQUE, which generated code uses.
 */
public class OPAQUE extends Datum
{
}
