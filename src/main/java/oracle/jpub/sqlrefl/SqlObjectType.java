/*
 * Describes an object type as a SqlType with the JDBC STRUCT typecode 2002. Fields, methods and
 * supertype can be set after construction, so SqlReflector registers the empty type before reading
 * them and recursive lookups find it.
 */
package oracle.jpub.sqlrefl;

/**
 * A SQL object type: its attributes in the dictionary's order, its methods and its supertype.
 */
public class SqlObjectType extends SqlType
{
  public static final int JDBC_STRUCT = 2002;

  private Field[] m_fields;
  /**
   * Starts empty rather than null, so a type whose methods are never set, such as a holder type,
   * still reports none.
   */
  private Method[] m_methods = new Method[0];
  private SqlObjectType m_supertype;

  public SqlObjectType(SqlName sqlName, Field[] fields, SqlReflector reflector)
  {
    super(sqlName, JDBC_STRUCT, reflector);
    m_fields = fields;
  }

  public Field[] getFields()
  {
    return m_fields;
  }

  public void setFields(Field[] fields)
  {
    m_fields = fields;
  }

  public Method[] getMethods()
  {
    return m_methods;
  }

  public void setMethods(Method[] methods)
  {
    m_methods = methods;
  }

  public SqlObjectType getSupertype()
  {
    return m_supertype;
  }

  public void setSupertype(SqlObjectType supertype)
  {
    m_supertype = supertype;
  }
}
