package oracle.jpub.sqlrefl;

/**
 * A SQL type with its name. Built-in types are made by the reflector; a PL/SQL type that JDBC
 * cannot pass gets the conversion functions of its type map entry.
 */
public class SqlType extends Type
{
  protected SqlName m_sqlName;
  private String m_intoConversion;
  private String m_outOfConversion;

  public SqlType(SqlName sqlName, int jdbcTypecode, SqlReflector reflector)
  {
    super(jdbcTypecode);
    m_sqlName = sqlName;
  }

  public SqlName getSqlName()
  {
    return m_sqlName;
  }

  /** Travels as targetType, converted into this type by into and out of it by outOf. */
  void setConversion(String targetType, int targetTypecode, String into, String outOf)
  {
    m_sqlName.setTargetTypeName(targetType);
    m_jdbcTypecode = targetTypecode;
    m_intoConversion = into;
    m_outOfConversion = outOf;
  }

  public String getIntoConversionQualified()
  {
    return m_intoConversion;
  }

  public String getOutOfConversionQualified()
  {
    return m_outOfConversion;
  }

  /** A type of the database itself, such as NUMBER, rather than one a user declared. */
  public boolean isPredefined()
  {
    return m_sqlName.isPredefined();
  }

  /** The name as PL/SQL declarations write it. */
  public String toString()
  {
    return m_sqlName.getTypeName();
  }
}
