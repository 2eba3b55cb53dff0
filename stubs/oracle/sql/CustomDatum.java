package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.CustomDatum, the 8i form of ORAData, which generated code uses.
 */
public interface CustomDatum
{
  Datum toDatum(oracle.jdbc.OracleConnection c) throws java.sql.SQLException;
}
