package oracle.jpub;

/**
 * An error of the program's own, carrying its message text.
 */
public class JPubException extends Exception
{
  public JPubException(String message)
  {
    super(message);
  }
}
