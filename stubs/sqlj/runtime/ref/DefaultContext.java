package sqlj.runtime.ref;

import java.sql.Connection;

/**
 * Compile-only stand-in for the SQLJ runtime's DefaultContext, the connection context that
 * generated SQLJ code runs its statements on.
 */
public class DefaultContext
{
  private static DefaultContext s_default;
  private Connection m_conn;

  public DefaultContext(Connection conn)
  {
    m_conn = conn;
  }

  public static DefaultContext getDefaultContext()
  {
    return s_default;
  }

  public static void setDefaultContext(DefaultContext ctx)
  {
    s_default = ctx;
  }

  public Connection getConnection()
  {
    return m_conn;
  }
}
