package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.BLOB, which generated code uses.
 */
public class BLOB extends Datum
{
}
