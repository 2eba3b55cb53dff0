package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.CustomDatumFactory, the 8i form of ORADataFactory, which generated code uses.
 */
public interface CustomDatumFactory
{
  CustomDatum create(Datum d, int sqlType) throws java.sql.SQLException;
}
