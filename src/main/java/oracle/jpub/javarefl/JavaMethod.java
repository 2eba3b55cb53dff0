/*
 * Describes one Java method or constructor for code generation, built from a JVM descriptor, from
 * a textual "name(args)ret throws exc" definition, from reflection Constructor or Method objects,
 * from explicit name arrays, or by copying another instance. Each constructor derives the
 * parameter and return type names, a signature through Client.getSignature, the constructor flag
 * and the declaring class. Callers then assemble generated body text by appending or prepending to
 * four string fragments, and set parameter, inbound, call and return names. The getters hand back
 * the stored arrays themselves rather than copies.
 */
package oracle.jpub.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.jpub.publish.StyleMapEntry;
import oracle.jpub.reflect.Client;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

public class JavaMethod extends SimpleJavaMethod
{
  /**
   * Bit set in java.lang.reflect.Modifier form, read by isPublic, isStatic and toString.
   */
  protected int m_modifiers;
  protected Type m_returnType;
  protected String[] m_throws;
  /**
   * Computed once in each constructor; setParamTypeNames and setParamTypes do not recompute it.
   */
  protected String m_signature = "";
  /**
   * getUserName removes this many leading characters from m_name.
   */
  protected String m_basePrefix = "";
  private boolean m_isUserMethod = false;
  protected boolean m_isConstructor = false;
  protected String m_declaringClass;
  /**
   * Shared zero-length array that descParamTypes uses when a descriptor has no parameters.
   */
  protected static String[] EMPTY_SIG = new String[0];
  /**
   * One entry per parameter, parallel to m_paramTypeNames; the constructors that fill it start
   * every entry at 1.
   */
  protected int[] m_paramModes;
  /**
   * The body fragments start as empty strings so the first append yields just the added text
   * rather than a leading "null".
   */
  protected String m_bodyDeclReturn = "";
  protected String m_bodyBeforeCall = "";
  protected String m_bodyAfterCall = "";
  protected String m_bodyBeforeReturn = "";
  /**
   * Stays null until the array setter runs; the indexed setter writes into whatever array is
   * stored here.
   */
  protected String[] m_bodyCallParamNames;

  String m_callResultName; // defaults to m_returnName
  String[] m_paramNames;
  String[] m_inboundParamNames;
  /**
   * The explicit-array constructor presets this to "__jRt_0" for a non-void return, and
   * getReturnName supplies the same default while it is null.
   */
  protected String m_returnName;
  StyleMapEntry m_returnStyleMap;

  protected String[] m_paramBaseTypes = null;

  protected boolean m_styleApplied = false;

  protected JavaMethod()
  {
  }

  public JavaMethod( int modifiers,
                     String name, 
                     String descriptor, 
                     String[] exceptions,
                     String declaringClass)
  {
    m_modifiers = modifiers;
    m_name = name;
    // descParamTypes fills m_paramTypeNames, which the next statement passes to
    // Client.getSignature, so this call has to come first.
    descParamTypes(descriptor);
    m_throws = exceptions;
    m_signature = Client.getSignature(m_paramTypeNames);
    // A descriptor-built entry counts as a constructor only under the JVM name "<init>".
    m_isConstructor = "<init>".equals(m_name);
    m_declaringClass = declaringClass;
  }


  public JavaMethod( int modifier,
                     String returnTypeName,
                     String methodName,
                     String[] paramTypeNames, 
                     String[] paramNames,
                     String[] exceptions,
                     String basePrefix,
                     String declaringClass)
  {
    m_modifiers = modifier;
    m_name = methodName;
    m_returnTypeName = returnTypeName;
    if (m_returnTypeName != null && !m_returnTypeName.equals("void"))
    {
      m_returnName = "__jRt_0";
    }
    m_paramTypeNames = paramTypeNames;
    m_paramNames = paramNames;
    // paramNames must be non-null; the inbound array gets the same length with null slots for
    // names assigned later.
    m_inboundParamNames = new String[paramNames.length];
    m_throws = exceptions;
    m_signature = Client.getSignature(paramTypeNames);
    // every parameter starts out with mode 1 and its own type as base type
    if (m_paramTypeNames != null)
    {
      m_paramModes = new int[m_paramTypeNames.length];
      m_paramBaseTypes = new String[m_paramTypeNames.length];
      for(int i=0; i < m_paramTypeNames.length; i++)
      {
        m_paramModes[i] = 1;
        m_paramBaseTypes[i] = m_paramTypeNames[i];
      }
    }
    m_basePrefix = basePrefix;
    m_isConstructor = "<init>".equals(m_name);
    m_declaringClass = declaringClass;
  }

