package oracle.jpub.sqlrefl;

import java.util.Hashtable;

import oracle.jpub.Options;
import oracle.jpub.publish.StyleMapFactory;

/**
 * The name of a SQL type or PL/SQL package: its schema and simple name, the SQL type it travels
 * as, and the Java classes it is published as. A declaration of the input ("SQL name GENERATE
 * Base AS User TRANSLATE member AS javaName") sets the Java names; otherwise -case makes them from
 * the SQL name.
 */
public class SqlName implements Name
{
  /** The longest SQL identifier. */
  public static final int MAX_SQL_ID = 30;

  private String m_schema;
  private String m_name;
  private boolean m_predefined;
  private String m_targetTypeName;
  private SqlReflector m_reflector;

  private String m_basePackage;
  private String m_baseName;
  private String m_baseInterface;
  private String m_userName;
  private String m_userInterface;
  private Hashtable m_translate = new Hashtable();
  private boolean m_declared;

  /**
   * A name given as "schema.name" is split when no schema is given, at the first dot outside
   * double quotes; a name in double quotes keeps its case, any other is upper-cased. A user type
   * with no schema belongs to the user's schema.
   */
  public SqlName(String schema, String name, boolean predefined, SqlReflector reflector)
  {
    m_reflector = reflector;
    m_predefined = predefined;
    int dot = name.startsWith("\"") ? name.indexOf("\".") + 1 : name.indexOf('.');
    if (schema == null && !predefined && dot > 0)
    {
      schema = name.substring(0, dot);
      name = name.substring(dot + 1);
    }
    m_name = sqlCase(name);
    m_schema = schema != null ? sqlCase(schema)
             : predefined || reflector == null || reflector.getUser().length() == 0 ? null
             : reflector.getUser();
  }

  private static String sqlCase(String name)
  {
    if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
      return name.substring(1, name.length() - 1);
    return name.toUpperCase();
  }

