/*
 * The 1-based indexes are turned into 0-based ones for java.lang.reflect.Array and
 * System.arraycopy on the single array held in m_array.
 */
package oracle.jpub.runtime;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

/**
 * Compile-only stand-in for the runtime class behind the _array field of generated collection
 * classes: it holds the elements in a Java array; indexes start at 1. Turning them into a database
 * value, or reading one, needs the Oracle driver, which is not here.
 */
public class MutableArray
{
  private int m_sqlType;
  private Object m_array;

  public MutableArray(int sqlType, Object array, ORADataFactory factory)
  {
    m_sqlType = sqlType;
    m_array = array;
  }

  public MutableArray(int sqlType, Object array, CustomDatumFactory factory)
  {
    this(sqlType, array, (ORADataFactory) null);
  }

  /**
   * This stub drops the ARRAY and starts with no elements, so length() is 0. The runtime class
   * reads its elements from the ARRAY.
   */
  public MutableArray(int sqlType, ARRAY array, ORADataFactory factory)
  {
    this(sqlType, (Object) null, factory);
  }

  public MutableArray(int sqlType, ARRAY array, CustomDatumFactory factory)
  {
    this(sqlType, (Object) null, (ORADataFactory) null);
  }

  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    throw new SQLException("no Oracle JDBC driver to make a " + sqlName + " value");
  }

  public int length() throws SQLException
  {
    return m_array == null ? 0 : Array.getLength(m_array);
  }

  public int sliceLength(long index, int count) throws SQLException
  {
    return (int) Math.max(0, Math.min(count, length() - index + 1));
  }

  public int getBaseType() throws SQLException
  {
    return m_sqlType;
  }

  public String getBaseTypeName() throws SQLException
  {
    throw new SQLException("the element type's name comes from the Oracle driver");
  }

  public Object getArray() throws SQLException
  {
    return m_array;
  }

  public Object getArray(long index, int count) throws SQLException
  {
    if (m_array == null)
      return null;
    Object slice = Array.newInstance(m_array.getClass().getComponentType(),
                                     sliceLength(index, count));
    System.arraycopy(m_array, (int) index - 1, slice, 0, Array.getLength(slice));
    return slice;
  }

  public Object[] getOracleArray() throws SQLException
  {
    return (Object[]) m_array;
  }

  public Object[] getOracleArray(long index, int count) throws SQLException
  {
    return (Object[]) getArray(index, count);
  }

  public Object[] getObjectArray() throws SQLException
  {
    return (Object[]) m_array;
  }

  public Object[] getObjectArray(long index, int count) throws SQLException
  {
    return (Object[]) getArray(index, count);
  }

  public Object[] getObjectArray(Object[] result) throws SQLException
  {
    return getObjectArray(1, result);
  }

  public Object[] getObjectArray(long index, Object[] result) throws SQLException
  {
    if (m_array != null)
      System.arraycopy(m_array, (int) index - 1, result, 0, result.length);
    return result;
  }

  public Object getObjectElement(long index) throws SQLException
  {
    return Array.get(m_array, (int) index - 1);
  }

  public Object getOracleElement(long index) throws SQLException
  {
    return getObjectElement(index);
  }

  public void setArray(Object array) throws SQLException
  {
    m_array = array;
  }

  public void setArray(Object array, long index) throws SQLException
  {
    System.arraycopy(array, 0, m_array, (int) index - 1, Array.getLength(array));
  }

  public void setOracleArray(Object[] array) throws SQLException
  {
    setArray(array);
  }

  public void setOracleArray(Object[] array, long index) throws SQLException
  {
    setArray(array, index);
  }

  public void setObjectArray(Object[] array) throws SQLException
  {
    setArray(array);
  }

  public void setObjectArray(Object[] array, long index) throws SQLException
  {
    setArray(array, index);
  }

  public void setObjectElement(Object value, long index) throws SQLException
  {
    Array.set(m_array, (int) index - 1, value);
  }

  public void setOracleElement(Object value, long index) throws SQLException
  {
    setObjectElement(value, index);
  }
}
