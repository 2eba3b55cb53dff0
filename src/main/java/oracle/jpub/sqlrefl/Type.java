package oracle.jpub.sqlrefl;

/**
 * A type of the SQL side: a built-in SQL or PL/SQL type, an object or collection type, a PL/SQL
 * package. A type that JDBC cannot pass (a PL/SQL BOOLEAN) has a conversion: it travels as another
 * SQL type, converted by the functions the type map names.
 */
public abstract class Type
{
  protected int m_jdbcTypecode;

  protected Type(int jdbcTypecode)
  {
    m_jdbcTypecode = jdbcTypecode;
  }

  /** The java.sql.Types (or OracleTypes) code of the type. */
  public int getJdbcTypecode()
  {
    return m_jdbcTypecode;
  }

  public boolean hasConversion()
  {
    return getIntoConversionQualified() != null || getOutOfConversionQualified() != null;
  }

  /** The function that turns the travelling type into this one; null when there is none. */
  public String getIntoConversionQualified()
  {
    return null;
  }

  /** The function that turns this type into the travelling one; null when there is none. */
  public String getOutOfConversionQualified()
  {
    return null;
  }
}
