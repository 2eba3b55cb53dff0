package oracle.jpub.sqlrefl;

/**
 * The SQL object type that holds the value of a defaulted parameter under -defaultargs=holder: a
 * null holder leaves the parameter out of the call, so that its default applies.
 */
public class DefaultArgsHolderType extends SqlObjectType
{
  private SqlType m_valueType;

  /** fieldType is the type of VALUE: the value's type, or the SQL type it travels as. */
  public DefaultArgsHolderType(SqlName sqlName, SqlType valueType, SqlType fieldType,
                               SqlReflector reflector)
  {
    super(sqlName, new Field[] { new Field("VALUE", fieldType, 0, 0, 0, null, reflector) },
          reflector);
    m_valueType = valueType;
  }

  public SqlType getValueType()
  {
    return m_valueType;
  }
}
