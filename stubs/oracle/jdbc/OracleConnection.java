package oracle.jdbc;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.OracleConnection, which
 * generated code uses to make collection values.
 */
public interface OracleConnection extends java.sql.Connection
{
  oracle.sql.ARRAY createARRAY(String typeName, Object elements) throws java.sql.SQLException;
}
