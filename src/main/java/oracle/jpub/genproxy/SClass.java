package oracle.jpub.genproxy;

/**
 * The class a proxy is generated for, and the name of the Java client class declared for it.
 */
public class SClass
{
  private String m_name;
  private String m_declName;

  public SClass(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDeclName()
  {
    return m_declName;
  }

  public void setDeclName(String declName)
  {
    m_declName = declName;
  }
}
