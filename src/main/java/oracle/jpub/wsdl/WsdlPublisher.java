package oracle.jpub.wsdl;

import java.util.Arrays;

import oracle.jpub.Options;
import oracle.jpub.genproxy.GenProxy;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.JavaPublisher;
import oracle.jpub.publish.Publisher;
import oracle.jpub.sqlrefl.SqlReflector;

/**
 * Publishes the web service that -wsdl names, with no database connection: the web-service client
 * class, the SQL types, PL/SQL package and wrapper that publish it for the database, and the Java
 * client class of the PL/SQL package, as -proxywsdl does.
 */
public class WsdlPublisher extends Publisher
{
  public WsdlPublisher(Options options, AbstractMessages mesg)
  {
    super(options, new SqlReflector(null, options, (Messages) mesg), mesg);
  }

  public String[] publish(boolean write)
  {
    Messages mesg = (Messages) m_mesg;
    GenProxy proxy = new GenProxy(m_options, m_reflector, mesg);
    String[] files = proxy.generateProxy();
    if (!proxy.genJavaClient())
      return files;
    String[] client = new JavaPublisher(m_options, m_reflector, mesg).publish(write);
    String[] all = Arrays.copyOf(files, files.length + client.length);
    System.arraycopy(client, 0, all, files.length, client.length);
    return all;
  }
}
