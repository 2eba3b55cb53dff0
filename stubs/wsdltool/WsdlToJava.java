/*
 * Reads far less of WSDL than a full tool and writes a single class. It takes only the document's
 * first port and first portType, with no link through the binding. Parts whose type is not in
 * TYPES map to java.lang.String, and so do parts given by element rather than type. Only the first
 * output part becomes the return value.
 */
package wsdltool;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a WSDL tool, a host program that cannot be had here: it reads a WSDL 1.1 document
 * with the JDK's XML parser and writes one JAX-RPC client class for its first port, with a static
 * method per operation of the port's type that takes and returns the parts' simple Java types and
 * calls the service through javax.xml.rpc.Call, and the static setEndpoint, setHttpProxy,
 * setSystemProperty and setProperty.
 */
public class WsdlToJava
{
  private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

  /** XML Schema types, their Java types and their XMLType constants. */
  private static final String[] TYPES =
  {
    "string", "java.lang.String", "XSD_STRING", "int", "int", "XSD_INT",
    "long", "long", "XSD_LONG", "short", "short", "XSD_SHORT", "double", "double", "XSD_DOUBLE",
    "float", "float", "XSD_FLOAT", "boolean", "boolean", "XSD_BOOLEAN",
    "decimal", "java.math.BigDecimal", "XSD_DECIMAL",
  };

