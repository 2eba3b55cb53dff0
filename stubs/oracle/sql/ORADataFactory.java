package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.ORADataFactory, which generated code uses.
 */
public interface ORADataFactory
{
  ORAData create(Datum d, int sqlType) throws java.sql.SQLException;
}
