package oracle.sql;

/**
 * Compile-only stand-in for the Oracle JDBC driver's oracle.sql.CHAR: a character value in a character set, which generated code uses.
 */
public class CHAR extends Datum
{
  public static final java.nio.charset.Charset DEFAULT_CHARSET = java.nio.charset.Charset.defaultCharset();

  public CHAR(String value, java.nio.charset.Charset charset)
  {
    super(value.getBytes(charset));
  }

  public String stringValue()
  {
    return new String(getBytes(), DEFAULT_CHARSET);
  }
}
