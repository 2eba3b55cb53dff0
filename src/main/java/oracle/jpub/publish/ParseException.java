package oracle.jpub.publish;

/**
 * A syntax error of the input-file language; the message names the line.
 */
public class ParseException extends Exception
{
  public ParseException(String message)
  {
    super(message);
  }
}
