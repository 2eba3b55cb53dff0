package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.BFILE, which generated code uses.
 */
public class BFILE extends Datum
{
}