  /** 
   * Parses a definition of the form "name(args)ret throws exc";
   * a leading '*' marks a non-static method.
   */
  JavaMethod( String def,
              String declaringClass )
  {
    boolean isStatic;

    if (def.startsWith("*"))
    {
      def = def.substring(1);
      isStatic = false;
    }
    else
      isStatic = true;

    // Example: "*foo(int,String)boolean throws java.io.IOException" loses the '*' (modifiers
    // PUBLIC only); start is 3, end is 14, the first space after ')' is at 22, so ret is "boolean"
    // and thr is "java.io.IOException".
    int start = def.indexOf("(");
    int end = def.indexOf(")");
    // The search for a space starts at the closing parenthesis, so the return type is cut at the
    // first space after ')'; without a space, everything after ')' is the return type.
    int space = def.indexOf(" ", end);
    int tpos = def.indexOf(" throws ");

    String args = def.substring(start + 1, end);
    String ret = (space < 0) ?
      def.substring(end + 1) : def.substring(end + 1, space);
    String thr = (tpos < 0) ?
      "" : def.substring(tpos + " throws ".length());

    m_modifiers = Modifier.PUBLIC + (isStatic ? Modifier.STATIC : 0);

    m_name = def.substring(0, start);
    // A definition such as "bar()" has empty return text and is treated as returning void.
    m_returnTypeName = (ret.equals("")) ? "void" : ret;
    m_paramTypeNames = Util.getClasses(args);
    m_throws = Util.getClasses(thr);
    m_signature = Client.getSignature(m_paramTypeNames);

    // Constructor flag.

    m_isConstructor = m_name.equals(declaringClass) ||
    declaringClass.endsWith("." + m_name) ||
    m_name.equals("<init>");
    m_declaringClass = declaringClass;
  }

  JavaMethod ( Constructor m )
  {
    m_modifiers = m.getModifiers();
    m_name = m.getName();
    // Constructors have no return type, so "void" is recorded.
    m_returnTypeName = "void";

    m_paramTypeNames = Util.getClasses(m.getParameterTypes());
    if (m_paramTypeNames != null)
    {
      m_paramModes = new int[m_paramTypeNames.length];
      m_paramNames = new String[m_paramTypeNames.length];
      m_inboundParamNames = new String[m_paramTypeNames.length];
      m_paramBaseTypes = new String[m_paramTypeNames.length];
      for( int i = 0; i < m_paramTypeNames.length; i++)
      {
        m_paramModes[i] = 1;
        m_paramBaseTypes[i] = m_paramTypeNames[i];
        // Parameters get positional names, "_jPt_a_0", "_jPt_a_1" and so on.
        m_paramNames[i] = "_jPt_a_"+i;
      }
    }

    m_throws = Util.getClasses(m.getExceptionTypes());
    // The signature is computed from the Class[] parameter types, not from the converted names.
    m_signature = Client.getSignature(m.getParameterTypes());
    m_isConstructor = true;
    m_declaringClass = m.getDeclaringClass().getName();
  }

  JavaMethod ( Method m )
  {
    m_modifiers = m.getModifiers();
    m_name = m.getName();
    m_returnTypeName = Util.printClass(m.getReturnType());

    m_paramTypeNames = Util.getClasses(m.getParameterTypes());
    if (m_paramTypeNames != null)
    {
      m_paramModes = new int[m_paramTypeNames.length];
      m_paramNames = new String[m_paramTypeNames.length];
      m_inboundParamNames = new String[m_paramTypeNames.length];
      m_paramBaseTypes = new String[m_paramTypeNames.length];
      for( int i = 0; i < m_paramTypeNames.length; i++)
      {
        m_paramModes[i] = 1;
        m_paramBaseTypes[i] = m_paramTypeNames[i];
        m_paramNames[i] = "_jPt_a_"+i;
      }
    }

    m_throws = Util.getClasses(m.getExceptionTypes());
    m_signature = Client.getSignature(m.getParameterTypes());
    m_isConstructor = false;
    m_declaringClass = m.getDeclaringClass().getName();
  }

