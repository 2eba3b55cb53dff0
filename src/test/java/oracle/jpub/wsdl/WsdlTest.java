/*
 * A small WSDL is written into a temp directory, and the publisher is run with -proxywsdl or
 * -wsdl. The tests check the Java client, its JPub wrapper, the PL/SQL wrapper script and the JDBC
 * class that calls it, then compile them. One test checks how a textual method definition with
 * spaces is parsed. Another checks the -dbwsclient report, which depends on whether a
 * javax/xml/rpc/Call JAVA CLASS row is in ALL_OBJECTS.
 */
package oracle.jpub.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.jpub.TestSupport;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.Resolver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Web services published for the database, and the check of the database's client. */
public class WsdlTest
{
  @TempDir
  File dir;

  /** A WSDL of one port with two operations, on string and int parts. */
  private File wsdl() throws Exception
  {
    // Format templates; %s takes the name first and then the content.
    String message = "<message name='%s'>%s</message>";
    String part = "<part name='%s' type='xsd:%s'/>";
    // Used with a name and a message prefix twice, so getTemp uses tempIn and tempOut.
    String op = "<operation name='%s'><input message='tns:%sIn'/><output message='tns:%sOut'/>"
                + "</operation>";
    // The result is getTemp(city string) returning int and rename(name string, zip int) returning
    // string, on port weatherPort.
    String text = "<definitions name='Weather' targetNamespace='urn:weather'"
        + " xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:weather'"
        + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
        + " xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
        + String.format(message, "tempIn", String.format(part, "city", "string"))
        + String.format(message, "tempOut", String.format(part, "return", "int"))
        + String.format(message, "renameIn", String.format(part, "name", "string")
                                             + String.format(part, "zip", "int"))
        + String.format(message, "renameOut", String.format(part, "return", "string"))
        + "<portType name='WeatherType'>" + String.format(op, "getTemp", "temp", "temp")
        + String.format(op, "rename", "rename", "rename") + "</portType>"
        + "<service name='WeatherService'><port name='weatherPort' binding='tns:B'>"
        + "<soap:address location='http://localhost:8080/weather'/></port></service>"
        + "</definitions>";
    // Each call rewrites the same weather.wsdl.
    File file = new File(dir, "weather.wsdl");
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  private String read(String name) throws Exception
  {
    return TestSupport.read(new File(dir, name));
  }

  @Test
  public void proxyWsdlPublishesTheServiceForTheDatabase() throws Exception
  {
    TestSupport.Capture m = new TestSupport.Capture();
    // No database URL is given here. -compile=false leaves compiling to the test itself, further
    // down.
    String[] files = TestSupport.run(m, "-proxywsdl=" + wsdl(), "-package=ws", "-dir=" + dir,
                                     "-compile=false");
    String client = read("ws/WeatherPortClient.java");
    assertTrue(client.contains("public static int getTemp(java.lang.String city)"), client);
    assertTrue(client.contains("javax.xml.rpc.Call call = call(\"rename\");"), client);
    String sql = read("WeatherPortClientJPub.sql");
    assertTrue(sql.contains("   PROCEDURE setProperty (key VARCHAR2, value VARCHAR2);"), sql);
    assertTrue(sql.contains("   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER);"), sql);
    // setEndpoint appears only with -proxyopts=soap, which the second run adds.
    assertFalse(sql.contains("setEndpoint"), sql);
    assertTrue(sql.contains("'ws.WeatherPortClientJPub.rename(java.lang.String, int) "
                            + "return java.lang.String';"), sql);
    assertTrue(read("ws/WeatherPortClientJPub.java").contains("ws.WeatherPortClient.setProperty"));
    assertTrue(read("ws/WeatherPort.java").contains("\"BEGIN :1 := WEATHER_PORT_CLIENT.GET_TEMP"));
    assertEquals("", TestSupport.compile(new File(dir, "classes"), files), m.toString());

    // With no -package, this run writes the script into dir again, replacing the first one.
    TestSupport.run(m, "-proxywsdl=" + wsdl(), "-proxyopts=soap", "-dir=" + dir,
                    "-compile=false");
    assertTrue(read("WeatherPortClientJPub.sql").contains("PROCEDURE setEndpoint(endpoint"));
  }

  @Test
  public void aDefinitionMaySpaceItsParameters()
  {
    // The signature has a space after the comma and a throws clause, and it must still give two
    // parameters and a long return.
    JavaClassFactory factory = new JavaClassFactory(null);
    JavaMethod m = factory.define(new Resolver(factory), "C", new String[]
        { "add(int, int)long throws java.io.IOException" }).getDeclaredMethods()[0];
    assertEquals("long", m.getReturnTypeName());
    assertEquals(2, m.getParamTypeNames().length);
  }

  @Test
  public void wsdlWritesTheSameFilesWithoutConnection() throws Exception
  {
    // Without a package, the five files land directly in dir.
    String[] files = TestSupport.run(new TestSupport.Capture(), "-wsdl=" + wsdl(),
                                     "-dir=" + dir);
    assertEquals(5, files.length, Arrays.toString(files));
    assertTrue(new File(dir, "WeatherPort.java").exists());
    assertTrue(read("WeatherPortClientJPub.sql").contains("FUNCTION GET_TEMP(P0 VARCHAR2)"));
  }

  @Test
  public void dbwsclientSaysWhetherTheClientIsLoaded() throws Exception
  {
    // The database is empty, so the client classes are missing and the message repeats the jars
    // given.
    String url = TestSupport.database();
    TestSupport.Capture m = new TestSupport.Capture();
    TestSupport.run(m, TestSupport.args(url, dir, "-dbwsclient=a.jar,b.jar"));
    assertTrue(m.has("not loaded in the database: load a.jar,b.jar"), m.toString());
    // A JAVA CLASS row for javax/xml/rpc/Call is enough for the client to count as loaded.
    url = TestSupport.database(
        "INSERT INTO ALL_OBJECTS VALUES ('SCOTT', 'javax/xml/rpc/Call', 'JAVA CLASS')");
    m = new TestSupport.Capture();
    TestSupport.run(m, TestSupport.args(url, dir, "-dbwsclient"));
    assertTrue(m.has("The database web-service client is loaded in the database."),
               m.toString());
  }
}
