/*
 * Holds a method's name, parameter type names and return type name, and turns the name and
 * parameter types into a lookup array that is cached after the first request.
 */
package oracle.jpub.javarefl;

public class SimpleJavaMethod
{
  protected String m_name;
  protected String[] m_paramTypeNames;
  protected String m_returnTypeName;
  /**
   * Built once by getSignatures; later setName or setParamTypes calls leave an already built array
   * unchanged.
   */
  private String[] m_signatures;

  protected SimpleJavaMethod()
  {
  }

  public SimpleJavaMethod(String name, String[] paramTypeNames,
                          String returnTypeName)
  {
    m_name = name;
    m_paramTypeNames = paramTypeNames;
    m_returnTypeName = returnTypeName;
  }

  public String getName()
  {
    return m_name;
  }

  public String[] getParamTypeNames()
  {
    return m_paramTypeNames;
  }

  public String getReturnTypeName()
  {
    return m_returnTypeName;
  }

  /**
   * Transforms a JavaMethod into an array of Strings in this order:
   * 1) Method name
   * 2) Parameter Types
   * The result is cached.
   */
  public String[] getSignatures()
  {
    // Example: name "foo" with parameters {"int", "long"} gives {"foo", "int", "long"};
    // m_paramTypeNames must be non-null.
    if (m_signatures != null) return m_signatures;
    m_signatures = new String[m_paramTypeNames.length + 1];
    for (int i = 0; i < m_paramTypeNames.length; i++)
    m_signatures[i + 1] = m_paramTypeNames[i];
    m_signatures[0] = m_name;
    return m_signatures;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public void setParamTypes(String[] paramTypes)
  {
    m_paramTypeNames = paramTypes;
  }

  public void setReturnTypeName(String name)
  {
    m_returnTypeName = name;
  }
}
