package oracle.jpub.sqlrefl;

/**
 * An attribute of an object type: its name, type, length, precision and scale, and whether it is
 * a REF to its type.
 */
public class Field
{
  private String m_name;
  private Type m_type;
  private int m_length;
  private int m_precision;
  private int m_scale;
  private String m_typeMod;

  /** typeMod is "REF" for a REF attribute, null otherwise. */
  public Field(String name, Type type, int length, int precision, int scale, String typeMod,
               SqlReflector reflector)
  {
    m_name = name;
    m_type = type;
    m_length = length;
    m_precision = precision;
    m_scale = scale;
    m_typeMod = typeMod;
  }

  public String getName()
  {
    return m_name;
  }

  public Type getType()
  {
    return m_type;
  }

  public int getLength()
  {
    return m_length;
  }

  public int getPrecision()
  {
    return m_precision;
  }

  public int getScale()
  {
    return m_scale;
  }

  public boolean isRef()
  {
    return "REF".equals(m_typeMod);
  }
}
