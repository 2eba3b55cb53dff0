package oracle.jpub.mesg;

/**
 * The messages of the program, read from the JPubMessagesText bundle. The instance that a run
 * installs with setMessages is the one every part reports to.
 */
public abstract class Messages extends AbstractMessages
{
  /** Prefix of numbered messages, for example "J2T-". */
  protected static String m_errorPrefix = "";

  private static Messages s_messages;

  private static final String BUNDLE = "oracle.jpub.mesg.JPubMessagesText";

  protected Messages(String errorPrefix)
  {
    m_errorPrefix = errorPrefix;
  }

  public static void setMessages(Messages messages)
  {
    s_messages = messages;
  }

  public static Messages getMessages()
  {
    return s_messages;
  }

  private static String text(String key, Object[] args)
  {
    return m_errorPrefix + key + ", " + JPubMessages.msg(BUNDLE, key, args);
  }

  public String noUser()
  {
    return text("100", new Object[] {});
  }

  public String cantConnect(String user)
  {
    return text("101", new Object[] { user });
  }

  public String noSQLData()
  {
    return text("102", new Object[] {});
  }

  public String noLobTypes()
  {
    return text("103", new Object[] {});
  }

  public String inputfileNotFound(String inputFile)
  {
    return text("104", new Object[] { inputFile });
  }

  public String internalError(Exception e)
  {
    return text("111", new Object[] { String.valueOf(e) });
  }
}
