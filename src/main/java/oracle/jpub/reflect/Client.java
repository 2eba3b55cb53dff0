package oracle.jpub.reflect;

import oracle.jpub.util.Util;

/**
 * The signature of a method's parameters, as the method registries compare them:
 * "(int,java.lang.String)".
 */
public class Client
{
  public static String getSignature(String[] paramTypes)
  {
    StringBuffer sig = new StringBuffer("(");
    for (int i = 0; paramTypes != null && i < paramTypes.length; i++)
      sig.append(i > 0 ? "," : "").append(Util.printClass(paramTypes[i]));
    return sig.append(')').toString();
  }

  public static String getSignature(Class[] paramTypes)
  {
    return getSignature(Util.getClasses(paramTypes));
  }
}
