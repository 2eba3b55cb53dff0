package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.SqlReflector;

public class J2JRewriter
{
  public J2JRewriter(Options options, SqlReflector reflector, Messages mesg)
  {
  }

  public String[] generate()
  {
    throw new UnsupportedOperationException(
        "Styles and Java-to-Java wrappers: StyleMap, the method rewriters and J2JRewriter");
  }
}
