package oracle.jpub.genproxy;

import oracle.jpub.Options;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.SqlReflector;

public class GenProxy
{
  private static final String ISSUE =
      "Publish Java classes for the database: GenProxy with the genproxy and javarefl parts";

  public GenProxy(Options options, SqlReflector reflector, Messages mesg)
  {
  }

  public String[] generateProxy()
  {
    throw new UnsupportedOperationException(ISSUE);
  }

  public boolean genJavaClient()
  {
    throw new UnsupportedOperationException(ISSUE);
  }

  public void loadProxy()
  {
  }

  public boolean modeSoap()
  {
    return false;
  }

  public boolean modeJaxrpc()
  {
    return false;
  }

  public String getWsdlClasses()
  {
    return null;
  }
}
