package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/**
 * -filtermodes: parameter modes (in, out, inout, return) turned on or off. A method is published
 * when every mode it uses is on; a mode the filter does not name takes the default (on, unless
 * the filter starts with 0 or none).
 */
public class MethodModeFilter implements MethodFilter
{
  private static final String[] MODES = { "in", "in", "out", "inout", "return" };

  private String[] m_modes;
  private boolean[] m_ons;
  private boolean m_default;

  public MethodModeFilter(String[] modes, boolean[] ons, Boolean dflt)
  {
    m_modes = modes;
    m_ons = ons;
    m_default = dflt == null || dflt.booleanValue();
  }

  private boolean accepts(String mode)
  {
    boolean on = m_default;
    for (int i = 0; i < m_modes.length; i++)
      if (m_modes[i].equalsIgnoreCase(mode))
        on = m_ons[i];
    return on;
  }

  public boolean acceptMethod(Method method)
  {
    int[] modes = method.getParamModes();
    for (int i = method.isInstance() ? 1 : 0; i < modes.length; i++)
      if (!accepts(MODES[modes[i]]))
        return false;
    return method.getReturnType() == null || accepts(MODES[Method.RETURN]);
  }
}