  /**
   * Writes the client class of the WSDL, named after its port, into dir, in package pkg (or
   * none). Answers its file, its class name and the port's Java name, then a definition
   * "name(argument types)result type" of each method that calls an operation.
   */
  public static String[] generate(String wsdl, String dir, String pkg) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new File(wsdl));
    Element root = doc.getDocumentElement();
    String ns = root.getAttribute("targetNamespace");
    Element port = (Element) root.getElementsByTagNameNS(WSDL, "port").item(0);
    Element service = (Element) port.getParentNode();
    NodeList address = port.getElementsByTagNameNS("*", "address");
    String location = address.getLength() == 0 ? ""
                    : ((Element) address.item(0)).getAttribute("location");
    String portName = Character.toUpperCase(port.getAttribute("name").charAt(0))
                      + port.getAttribute("name").substring(1).replaceAll("\\W", "_");
    String name = portName + "Client";
    List<String> result = new ArrayList<String>();
    StringBuilder c = new StringBuilder(pkg == null ? "" : "package " + pkg + ";\n\n");
    // The generated setHttpProxy sets JVM-wide system properties, so it changes the proxy for
    // every HTTP connection in the process, not just this client's calls.
    c.append("public class ").append(name).append("\n{\n")
     .append("  private static String s_endpoint = \"").append(location).append("\";\n")
     .append("  private static java.util.Properties s_properties = new java.util.Properties();\n\n")
     .append("  public static void setEndpoint(String endpoint)\n  {\n")
     .append("    s_endpoint = endpoint;\n  }\n\n")
     .append("  public static void setHttpProxy(String host, Integer port)\n  {\n")
     .append("    System.setProperty(\"http.proxyHost\", host);\n")
     .append("    System.setProperty(\"http.proxyPort\", String.valueOf(port));\n  }\n\n")
     .append("  public static void setSystemProperty(String key, String value)\n  {\n")
     .append("    System.setProperty(key, value);\n  }\n\n")
     .append("  public static void setProperty(String key, String value)\n  {\n")
     .append("    s_properties.setProperty(key, value);\n  }\n\n")
     .append("  private static javax.xml.rpc.Call call(String operation) ")
     .append("throws javax.xml.rpc.ServiceException\n  {\n")
     .append("    javax.xml.rpc.Call call = javax.xml.rpc.ServiceFactory.newInstance()\n")
     .append("        .createService(new javax.xml.namespace.QName(\"").append(ns).append("\", \"")
     .append(service.getAttribute("name")).append("\")).createCall();\n")
     .append("    call.setTargetEndpointAddress(s_endpoint);\n")
     .append("    call.setOperationName(new javax.xml.namespace.QName(\"").append(ns)
     .append("\", operation));\n")
     .append("    for (String key : s_properties.stringPropertyNames())\n")
     .append("      call.setProperty(key, s_properties.getProperty(key));\n")
     .append("    return call;\n  }\n\n");
    Element portType = (Element) root.getElementsByTagNameNS(WSDL, "portType").item(0);
    NodeList operations = portType.getElementsByTagNameNS(WSDL, "operation");
    for (int o = 0; o < operations.getLength(); o++)
    {
      Element op = (Element) operations.item(o);
      List<String[]> in = parts(root, op, "input");
      List<String[]> out = parts(root, op, "output");
      String[] ret = out.isEmpty() ? null : type(out.get(0)[1]);
      StringBuilder params = new StringBuilder();
      StringBuilder types = new StringBuilder();
      StringBuilder body = new StringBuilder();
      StringBuilder args = new StringBuilder();
      for (int i = 0; i < in.size(); i++)
      {
        String[] t = type(in.get(i)[1]);
        String sep = i > 0 ? ", " : "";
        params.append(sep).append(t[1]).append(' ').append(in.get(i)[0]);
        types.append(i > 0 ? "," : "").append(t[1]);
        args.append(sep).append(in.get(i)[0]);
        body.append("    call.addParameter(\"").append(in.get(i)[0])
            .append("\", javax.xml.rpc.encoding.XMLType.").append(t[2]).append(", ")
            .append(t[1]).append(".class, javax.xml.rpc.ParameterMode.IN);\n");
      }
      String operation = op.getAttribute("name");
      c.append("  public static ").append(ret == null ? "void" : ret[1]).append(' ')
       .append(operation).append('(').append(params)
       .append(") throws java.rmi.RemoteException, javax.xml.rpc.ServiceException\n  {\n")
       .append("    javax.xml.rpc.Call call = call(\"").append(operation).append("\");\n")
       .append(body);
      if (ret != null)
        c.append("    call.setReturnType(javax.xml.rpc.encoding.XMLType.").append(ret[2])
         .append(", ").append(ret[1]).append(".class);\n");
      String invoke = "call.invoke(new Object[] { " + args + " })";
      String boxed = ret == null || ret[1].indexOf('.') > 0 ? null
                   : ret[1].equals("int") ? "Integer"
                   : Character.toUpperCase(ret[1].charAt(0)) + ret[1].substring(1);
      c.append("    ").append(ret == null ? invoke
                               : boxed == null ? "return (" + ret[1] + ") " + invoke
                               : "return ((" + boxed + ") " + invoke + ")." + ret[1] + "Value()")
       .append(";\n  }\n\n");
      result.add(operation + "(" + types + ")" + (ret == null ? "" : ret[1])
                 + " throws java.rmi.RemoteException,javax.xml.rpc.ServiceException");
    }
    c.append("}\n");
    File file = new File(pkg == null ? dir : dir + File.separator
                         + pkg.replace('.', File.separatorChar), name + ".java");
    file.getParentFile().mkdirs();
    FileWriter w = new FileWriter(file);
    w.write(c.toString());
    w.close();
    result.add(0, portName);
    result.add(0, pkg == null ? name : pkg + "." + name);
    result.add(0, file.getPath());
    return result.toArray(new String[0]);
  }

  /** The parts (name, type) of an operation's input or output message. */
  private static List<String[]> parts(Element root, Element op, String direction)
  {
    List<String[]> parts = new ArrayList<String[]>();
    NodeList io = op.getElementsByTagNameNS(WSDL, direction);
    if (io.getLength() == 0)
      return parts;
    String message = ((Element) io.item(0)).getAttribute("message");
    // Messages are matched by local name only: "tns:AddRequest" becomes "AddRequest". The loop
    // does not stop at the first match, so parts of every message with that name, in any
    // namespace, are added.
    message = message.substring(message.indexOf(':') + 1);
    NodeList messages = root.getElementsByTagNameNS(WSDL, "message");
    for (int m = 0; m < messages.getLength(); m++)
    {
      Element msg = (Element) messages.item(m);
      if (!msg.getAttribute("name").equals(message))
        continue;
      NodeList p = msg.getElementsByTagNameNS(WSDL, "part");
      for (int i = 0; i < p.getLength(); i++)
        parts.add(new String[] { ((Element) p.item(i)).getAttribute("name"),
                                 ((Element) p.item(i)).getAttribute("type") });
    }
    return parts;
  }

  /** The schema type name, Java type and XMLType constant of a part's type; string otherwise. */
  private static String[] type(String xsdType)
  {
    String local = xsdType.substring(xsdType.indexOf(':') + 1);
    for (int i = 0; i < TYPES.length; i += 3)
      if (TYPES[i].equals(local))
        return new String[] { TYPES[i], TYPES[i + 1], TYPES[i + 2] };
    return new String[] { "string", "java.lang.String", "XSD_STRING" };
  }
}
