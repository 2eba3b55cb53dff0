package sqlj.util.io;

/**
 * Stand-in for the SQLJ error log that a character stream reports bad input to.
 */
public interface ErrorLog
{
  void addEntry(String message);
}
