package oracle.jdbc;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.jdbc.OracleCallableStatement: reads the Oracle types, which generated code uses.
 */
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public interface OracleCallableStatement extends java.sql.CallableStatement, OraclePreparedStatement
{
  ORAData getORAData(int index, ORADataFactory factory) throws java.sql.SQLException;

  CustomDatum getCustomDatum(int index, CustomDatumFactory factory) throws java.sql.SQLException;

  Datum getOracleObject(int index) throws java.sql.SQLException;
}
