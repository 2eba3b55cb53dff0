package oracle.jpub;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;

/**
 * The database connection of a run. The -driver class is loaded and asked first; a URL it does not
 * take goes to the drivers that DriverManager knows.
 */
public class Konnection
{
  private Connection m_conn;

  public Konnection(String url, String user, String password, String driver) throws SQLException
  {
    Driver d = null;
    try
    {
      d = (Driver) Class.forName(driver).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      if (Messages.getMessages() instanceof JPubMessages)
        Messages.getMessages().printError(((JPubMessages) Messages.getMessages()).cannotReg(driver));
    }
    Properties props = new Properties();
    props.put("user", user);
    props.put("password", password);
    if (d != null)
      m_conn = d.connect(url, props);
    if (m_conn == null)
      m_conn = DriverManager.getConnection(url, props);
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  /** Whether the driver takes the JDBC 2 types: SQLData, Blob and Clob. */
  public boolean supportsJdbc2() throws SQLException
  {
    return m_conn.getMetaData().getJDBCMajorVersion() >= 2;
  }

  public void close()
  {
    try
    {
      m_conn.close();
    }
    catch (SQLException e)
    {
      // the run is over; nothing is left to do with it
    }
  }
}
