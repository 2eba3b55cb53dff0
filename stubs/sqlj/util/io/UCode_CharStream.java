package sqlj.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Stand-in for the SQLJ character stream: reads characters from a Reader, or from an InputStream
 * in an encoding, and counts lines. Bad input (an unknown encoding, bytes the encoding cannot
 * decode) is reported to the error log; reading stops at undecodable input.
 */
public class UCode_CharStream
{
  private Reader m_reader;
  private ErrorLog m_log;
  private int m_line = 1;

  public UCode_CharStream(InputStream in, String encoding, ErrorLog log)
  {
    m_log = log;
    Charset charset = Charset.defaultCharset();
    if (encoding != null)
    {
      try
      {
        charset = Charset.forName(encoding);
      }
      catch (Exception e)
      {
        log.addEntry("Unknown encoding " + encoding + ", reading as " + charset.name());
      }
    }
    CharsetDecoder decoder = charset.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT);
    m_reader = new InputStreamReader(in, decoder);
  }

  public UCode_CharStream(Reader reader, ErrorLog log)
  {
    m_reader = reader;
    m_log = log;
  }

  /** The next character, or -1 at the end of the input. */
  public int read()
  {
    if (m_reader == null)
      return -1;
    try
    {
      int c = m_reader.read();
      if (c == '\n')
        m_line++;
      return c;
    }
    catch (IOException e)
    {
      m_log.addEntry("line " + m_line + ": cannot read input: " + e);
      m_reader = null;
      return -1;
    }
  }

  /** The line the next character stands on, from 1. */
  public int getLine()
  {
    return m_line;
  }
}
