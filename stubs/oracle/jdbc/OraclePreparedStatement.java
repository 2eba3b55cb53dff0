package oracle.jdbc;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.OraclePreparedStatement: binds the Oracle types, which generated code uses.
 */
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;

public interface OraclePreparedStatement extends java.sql.PreparedStatement
{
  void setORAData(int index, ORAData value) throws java.sql.SQLException;

  void setCustomDatum(int index, CustomDatum value) throws java.sql.SQLException;

  void setOracleObject(int index, Datum value) throws java.sql.SQLException;
}
