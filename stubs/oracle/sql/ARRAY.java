package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.ARRAY, which generated code uses:
 * a collection value and its elements.
 */
public class ARRAY extends Datum
{
  private Object m_elements;

  public ARRAY(Object elements)
  {
    m_elements = elements;
  }

  public Object getArray() throws java.sql.SQLException
  {
    return m_elements;
  }
}
