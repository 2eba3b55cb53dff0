package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;

/**
 * -filtertypes: SQL types turned on or off, for every mode or for one (in, out, inout, return).
 * A method is published when each of its parameter and result types is on in its mode; a type the
 * filter does not name takes the default (on, unless the filter starts with 0 or none).
 */
public class MethodTypeFilter implements MethodFilter
{
  private String[] m_types;
  private boolean[] m_ons;
  private int[] m_modes;
  private boolean m_default;

  public MethodTypeFilter(String[] types, boolean[] ons, int[] modes, Boolean dflt)
  {
    m_types = types;
    m_ons = ons;
    m_modes = modes;
    m_default = dflt == null || dflt.booleanValue();
  }

  private boolean accepts(Type type, int mode)
  {
    String name = ((SqlType) type).getSqlName().getSimpleName();
    boolean on = m_default;
    for (int i = 0; i < m_types.length; i++)
      if (m_types[i].equalsIgnoreCase(name) && (m_modes[i] == Method.ALL || m_modes[i] == mode))
        on = m_ons[i];
    return on;
  }

  public boolean acceptMethod(Method method)
  {
    Type[] types = method.getParamTypes();
    int[] modes = method.getParamModes();
    for (int i = method.isInstance() ? 1 : 0; i < types.length; i++)
      if (!accepts(types[i], modes[i] == 0 ? 1 : modes[i]))
        return false;
    return method.getReturnType() == null || accepts(method.getReturnType(), Method.RETURN);
  }
}
