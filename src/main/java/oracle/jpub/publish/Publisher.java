package oracle.jpub.publish;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlPackage;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;

/**
 * Collects what a run publishes (the types and packages the input declares, or all of the schema)
 * and publishes it. The publisher of the current run is the one that errors in generation are
 * reported through.
 */
public abstract class Publisher
{
  private static Publisher s_publisher;
  private static Vector s_filters = new Vector();

  protected Options m_options;
  protected SqlReflector m_reflector;
  protected AbstractMessages m_mesg;
  /** The SqlTypes (object and collection types, packages) to publish, in order. */
  protected Vector m_declared = new Vector();
  /** The SQL statements to publish: method names and statements, in pairs. */
  protected Vector m_statements = new Vector();
  protected String m_statementClass = "SQLStatements";
  protected Vector m_unOverwritten = new Vector();

  protected Publisher(Options options, SqlReflector reflector, AbstractMessages mesg)
  {
    m_options = options;
    m_reflector = reflector;
    m_mesg = mesg;
    s_publisher = this;
  }

  public static Publisher getPublisher()
  {
    return s_publisher;
  }

  public static void addMethodFilter(MethodFilter filter)
  {
    s_filters.addElement(filter);
  }

  public static void initStaticVariables()
  {
    s_filters = new Vector();
  }

  /** Whether every registered filter lets the method be published. */
  protected static boolean acceptMethod(Method method)
  {
    for (int i = 0; i < s_filters.size(); i++)
      if (!((MethodFilter) s_filters.elementAt(i)).acceptMethod(method))
        return false;
    return true;
  }

  public void handleException(Exception e)
  {
    m_mesg.handleException(e);
  }

  public SqlReflector getReflector()
  {
    return m_reflector;
  }

  /** Publishes what was collected; with write, the files are written. Returns their names. */
  public abstract String[] publish(boolean write);

  /** The user subclasses that were kept because their files already existed. */
  public String[] getUnOverwrittenFiles()
  {
    String[] files = new String[m_unOverwritten.size()];
    m_unOverwritten.copyInto(files);
    return files;
  }

  /** Every object and collection type of the user's schema. */
  public void addAllTypes()
  {
    Vector names = m_reflector.getAllTypeNames();
    for (int i = 0; i < names.size(); i++)
      addType("\"" + names.elementAt(i) + "\"", null, null, null, null, null, null);
  }

  /** Every PL/SQL package of the user's schema, and its top-level subprograms. */
  public void addAllPackages()
  {
    Vector names = m_reflector.getAllPackageNames();
    for (int i = 0; i < names.size(); i++)
      addType("\"" + names.elementAt(i) + "\"", null, null, null, null, null, null);
    if (m_reflector.hasToplevel())
      addType("TOPLEVEL", null, null, null, null, null, null);
  }

  /**
   * A declaration of the input: a SQL type or PL/SQL package and the Java names it is published
   * as. A name that is neither is reported.
   */
  public void addType(String name, String baseName, String baseInterface, String userName,
                      String userInterface, String[] translateFrom, String[] translateTo)
  {
    try
    {
      SqlType type = m_reflector.findType(name);
      if (!(type instanceof SqlObjectType) && !(type instanceof SqlCollectionType))
        type = m_reflector.findPackage(name);
      if (type == null)
      {
        String schema = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.'))
                                              : m_reflector.getUser();
        m_mesg.printError(JPubMessages.cannotDetermineType(name, name.substring(
            name.indexOf('.') + 1), schema));
        return;
      }
      type.getSqlName().setLangName(null, baseName, baseInterface, userName, userInterface, null,
                                    translateFrom, translateTo, true);
      if (!m_declared.contains(type))
        m_declared.addElement(type);
    }
    catch (SQLException e)
    {
      handleException(e);
    }
  }

  /** The class of the SQL statements that follow. */
  public void setStatementClass(String className)
  {
    m_statementClass = className;
  }

  public void addStatement(String methodName, String sql)
  {
    m_statements.addElement(methodName);
    m_statements.addElement(sql);
  }

  /** Whether a package is published: not with -methods=none, which is reported. */
  protected boolean acceptPackage(SqlPackage pkg)
  {
    if (m_options.publishMethods())
      return true;
    m_mesg.printError(((JPubMessages) m_mesg).methodsFalse(pkg.getSqlName().getSimpleName()));
    return false;
  }
}
