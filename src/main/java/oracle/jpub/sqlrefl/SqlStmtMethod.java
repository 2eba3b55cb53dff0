package oracle.jpub.sqlrefl;

/**
 * A SQL statement published as a method: the statement with its parameters turned into "?", and,
 * for a query, the names and types of its columns.
 */
public class SqlStmtMethod extends Method
{
  private String m_sql;
  private boolean m_query;
  private String[] m_columnNames;
  private Type[] m_columnTypes;

  public SqlStmtMethod(String name, String sql, String[] paramNames, Type[] paramTypes,
                       boolean query, String[] columnNames, Type[] columnTypes)
  {
    super(name, 0, paramNames, paramTypes, new int[paramNames.length],
          new boolean[paramNames.length], null);
    for (int i = 0; i < m_paramModes.length; i++)
      m_paramModes[i] = 1;
    m_sql = sql;
    m_query = query;
    m_columnNames = columnNames;
    m_columnTypes = columnTypes;
  }

  public String getSql()
  {
    return m_sql;
  }

  public boolean isQuery()
  {
    return m_query;
  }

  public String[] getColumnNames()
  {
    return m_columnNames;
  }

  public Type[] getColumnTypes()
  {
    return m_columnTypes;
  }
}
