package oracle.jpub;

import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.Messages;

import sqlj.util.io.ErrorLog;

/**
 * The error log of the character streams the input parser reads: bad input is reported to the
 * run's messages. It also gives the messages used when none are handed in: errors go to standard
 * error.
 */
public class JpubErrorLog implements ErrorLog
{
  private Messages m_messages;

  public JpubErrorLog(Messages messages)
  {
    m_messages = messages;
  }

  public void addEntry(String message)
  {
    m_messages.printError(message);
  }

  public static AbstractMessages getDefaultAbstractMessages()
  {
    return new AbstractMessages()
    {
      public void handleException(Exception ex)
      {
        System.err.println(ex.getMessage() == null ? ex.toString() : ex.getMessage());
      }

      public void printError(String err)
      {
        System.err.println(err);
      }
    };
  }
}
