/*
 * Describes a SQL collection type as a SqlType with the JDBC ARRAY typecode 2003, its element
 * type, and whether it is a VARRAY.
 */
package oracle.jpub.sqlrefl;

/**
 * A VARRAY or nested TABLE type and its element type.
 */
public class SqlCollectionType extends SqlType
{
  public static final int JDBC_ARRAY = 2003;

  private SqlType m_elementType;
  private boolean m_varray;

  public SqlCollectionType(SqlName sqlName, SqlType elementType, SqlReflector reflector)
  {
    super(sqlName, JDBC_ARRAY, reflector);
    m_elementType = elementType;
  }

  public Type getComponentType()
  {
    return m_elementType;
  }

  public boolean isVarray()
  {
    return m_varray;
  }

  /**
   * SqlReflector sets this after construction from the collection kind, so isVarray stays false
   * until it is called.
   */
  void setVarray(boolean varray)
  {
    m_varray = varray;
  }
}
