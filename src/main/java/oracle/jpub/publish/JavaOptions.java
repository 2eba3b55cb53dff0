package oracle.jpub.publish;

import oracle.jpub.Options;
import oracle.jpub.mesg.AbstractMessages;

/**
 * The options of a run that publishes Java: the command line, read as Options reads it.
 */
public class JavaOptions extends Options
{
  public JavaOptions(String[] args, AbstractMessages mesg)
  {
    super(args, mesg);
  }
}
