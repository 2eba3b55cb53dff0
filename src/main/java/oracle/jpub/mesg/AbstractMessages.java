package oracle.jpub.mesg;

/**
 * Where the program reports its errors and the exceptions it catches.
 */
public abstract class AbstractMessages
{
  public abstract void handleException(Exception ex);

  public abstract void printError(String err);
}
