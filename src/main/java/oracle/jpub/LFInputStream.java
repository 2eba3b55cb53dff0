package oracle.jpub;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the bytes of a stream on with every line end turned into LF: CR LF and a lone CR both
 * become LF.
 */
public class LFInputStream extends FilterInputStream
{
  private int m_pending = -2;

  public LFInputStream(InputStream in)
  {
    super(in);
  }

  public int read() throws IOException
  {
    int c;
    if (m_pending != -2)
    {
      c = m_pending;
      m_pending = -2;
    }
    else
      c = in.read();
    if (c == '\r')
    {
      int next = in.read();
      if (next != '\n')
        m_pending = next;
      c = '\n';
    }
    return c;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = 0;
    while (n < len)
    {
      int c = read();
      if (c == -1)
        return n == 0 ? -1 : n;
      b[off + n++] = (byte) c;
    }
    return n;
  }

  public boolean markSupported()
  {
    return false;
  }
}
