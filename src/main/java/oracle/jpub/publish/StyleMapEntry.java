package oracle.jpub.publish;

import java.util.Hashtable;

import oracle.jpub.sqlrefl.Type;

/**
 * What a style says of one Java type: the type it becomes, the suffix of the methods that take
 * or return it, and the conversion code under each StyleMap key. The code names the out and in
 * variables %out% and %in%, the two types %src% and %tgt%.
 */
public class StyleMapEntry
{
  private String m_targetType;
  private String m_targetSuffix = "";
  private Hashtable m_props = new Hashtable();

  StyleMapEntry(String javaType)
  {
    m_targetType = javaType;
  }

  void setTargetType(String targetType)
  {
    m_targetType = targetType;
  }

  void setTargetSuffix(String suffix)
  {
    m_targetSuffix = suffix;
  }

  void putProp(String key, String code)
  {
    m_props.put(key, code);
  }

  boolean hasProp(String key)
  {
    return m_props.get(key) != null;
  }

  /** The code of a key with its placeholders filled; each line gets the indent when one is given. */
  public String getProp(String javaType, String key, String outVar, String inVar, String indent,
                        String srcType, String targetType, boolean isConnScopeMethod)
  {
    String code = (String) m_props.get(key);
    if (code == null)
      return null;
    code = code.replace("%out%", String.valueOf(outVar)).replace("%in%", String.valueOf(inVar))
               .replace("%src%", String.valueOf(srcType))
               .replace("%tgt%", String.valueOf(targetType));
    if (indent != null)
      code = indent + code.replace("\n", "\n" + indent);
    return code + "\n";
  }

  public String getTargetSuffix()
  {
    return m_targetSuffix;
  }

  public String getTargetType(String javaType)
  {
    return m_targetType;
  }

  public String getTargetType(Type type)
  {
    return m_targetType;
  }
}
