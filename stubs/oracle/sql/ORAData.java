package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.ORAData, which generated code uses.
 */
public interface ORAData
{
  Datum toDatum(java.sql.Connection c) throws java.sql.SQLException;
}
