/*
 * Attribute indexes here are 0-based into m_values.
 */
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Compile-only stand-in for the runtime class behind the _struct field of generated object
 * classes: it holds the attribute values in memory. Turning them into a database value needs the
 * Oracle driver, which is not here.
 */
public class MutableStruct
{
  private Object[] m_values;
  private int[] m_sqlTypes;

  public MutableStruct(Object[] values, int[] sqlTypes)
  {
    m_values = values;
    m_sqlTypes = sqlTypes;
  }

  public MutableStruct(Object[] values, int[] sqlTypes, ORADataFactory[] factories)
  {
    this(values, sqlTypes);
  }

  public MutableStruct(Object[] values, int[] sqlTypes, CustomDatumFactory[] factories)
  {
    this(values, sqlTypes);
  }

  /**
   * This stub ignores the STRUCT, and every attribute starts null. The runtime class takes the
   * values from the STRUCT.
   */
  public MutableStruct(STRUCT struct, int[] sqlTypes, ORADataFactory[] factories)
  {
    this(new Object[sqlTypes.length], sqlTypes);
  }

  public MutableStruct(STRUCT struct, int[] sqlTypes, CustomDatumFactory[] factories)
  {
    this(new Object[sqlTypes.length], sqlTypes);
  }

  public Object getAttribute(int index) throws SQLException
  {
    return m_values[index];
  }

  public Object getOracleAttribute(int index) throws SQLException
  {
    return m_values[index];
  }

  public void setAttribute(int index, Object value) throws SQLException
  {
    m_values[index] = value;
  }

  public void setOracleAttribute(int index, Object value) throws SQLException
  {
    m_values[index] = value;
  }

  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    throw new SQLException("no Oracle JDBC driver to make a " + sqlName + " value");
  }

  public void readSQL(SQLInput stream) throws SQLException
  {
    for (int i = 0; i < m_values.length; i++)
      m_values[i] = stream.readObject();
  }

  public void writeSQL(SQLOutput stream) throws SQLException
  {
    for (int i = 0; i < m_values.length; i++)
    {
      if (m_values[i] instanceof SQLData)
        stream.writeObject((SQLData) m_values[i]);
      else
        stream.writeObject(m_values[i], JDBCType.valueOf(m_sqlTypes[i]));
    }
  }
}
