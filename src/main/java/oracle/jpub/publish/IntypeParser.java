package oracle.jpub.publish;

import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;

import sqlj.util.io.UCode_CharStream;

/**
 * Reads the input-file language, the same text that -sql, -types and -sqlstatement turn into:
 *
 *   SQL name [GENERATE JavaBase [IMPLEMENTS Iface]] [AS JavaUser [IMPLEMENTS Iface]]
 *            [TRANSLATE member AS javaName, ...]
 *   TYPE name ...                        (the same)
 *   SQLSTATEMENT CLASS JavaClass
 *   SQLSTATEMENT javaMethod AS 'SQL statement'
 *
 * Keywords are case-insensitive; a name may carry a schema and may be "quoted"; -- starts a
 * comment. The first pass (CompilationUnit(Options)) records the schemas of the declared types;
 * the second (CompilationUnit(Publisher)) hands each declaration to the publisher.
 */
public class IntypeParser
{
  private UCode_CharStream m_in;
  private int m_next = -2;
  private String m_token;
  private boolean m_quoted;
  private int m_line;

  public IntypeParser(UCode_CharStream in)
  {
    m_in = in;
  }

  /**
   * Readies the parser for the input named fileName. It keeps nothing: its errors are
   * ParseExceptions, which the caller reports with the file name.
   */
  public void initParser(String fileName, Messages mesg)
  {
  }

  /** The first pass: the schema of each declared type goes to the options. */
  public void CompilationUnit(Options options) throws ParseException
  {
    try
    {
      parse(options, null);
    }
    catch (ParseException e)
    {
      options.setIntypeFatal();
      throw e;
    }
  }

  /** The second pass: each declaration goes to the publisher. */
  public void CompilationUnit(Publisher publisher) throws ParseException
  {
    parse(null, publisher);
  }

  private void parse(Options options, Publisher publisher) throws ParseException
  {
    advance();
    while (m_token != null)
    {
      String keyword = keyword();
      if (keyword.equals("SQL") || keyword.equals("TYPE"))
      {
        advance();
        String name = name("a SQL name");
        String base = null, baseIface = null, user = null, userIface = null;
        Vector from = new Vector();
        Vector to = new Vector();
        if (keyword().equals("GENERATE"))
        {
          advance();
          base = name("a Java class name");
          if (keyword().equals("IMPLEMENTS"))
          {
            advance();
            baseIface = name("a Java interface name");
          }
        }
        if (keyword().equals("AS"))
        {
          advance();
          user = name("a Java class name");
          if (keyword().equals("IMPLEMENTS"))
          {
            advance();
            userIface = name("a Java interface name");
          }
        }
        if (keyword().equals("TRANSLATE"))
        {
          do
          {
            advance();
            from.addElement(name("a member name"));
            expect("AS");
            to.addElement(name("a Java name"));
          }
          while (",".equals(m_token) && !m_quoted);
        }
        if (options != null)
          options.addSqlDeclSchema(name.indexOf('.') > 0 && !name.startsWith("\"")
                                   ? name.substring(0, name.indexOf('.')) : null);
        if (publisher != null)
          publisher.addType(name, base, baseIface, user, userIface, strings(from), strings(to));
      }
      else if (keyword.equals("SQLSTATEMENT"))
      {
        advance();
        if (keyword().equals("CLASS"))
        {
          advance();
          String className = name("a Java class name");
          if (publisher != null)
            publisher.setStatementClass(className);
        }
        else
        {
          String method = name("a Java method name");
          expect("AS");
          if (!m_quoted || m_token == null || !m_token.startsWith("'"))
            throw error("a SQL statement in single quotes");
          String sql = m_token.substring(1);
          advance();
          if (publisher != null)
            publisher.addStatement(method, sql);
        }
      }
      else
        throw error("SQL, TYPE or SQLSTATEMENT");
    }
  }

  private static String[] strings(Vector v)
  {
    String[] s = new String[v.size()];
    v.copyInto(s);
    return s;
  }

  private String keyword()
  {
    return m_token == null || m_quoted ? "" : m_token.toUpperCase();
  }

  private void expect(String keyword) throws ParseException
  {
    if (!keyword().equals(keyword))
      throw error(keyword);
    advance();
  }

  /** A name: identifiers, "quoted" or not, joined by dots. */
  private String name(String what) throws ParseException
  {
    if (m_token == null || m_token.equals(",") || m_token.equals(".")
        || m_token.startsWith("'"))
      throw error(what);
    StringBuffer name = new StringBuffer(m_token);
    advance();
    while (".".equals(m_token))
    {
      advance();
      if (m_token == null || m_token.equals(",") || m_token.equals(".")
          || m_token.startsWith("'"))
        throw error(what);
      name.append('.').append(m_token);
      advance();
    }
    return name.toString();
  }

  private ParseException error(String expected)
  {
    return new ParseException("line " + m_line + ": expected " + expected + " but found "
                              + (m_token == null ? "the end of the input"
                                 : m_token.startsWith("'") ? "a string" : "\"" + m_token + "\""));
  }

  private int read()
  {
    int c = m_next != -2 ? m_next : m_in.read();
    m_next = -2;
    return c;
  }

  private int peek()
  {
    if (m_next == -2)
      m_next = m_in.read();
    return m_next;
  }

  /**
   * Reads the next token: a name, a "quoted name" (kept with its quotes), a 'string' (kept with
   * its opening quote only, '' read as '), "," or ".".
   */
  private void advance() throws ParseException
  {
    m_quoted = false;
    int c = read();
    while (true)
    {
      while (c != -1 && Character.isWhitespace((char) c))
        c = read();
      if (c == '-' && peek() == '-')
      {
        while (c != -1 && c != '\n')
          c = read();
        continue;
      }
      break;
    }
    m_line = m_in.getLine() - (m_next == '\n' ? 1 : 0);
    if (c == -1)
    {
      m_token = null;
      return;
    }
    StringBuffer token = new StringBuffer();
    if (c == ',' || c == '.')
      token.append((char) c);
    else if (c == '"' || c == '\'')
    {
      m_quoted = true;
      int quote = c;
      token.append((char) c);
      while (true)
      {
        c = read();
        if (c == -1)
          throw new ParseException("line " + m_line + ": the quote is not closed");
        if (c == quote && quote == '\'' && peek() == '\'')
          read();
        else if (c == quote)
          break;
        token.append((char) c);
      }
      if (quote == '"')
        token.append('"');
    }
    else
    {
      while (c != -1 && !Character.isWhitespace((char) c) && c != ',' && c != '.' && c != '"'
             && c != '\'')
      {
        token.append((char) c);
        c = read();
      }
      m_next = c;
    }
    m_token = token.toString();
  }
}