  /**
   * Copy constructor.
   * @param  m  Java method
   */
  public JavaMethod( JavaMethod m )
  {
    // Arrays are copied by reference through the getters, so changing an element of the copy's
    // parameter, mode or name arrays also changes the source method.
    m_modifiers = m.getModifiers();
    m_name = m.getName();
    m_returnTypeName = m.getReturnTypeName();

    m_paramTypeNames = m.getParamTypeNames();
    m_paramBaseTypes = m.getParamBaseTypes();
    m_paramNames = m.getParamNames();

    m_inboundParamNames = m.getInboundParamNames();

    m_throws = m.getThrows();
    m_signature = m.getSignature();
    EMPTY_SIG = new String[0];
    m_paramModes = m.getParamModes();
    m_bodyDeclReturn = m.getBodyDeclReturn();
    m_bodyBeforeCall = m.getBodyBeforeCall();
    m_bodyAfterCall = m.getBodyAfterCall();
    m_bodyBeforeReturn = m.getBodyBeforeReturn();
    m_bodyCallParamNames = m.getBodyCallParamNames();

    m_returnName = m.getReturnName();
    m_callResultName = m.getCallResultName();
    m_returnStyleMap = m.getReturnStyleMap();

    m_basePrefix = m.getBasePrefix();
    m_isConstructor = m.isConstructor();
    m_declaringClass = m.getDeclaringClass();
    m_styleApplied = m.styleApplied();
  }

  /**
   * allow append "after call" statement
   */
  public void appendBodyAfterCall(String bac)
  {
    // Appends add text after earlier fragments, so the order of calls fixes the order of the
    // generated statements.
    m_bodyAfterCall += bac;
  }

  /**
   * allow append "before call" statement
   */
  public void appendBodyBeforeCall( String bbc)
  {
    m_bodyBeforeCall += bbc;
  }

  /**
   * allow appending of "before return" client method statement
   */
  public void appendBodyBeforeReturn(String bbr)
  {
    m_bodyBeforeReturn += bbr;
  }

  /**
   * allow append declaration & return statement
   */
  public void appendBodyDeclReturn(String bdr)
  {
    m_bodyDeclReturn += bdr;
  }

  /**
   * Check to make sure this and all the classes passed are valid.
   */
  public void checkParameterClasses() throws ClassNotFoundException
  {
    // Checks the return type first, then each parameter type, then each exception type, and stops
    // at the first ClassNotFoundException; both arrays must be non-null.
    Util.checkClass(m_returnTypeName);

    for( int i = 0; i < m_paramTypeNames.length; i++ )
    {
      Util.checkClass( m_paramTypeNames[i] );
    }

    for( int i = 0; i < m_throws.length; i++ )
    {
      Util.checkClass( m_throws[i] );
    }
  }

  private void descParamTypes( String descriptor )
  {
    // Example: "(I[Ljava/lang/String;)V" has ')' at 21 and return "V", which becomes "void"; the
    // parameter text "I[Ljava/lang/String;" yields {"int", "java.lang.String[]"}.
    int pos = descriptor.indexOf(")");
    String ret = descriptor.substring(pos + 1); // Return type
    ret = getType( new String[] {ret} );
    m_returnTypeName = ret;

    // A ')' at position 1 means the descriptor is "()" followed by a return type, with no
    // parameters.
    if (pos == 1) // Only return parameter
      m_paramTypeNames = EMPTY_SIG;
    else // Extract Parameters
    {
      String params = descriptor.substring( 1, pos );
      String param;
      Vector types = new Vector();
      String[] parts = new String[] {params};

      // getType consumes one type per call from parts[0] and returns null once the text is used
      // up.
      while ( (param = getType( parts )) != null )
      {
        types.addElement(param);
      }

      m_paramTypeNames = new String[types.size()];
      types.copyInto(m_paramTypeNames);
    }
  }

