package oracle.jpub.sqlrefl;

/**
 * A method of an object type or a subprogram of a PL/SQL package: its parameters with their
 * types, modes (1 IN, 2 OUT, 3 IN OUT) and defaults, and its result (null for a procedure). A
 * member method's first parameter is SELF.
 */
public class Method
{
  /** The mode filter value that matches every mode. */
  public static final int ALL = -1;
  /** The mode filter value of a function's result. */
  public static final int RETURN = 4;

  protected String m_name;
  protected int m_overload;
  protected String[] m_paramNames;
  protected Type[] m_paramTypes;
  protected int[] m_paramModes;
  protected boolean[] m_paramDefaults;
  protected Type m_returnType;

  public Method(String name, int overload, String[] paramNames, Type[] paramTypes,
                int[] paramModes, boolean[] paramDefaults, Type returnType)
  {
    m_name = name;
    m_overload = overload;
    m_paramNames = paramNames;
    m_paramTypes = paramTypes;
    m_paramModes = paramModes;
    m_paramDefaults = paramDefaults;
    m_returnType = returnType;
  }

  public String getName()
  {
    return m_name;
  }

  /** Tells overloads of one name apart; 0 when the name is not overloaded. */
  public int getOverload()
  {
    return m_overload;
  }

  public String[] getParamNames()
  {
    return m_paramNames;
  }

  public Type[] getParamTypes()
  {
    return m_paramTypes;
  }

  public int[] getParamModes()
  {
    return m_paramModes;
  }

  public boolean[] getParamDefaults()
  {
    return m_paramDefaults;
  }

  public Type getReturnType()
  {
    return m_returnType;
  }

  public boolean hasDefault()
  {
    for (int i = 0; i < m_paramDefaults.length; i++)
      if (m_paramDefaults[i])
        return true;
    return false;
  }

  /** Whether the first parameter is SELF, so that the method is called on an object. */
  public boolean isInstance()
  {
    return m_paramNames.length > 0 && m_paramNames[0].equals("SELF");
  }

  /** The same method with other parameter types, as -defaultargs=holder needs it. */
  public Method withParamTypes(Type[] paramTypes)
  {
    return new Method(m_name, m_overload, m_paramNames, paramTypes, m_paramModes,
                      m_paramDefaults, m_returnType);
  }

  /** The same method with only its first count parameters. */
  public Method withParams(int count)
  {
    String[] names = new String[count];
    Type[] types = new Type[count];
    int[] modes = new int[count];
    boolean[] defaults = new boolean[count];
    System.arraycopy(m_paramNames, 0, names, 0, count);
    System.arraycopy(m_paramTypes, 0, types, 0, count);
    System.arraycopy(m_paramModes, 0, modes, 0, count);
    System.arraycopy(m_paramDefaults, 0, defaults, 0, count);
    return new Method(m_name, m_overload, names, types, modes, defaults, m_returnType);
  }
}
