package oracle.jpub.sqlrefl;

/**
 * A PL/SQL package, or the top-level subprograms of a schema (the package with no name), and its
 * subprograms.
 */
public class SqlPackage extends SqlType
{
  private Method[] m_methods;

  public SqlPackage(SqlName sqlName, Method[] methods, SqlReflector reflector)
  {
    super(sqlName, 0, reflector);
    m_methods = methods;
  }

  public Method[] getMethods()
  {
    return m_methods;
  }
}