  public String getBasePrefix()
  {
    return m_basePrefix;
  }

  public String getBodyAfterCall()
  {
    return m_bodyAfterCall;
  }

  public String getBodyBeforeCall()
  {
    return m_bodyBeforeCall;
  }

  public String getBodyBeforeReturn()
  {
    return m_bodyBeforeReturn ;
  }

  public String[] getBodyCallParamNames()
  {
    return m_bodyCallParamNames;
  }

  public String getBodyDeclReturn()
  { 
    return m_bodyDeclReturn; 
  }

  public String getCallResultName()
  {
    // Falls through to getReturnName, so it also gets the "__jRt_0" default for non-void methods.
    return ( m_callResultName == null ) ? getReturnName() : m_callResultName ;
  }

  public static JavaMethod[] getConstructors( Constructor[] ctors )
  {
    // Returns an empty array, never null, for null or empty input; otherwise it keeps the input
    // order.
    if (ctors == null || ctors.length == 0)
      return new JavaMethod[0];

    JavaMethod[] ret = new JavaMethod[ctors.length];
    for( int i = 0; i < ctors.length; i++ )
      ret[i] = new JavaMethod(ctors[i]);
    return ret;
  }

  /**
   * Returns the name of the Class in which the method is declared/defined.
   *
   * @return      String Class name with package spec
   */
  public String getDeclaringClass()
  {
    return m_declaringClass;
  }

  /**
   * Return the exceptions of this method.
   *
   * @return exceptions of this method.
   */
  public String[] getExceptionTypes()
  {
    return m_throws;
  }

  /**
   * Return the names for the parameters after proper transformation
   * from the original names.
   */
  public String[] getInboundParamNames()
  {
    return m_inboundParamNames;
  }

  public static JavaMethod[] getMethods( Method[] methods )
  {
    if (methods == null || methods.length == 0)
      return new JavaMethod[0];

    JavaMethod[] ret = new JavaMethod[methods.length];
    for( int i = 0; i < methods.length; i++ )
      ret[i] = new JavaMethod(methods[i]);
    return ret;
  }

  /**
   * Get the modifiers for this method.
   * @see Modifier
   */
  public int getModifiers()
  {
    return m_modifiers;
  }

  public String getName()
  {
    return m_name;
  }

  public String[] getParamBaseTypes()
  {
    return m_paramBaseTypes;
  }

  public int[] getParamModes()
  {
    return m_paramModes;
  }

  public String[] getParamNames()
  {
    return m_paramNames;
  }

  public String[] getParamTypeNames()
  {
    return m_paramTypeNames;
  }

  public String getReturnName()
  {
    // Example: with no name set, a method returning "int" reports "__jRt_0", while a void method
    // reports null.
    if (m_returnName == null &&
        m_returnTypeName != null && !m_returnTypeName.equals("void") )
    {
      return "__jRt_0";
    }
    return m_returnName;
  }

  public StyleMapEntry getReturnStyleMap()
  { 
  return m_returnStyleMap; 
  }

  public String getSignature()
  {
    return m_signature;
  }

  public String[] getThrows()
  {
    return m_throws;
  }

  /**
   * Pass a String to be broken into Java Types.
   *
   * @param parts String[] The description to be broken apart. The entry in
   *                       location 0 will reflect the remaining text, so the
   *                       caller can call again to read the next type.
   *
   * @return String Returns the described Java Type or null if there is no
   *                more data.
   */
  private static String getType( String[] parts )
  {
    // A null or empty remainder ends the scan; null arises after an object type without a
    // terminating ';'.
    if (parts[0] == null || parts[0].equals("") ) return null;

    String suffix = "";
    String type = null;

    // Each leading '[' adds one "[]" to the result, so "[[I" gives "int[][]".
    while ( parts[0].startsWith("[") )
    {
      suffix += "[]";
      parts[0] = parts[0].substring(1);
    }

    int pos = 0;

    // Object types run from 'L' up to ';', with '/' turned into '.'; the remainder continues after
    // the ';'.
    if (parts[0].startsWith("L"))
    {
      pos = parts[0].indexOf(";");
      if (pos < 0)
      {
        // Without a ';', the rest of the text is taken as the class name and parts[0] is set to
        // null so the next call returns null.
        type = parts[0].substring(1);
        type = type.replace('/','.');
        parts[0] = null;
      }
      else
      {
        type = parts[0].substring(1,pos);
        type = type.replace('/','.');
        parts[0] = parts[0].substring(pos + 1);
      }
    }
    else
    {
      // Primitive codes are one character each, and float is the final fallback of the chain.
      char ch = parts[0].charAt(0);
      type =
      (ch == 'V') ? "void" :
      (ch == 'Z') ? "boolean" :
      (ch == 'B') ? "byte" :
      (ch == 'S') ? "short" :
      (ch == 'I') ? "int" :
      (ch == 'J') ? "long" :
      (ch == 'C') ? "char" :
      (ch == 'D') ? "double" : "float";
      parts[0] = parts[0].substring(1);
    }
    return type + suffix;
  }
  