  /**
   * Makes a SQL identifier of the first of names: letters and digits upper-cased, other characters
   * turned into "_", cut at MAX_SQL_ID characters (truncated[0] tells), and put in pkg when one is
   * given. position, when given, receives the name before the package was added.
   */
  public static String determineSqlName(String pkg, String[] names, String[] position,
                                        boolean[] truncated, SqlReflector reflector)
  {
    StringBuffer id = new StringBuffer();
    String name = names[0];
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      id.append(Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : '_');
    }
    if (id.length() > MAX_SQL_ID)
    {
      id.setLength(MAX_SQL_ID);
      truncated[0] = true;
    }
    if (position != null)
      position[0] = id.toString();
    return pkg == null ? id.toString() : pkg + "." + id;
  }

  /**
   * A Java name made from a SQL name by -case: mixed turns FIRST_NAME into FirstName (or firstName
   * when capitalize is false), same keeps it, lower and upper change its case. Characters Java
   * does not take become "_".
   */
  public static String javaName(String sqlName, String kase, boolean capitalize)
  {
    StringBuffer name = new StringBuffer();
    boolean mixed = kase.equals("mixed");
    boolean upperNext = capitalize;
    for (int i = 0; i < sqlName.length(); i++)
    {
      char c = sqlName.charAt(i);
      if (!Character.isJavaIdentifierPart(c) || c == '$')
        c = '_';
      if (mixed && c == '_' && name.length() > 0)
      {
        upperNext = true;
        continue;
      }
      if (mixed)
        c = upperNext ? Character.toUpperCase(c) : Character.toLowerCase(c);
      else if (kase.equals("lower"))
        c = Character.toLowerCase(c);
      else if (kase.equals("upper"))
        c = Character.toUpperCase(c);
      upperNext = false;
      name.append(c);
    }
    if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
      name.insert(0, '_');
    return name.toString();
  }

  public boolean isPredefined()
  {
    return m_predefined;
  }

  public String getSchemaName()
  {
    return m_schema;
  }

  public String getSimpleName()
  {
    return m_name;
  }

  /**
   * The name as the database knows it: schema.name, name for a built-in type, or the schema alone
   * for its top-level subprograms.
   */
  public String getTypeName()
  {
    return getFullTypeName(true);
  }

  public String getFullTypeName(boolean schemaNames)
  {
    if (!schemaNames || m_schema == null || m_schema.length() == 0)
      return getQuotedSimpleName();
    return quote(m_schema) + (m_name.length() == 0 ? "" : "." + getQuotedSimpleName());
  }

  /** The SQL type values of this type travel as: INTEGER for a BOOLEAN; else the type itself. */
  public String getTargetTypeName()
  {
    if (m_targetTypeName != null)
      return m_targetTypeName;
    Options options = m_reflector == null ? null : m_reflector.getOptions();
    return getFullTypeName(options == null || !options.getOmitSchemaNames());
  }

  void setTargetTypeName(String targetTypeName)
  {
    m_targetTypeName = targetTypeName;
  }

  /** The simple name, in double quotes when it is not a plain upper-case identifier. */
  public String getQuotedSimpleName()
  {
    return m_predefined ? m_name : quote(m_name);
  }

  private static String quote(String id)
  {
    for (int i = 0; i < id.length(); i++)
    {
      char c = id.charAt(i);
      if (!(Character.isUpperCase(c) || Character.isDigit(c) || c == '_' || c == '$' || c == '#')
          || (i == 0 && !Character.isLetter(c)))
        return "\"" + id + "\"";
    }
    return id;
  }

  /**
   * Sets the Java names of the type, as a declaration of the input gives them. A null leaves the
   * name -case makes. translateFrom and translateTo pair member names with Java names; declared
   * tells that the input named the type, rather than the program finding it in use.
   */
  public void setLangName(String basePackage, String baseName, String baseInterface,
                          String userName, String userInterface, String userPackage,
                          String[] translateFrom, String[] translateTo, boolean declared)
  {
    if (baseName == null && userName != null)
    {
      baseName = userName;
      userName = null;
    }
    if (baseName != null)
      m_baseName = baseName;
    m_basePackage = basePackage != null ? basePackage : userPackage;
    m_baseInterface = baseInterface;
    m_userName = userName;
    m_userInterface = userInterface;
    for (int i = 0; translateFrom != null && i < translateFrom.length; i++)
      m_translate.put(translateFrom[i].toUpperCase(), translateTo[i]);
    m_declared = m_declared || declared;
  }

  /** Whether the input declared the type. */
  public boolean isDeclared()
  {
    return m_declared;
  }

  private String kase()
  {
    Options options = m_reflector == null ? null : m_reflector.getOptions();
    return options == null ? "mixed" : options.getCase();
  }

  /** The package of the generated classes: the one a qualified name gives, or -package. */
  public String getJavaPackage()
  {
    String name = m_userName != null ? m_userName : m_baseName;
    if (name != null && name.indexOf('.') > 0)
      return name.substring(0, name.lastIndexOf('.'));
    if (m_basePackage != null)
      return m_basePackage;
    Options options = m_reflector == null ? null : m_reflector.getOptions();
    return options == null ? null : options.getPackage();
  }

  private static String simple(String name)
  {
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** The class that holds the generated code. */
  public String getBaseClassName()
  {
    if (m_baseName != null)
      return simple(m_baseName);
    return m_name.length() == 0 ? "Toplevel" : javaName(m_name, kase(), true);
  }

  /** The user subclass that GENERATE ... AS names; null when there is none. */
  public String getUserClassName()
  {
    return m_userName == null ? null : simple(m_userName);
  }

  /** The class other generated code refers to: the user subclass when there is one. */
  public String getUseClassName()
  {
    return m_userName != null ? getUserClassName() : getBaseClassName();
  }

  /** The class with its package, as another package writes it. */
  public String getQualifiedUseClassName()
  {
    String pkg = getJavaPackage();
    return pkg == null || pkg.length() == 0 ? getUseClassName() : pkg + "." + getUseClassName();
  }

  public String getBaseInterface()
  {
    return m_baseInterface;
  }

  public String getUserInterface()
  {
    return m_userInterface;
  }

  /** The Java name TRANSLATE gives a member; null when none does. */
  public String getTranslation(String member)
  {
    return (String) m_translate.get(member.toUpperCase());
  }

  public String renameJavaMethodPrefix()
  {
    return m_userName != null && StyleMapFactory.getSubclassStyleMap().hasEntries() ? "_" : "";
  }

  public String toString()
  {
    return getTypeName();
  }
}
