package oracle.jdbc;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.OracleConnection, which generated code uses.
 */
public interface OracleConnection extends java.sql.Connection
{
}