  public String getUserName()
  {
    // With basePrefix "_jp" and name "_jpfoo", the result is "foo". Only the prefix's length is
    // used; the characters are not compared.
    if (m_basePrefix == null || m_basePrefix.equals("") ) return m_name;

    return m_name.substring(m_basePrefix.length());
  }

  public boolean isConstructor()
  {
    return m_isConstructor;
  }

  public boolean isPublic()
  {
    return Modifier.isPublic(getModifiers());
  }

  public boolean isStatic()
  {
    return Modifier.isStatic(getModifiers());
  }

  /**
   * Returns an indication of user or system method
   * a user method will have a <code>true</code> here
   */
  public boolean isUserMethod()
  {
    return m_isUserMethod;
  }

  /**
   * prepend "after call" statement
   */
  public void prependBodyAfterCall(String bac)
  {
    // Prepending puts the new text ahead of everything added before, the reverse of the append
    // order.
    m_bodyAfterCall = bac + m_bodyAfterCall;
  }

  /**
   * prepend "before call" statement
   */
  public void prependBodyBeforeCall( String bbc)
  {
    m_bodyBeforeCall = bbc + m_bodyBeforeCall;
  }

  public void setBodyCallParamNames(String paramName, int i)
  {
    // The array must already exist through the array setter, and i must be within its bounds.
    m_bodyCallParamNames[i] = paramName;
  }

  public void setBodyCallParamNames(String[] paramNames)
  {
    m_bodyCallParamNames = paramNames;
  }

  public void setCallResultName(String name)
  {
    m_callResultName = name;
  }
  /**
   * set names of the transformed parameters
   */
  public void setInboundParamNames(String[] names)
  {
    m_inboundParamNames = names;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public void setParamBaseTypes(String[] baseTypes)
  {
    m_paramBaseTypes = baseTypes;
  }

  public void setParamModes(int[] paramModes)
  {
    m_paramModes = paramModes;
  }

  public void setParamNames(String[] names)
  {
    m_paramNames = names;
  }

  public void setParamTypeNames(String[] names)
  {
    m_paramTypeNames = names;
  }

  /**
   * Sets returnName independent of the returnTypeName.
   */
  public void setReturnName(String name)
  {
    m_returnName = name;
  }

  public void setReturnStyleMap(StyleMapEntry styleMap)
  {
    m_returnStyleMap = styleMap;
  }

  public void setStyleApplied(boolean styleApplied)
  {
    this.m_styleApplied = styleApplied;
  }

  public boolean styleApplied()
  { 
    return m_styleApplied;
  }

  public String toString()
  {
    // The initial capacity is only a sizing hint; the buffer grows as needed.
    StringBuffer sb = new StringBuffer( 6 + 2 * getParamTypeNames().length );
    sb.append(Modifier.toString(m_modifiers));
    sb.append(" ");
    sb.append(getReturnTypeName());
    sb.append(" ");
    sb.append(m_name);
    sb.append("(");
    // A comma goes between parameter types only, giving for example "public static int
    // foo(int,java.lang.String)".
    for( int i = 0; i < m_paramTypeNames.length; )
    {
      sb.append(m_paramTypeNames[i]);
      if (++i < m_paramTypeNames.length) 
        sb.append(",");
    }
    sb.append(")");
    return sb.toString();
  }  

}
