package oracle.jpub.publish;

import java.util.Hashtable;

import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Type;

/**
 * The style of a run: for each Java type it names, a StyleMapEntry. A lookup answers null for a
 * type the style does not name, or a key its entry does not have; with no -style, every lookup
 * answers null.
 */
public class StyleMap
{
  /** Converts an argument from the target type before the call. */
  public static final String IN = "IN";
  /** Converts an OUT argument, or the result, to the target type after the call. */
  public static final String OUT = "OUT";
  /** Converts the result to the target type. */
  public static final String RETURN = "RETURN";
  /** Runs after the call for an IN argument. */
  public static final String IN_AFTER_CALL = "IN_AFTER_CALL";
  public static final String INOUT_BEFORE_CALL = "INOUT_BEFORE_CALL";
  public static final String INOUT_AFTER_CALL = "INOUT_AFTER_CALL";
  public static final String OUT_BEFORE_CALL = "OUT_BEFORE_CALL";
  /** Converts a value into the type the JDBC layer stores. */
  public static final String INTO_JDBC_TYPE = "INTO_JDBC_TYPE";
  /** Converts a value the JDBC layer read into the Java type. */
  public static final String OUTOF_JDBC_TYPE = "OUTOF_JDBC_TYPE";
  /** The type cannot be passed in: the text says why. */
  public static final String IN_ERROR = "IN_ERROR";
  /** The type cannot be passed out: the text says why. */
  public static final String OUT_ERROR = "OUT_ERROR";

  private Hashtable m_entries = new Hashtable();
  private Map m_map;

  StyleMap(Map map)
  {
    m_map = map;
  }

  private static String key(String javaType)
  {
    return javaType.startsWith("java.lang.") ? javaType.substring(10) : javaType;
  }

  void put(String javaType, StyleMapEntry entry)
  {
    m_entries.put(key(javaType), entry);
  }

  public boolean hasEntries()
  {
    return !m_entries.isEmpty();
  }

  public StyleMapEntry getEntry(String javaType, String key)
  {
    StyleMapEntry entry = javaType == null ? null : (StyleMapEntry) m_entries.get(key(javaType));
    return entry != null && entry.hasProp(key) ? entry : null;
  }

  public StyleMapEntry getEntry(Type type, String key)
  {
    return m_map == null ? null : getEntry(m_map.writeTypeName(type), key);
  }

  public String findProp(String javaType, String key, String outVar, String inVar, String indent,
                         String srcType, String targetType, boolean isConnScopeMethod)
  {
    StyleMapEntry entry = getEntry(javaType, key);
    return entry == null ? null : entry.getProp(javaType, key, outVar, inVar, indent, srcType,
                                                targetType, isConnScopeMethod);
  }

  public String findProp(Type type, String key, String outVar, String inVar, String indent,
                         String srcType, String targetType, boolean isConnScopeMethod)
  {
    return m_map == null ? null : findProp(m_map.writeTypeName(type), key, outVar, inVar, indent,
                                           srcType, targetType, isConnScopeMethod);
  }
}
