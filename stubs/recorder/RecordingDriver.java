/*
 * Takes PL/SQL DDL into RECORDED_DDL instead of running it, so H2 never holds the packages, types
 * or routines it names, and a recorded execute answers false and executeUpdate 0. Only statements
 * from createStatement are wrapped, and only their one-String execute calls. Statements from
 * prepareStatement or prepareCall, batches, and execute with more arguments reach H2 unchanged.
 */
package recorder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the database's PL/SQL engine, which H2 does not have: a JDBC driver for H2 URLs
 * (give it with -driver=recorder.RecordingDriver) whose statements take the DDL that creates or
 * drops PL/SQL packages, SQL types, procedures, functions and Java classes without running it,
 * and record it in the table RECORDED_DDL (ID, STMT), where a run can read it back. Every other
 * statement goes to H2.
 */
public class RecordingDriver implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new RecordingDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static final String[] KINDS =
  {
    "PACKAGE", "TYPE", "FUNCTION", "PROCEDURE", "JAVA", "TRIGGER", "AND COMPILE JAVA",
    "AND RESOLVE JAVA"
  };

  public boolean acceptsURL(String url)
  {
    return url.startsWith("jdbc:h2:");
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    final Connection h2 = new org.h2.Driver().connect(url, info);
    Statement create = h2.createStatement();
    create.execute("CREATE TABLE IF NOT EXISTS RECORDED_DDL "
                   + "(ID INT AUTO_INCREMENT PRIMARY KEY, STMT CLOB)");
    create.close();
    return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { Connection.class }, (proxy, method, args) ->
        {
          Object result = invoke(h2, method, args);
          if (method.getName().equals("createStatement"))
            return statement(h2, (Statement) result);
          return result;
        });
  }

  private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args)
    throws Throwable
  {
    try
    {
      return method.invoke(target, args);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  /** A statement whose execute takes PL/SQL DDL into RECORDED_DDL. */
  private Statement statement(final Connection h2, final Statement stmt)
  {
    InvocationHandler handler = (proxy, method, args) ->
    {
      if (method.getName().startsWith("execute") && args != null && args.length == 1
          && args[0] instanceof String && isPlsqlDdl((String) args[0]))
      {
        PreparedStatement record = h2.prepareStatement("INSERT INTO RECORDED_DDL (STMT) VALUES (?)");
        record.setString(1, (String) args[0]);
        record.executeUpdate();
        record.close();
        return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE
                                                       : (Object) Integer.valueOf(0);
      }
      return invoke(stmt, method, args);
    };
    return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(),
                                              new Class[] { Statement.class }, handler);
  }

  static boolean isPlsqlDdl(String sql)
  {
    String s = sql.trim().toUpperCase().replaceAll("\\s+", " ");
    if (s.startsWith("CREATE OR REPLACE "))
      s = s.substring("CREATE OR REPLACE ".length());
    else if (s.startsWith("CREATE "))
      s = s.substring("CREATE ".length());
    else if (s.startsWith("DROP "))
      s = s.substring("DROP ".length());
    else
      return false;
    for (int i = 0; i < KINDS.length; i++)
      if (s.startsWith(KINDS[i] + " "))
        return true;
    return false;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger()
  {
    return Logger.getGlobal();
  }
}
