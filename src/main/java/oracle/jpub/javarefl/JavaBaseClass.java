/*
 * Describes a Java class for the generator, built either by reflecting a loaded Class, which fills
 * method and constructor vectors, or from explicitly given parts, which fill the arrays directly.
 * The getters turn the vectors into cached arrays on first use. The superclass is kept as a name
 * and resolved through the Resolver on demand, which lets getAttribute, isAssignableTo and
 * isSerializable walk up the hierarchy. wrap and unwrap emit generated source lines that convert
 * between an instance and its target wrapper class.
 */
package oracle.jpub.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.jpub.util.Util;

public class JavaBaseClass implements JavaClass
{
  protected String m_name;

  protected int m_modifiers;

  protected boolean m_isInterface;

  protected String m_superclass;

  protected String[] m_interfaces;

  protected JavaMethod[] m_declaredMethods;

  protected JavaMethod[] m_declaredConstructors;

  protected Vector m_methodV;

  protected Vector m_constructorV;

  protected Resolver m_resolver;

  protected boolean m_isInvalid;

  protected Boolean m_isSerializable;

  protected static JavaMethod[] EMPTY_METHODS = new JavaMethod[0];

  protected static JavaMethod[] EMPTY_CONSTRUCTORS = new JavaMethod[0];

  private String m_targetName;

  private String m_targetInterface;

  /**
   * Keeps only public declared methods and constructors; inherited members are reached later by
   * walking getSuperJavaClass.
   */
  JavaBaseClass(Resolver resolver, Class clazz)
  {
    m_resolver = resolver;
    m_name = clazz.getName();
    m_modifiers = clazz.getModifiers();

    if (clazz.getSuperclass() != null)
      setSuperclass(clazz.getSuperclass().getName());

    Class[] interfaces = clazz.getInterfaces();
    m_interfaces = new String[interfaces.length];

    for (int i=0; i<interfaces.length; i++)
      m_interfaces[i] = interfaces[i].getName();

    m_methodV = new Vector();

    Method[] methods = clazz.getDeclaredMethods();

    for (int i=0; i<methods.length; i++)
      if (Modifier.isPublic(methods[i].getModifiers()))
        m_methodV.addElement(new JavaMethod(methods[i]));

    m_constructorV = new Vector();

    Constructor[] constrs = clazz.getDeclaredConstructors();

    for (int i=0; i<constrs.length; i++)
      if (Modifier.isPublic(constrs[i].getModifiers()))
        m_constructorV.addElement(new JavaMethod(constrs[i]));
  }

  /**
   * The arrays are stored as given, so getDeclaredMethods and getDeclaredConstructors return them
   * directly instead of building from the vectors.
   */
  JavaBaseClass(Resolver resolver, String name, String superclass,
                int modifiers, JavaMethod[] methods,
                JavaMethod[] constructors, String[] interfaces)
  {
    m_resolver = resolver;
    m_name = name;
    // name may be given as "name:targetName#targetInterface"
    int delim = m_name.indexOf(':');
    // For example, "a.B:C#D" gives name "a.B", target name "C" and target interface "D"; "a.B:C"
    // leaves the target interface null.
    if (delim >= 0) {
      m_targetName = m_name.substring(delim + 1);
      m_name = m_name.substring(0, delim);
    }
    if (m_targetName != null)
    {
      delim = m_targetName.indexOf('#');
      if (delim >= 0) {
        m_targetInterface = m_targetName.substring(delim + 1);
        m_targetName = m_targetName.substring(0, delim);
      }
    } else {
      m_targetName = null;
    }
    m_isInvalid = false;
    m_modifiers = modifiers;
    m_superclass = superclass;
    m_declaredMethods = methods;
    m_declaredConstructors = constructors;
    m_interfaces = interfaces;
  }

  /**
   * The vector is copied into m_declaredConstructors only on the first getDeclaredConstructors
   * call, so additions after that call do not show in the returned array.
   */
  void addConstr(JavaMethod constructor)
  {
    m_constructorV.addElement(constructor);
  }

  /**
   * As with addConstr, a method added after the first getDeclaredMethods call is missing from the
   * cached array.
   */
  void addMethod(JavaMethod method)
  {
    m_methodV.addElement(method);
  }

  /**
   * Equality rests on the class name alone.
   */
  public boolean equals(Object subject)
  {
    return (subject != null &&
            subject instanceof JavaBaseClass &&
            m_name.equals(((JavaBaseClass)subject).getName()));
  }

  /**
   * Finds a bean-style property type, for example "name" looks for getName() with no parameters
   * and setName(x) with one, both public and non-static. The type comes from whichever matching
   * method is found first.
   */
  public String getAttribute(String name)
  {
    if ((name == null) || isInvalid())
      return null;

    String aname = name.substring(0, 1).toUpperCase() + name.substring(1);
    String getter = "get" + aname;
    String setter = "set" + aname;
    boolean foundGetter = false;
    boolean foundSetter = false;
    String type = null;

    JavaClass klasse = this;

    // The search stops at java.lang.Object, at an unresolvable superclass, or once both getter and
    // setter are found, even in different classes.
    while (klasse != null && !klasse.getName().equals("java.lang.Object") &&
           !(foundGetter && foundSetter))
    {
      JavaMethod[] methods = klasse.getDeclaredMethods();
      for (int i=0; i<methods.length; i++)
        if ((methods[i].getName().equals(getter) ||
             methods[i].getName().equals(setter)) &&
             Modifier.isPublic(methods[i].getModifiers()) &&
             !Modifier.isStatic(methods[i].getModifiers()))
        {
          if (!foundGetter &&
              methods[i].getName().equals(getter) &&
              methods[i].getParamTypeNames().length == 0)
          {
            foundGetter = true;
            if (type == null)
              type = methods[i].getReturnTypeName();
          }

          if (!foundSetter &&
              methods[i].getName().equals(setter) &&
              methods[i].getParamTypeNames().length == 1)
          {
            foundSetter = true;
            if (type == null)
              type = methods[i].getParamTypeNames()[0];
          }
        }

        klasse = klasse.getSuperJavaClass();
    }

    return type;
  }

  public JavaMethod[] getDeclaredConstructors()
  {
    // Builds the array from the vector once; later calls return the same array.
    if (m_declaredConstructors == null)
    {
      m_declaredConstructors = new JavaMethod[m_constructorV.size()];

      if (m_declaredConstructors.length > 0)
        m_constructorV.copyInto(m_declaredConstructors);
    }

    return m_declaredConstructors;
  }

  public JavaMethod[] getDeclaredMethods()
  {
    if (m_declaredMethods == null)
    {
      m_declaredMethods = new JavaMethod[m_methodV.size()];

      if (m_declaredMethods.length > 0)
        m_methodV.copyInto(m_declaredMethods);
    }

    return m_declaredMethods;
  }

  public String[] getInterfaces()
  {
    // A null interface list becomes an empty array so callers can loop without a null check.
    if (m_interfaces == null)
      m_interfaces = new String[0];

    return m_interfaces;
  }

  public int      getModifiers()
  {
    return m_modifiers;
  }

  public String   getName()
  {
    return m_name;
  }

  public JavaClass getSuperJavaClass()
  {
    if (m_superclass == null)
      return null;

    try
    {
      // A superclass name the resolver cannot find yields null, which ends hierarchy walks.
      return m_resolver.getClass(m_superclass);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  public String   getSuperclass()
  {
    return (m_superclass == null) ? "java.lang.Object" : m_superclass;
  }

  public String getTargetInterface()
  {
    return m_targetInterface;
  }

  /**
   * Only the nullness of pkg matters. For name "a.B" with no explicit target, a null pkg gives
   * "a.BJPub" and any non-null pkg gives "BJPub".
   */
  public String getTargetName(String pkg)
  {
    String targetName = null;

    if (m_targetName != null)
      targetName = m_targetName;
    else if (pkg == null)
      targetName =  m_name + "JPub";
    else
    {
      targetName =  m_name + "JPub";

      int idx = targetName.lastIndexOf(".");
      if (idx > -1)
       targetName = targetName.substring(idx+1);
    }

    return targetName;
  }

  /**
   * A null or empty name counts as assignable. Only the directly listed interfaces are compared,
   * and their superinterfaces are not. The check then recurses up the superclass chain.
   */
  public boolean isAssignableTo(String className)
  {
    if (className == null || className.equals(getName()) ||
         className.equals("java.lang.Object") || className.equals(""))
      return true;

    for (int i=0; i<getInterfaces().length; i++)
      if (className.equals(getInterfaces()[i]))
        return true;

    if (m_superclass == null || m_superclass.equals("java.lang.Object") ||
         getSuperJavaClass() == null)
      return false;

    return (getSuperJavaClass() == null) ? false :
        ((JavaBaseClass)getSuperJavaClass()).isAssignableTo(className);
  }

  public boolean  isInterface()
  {
    return Modifier.isInterface(getModifiers());
  }

  public boolean isInvalid()
  {
    return m_isInvalid;
  }

  public boolean isSerializable()
  {
    // Computed once and cached. The result is true when the resolved superclass is serializable or
    // a directly listed interface is java.io.Serializable.
    if (m_isSerializable == null)
      if (m_superclass != null && getSuperJavaClass() != null &&
          getSuperJavaClass().isSerializable())
        m_isSerializable = Boolean.TRUE;
      else
      {
        for (int i=0; i<getInterfaces().length; i++)
          if (getInterfaces()[i].equals("java.io.Serializable"))
          {
            m_isSerializable = Boolean.TRUE;
            break;
          }

        if (m_isSerializable == null)
          m_isSerializable = Boolean.FALSE;
      }

    return m_isSerializable;
  }

  void setInterfaces(String classNames)
  {
    m_interfaces = Util.getClasses(classNames);
  }

  void setSuperclass(String superclass)
  {
    m_superclass = superclass;
  }

  public void setTargetInterface(String targetInterface)
  {
    m_targetInterface = targetInterface;
  }

  public void setTargetName(String targetName)
  {
    m_targetName = targetName;
  }

  public String toString()
  {
    return (isInvalid() ? "<" + getName() + ">" : getName());
  }

  public String unwrap(String prefix, String name, String wrapperName)
  {
    // For class "a.B", prefix "    ", name "x" and wrapper "w", this emits "    a.B x =
    // w.m_instance;".
    return (prefix + getName() + " " + name + " = " +
            wrapperName + "." + "m_instance" + ";\n");
  }

  public String wrap(String prefix, String name, String wrapperName,
                     String pkg)
  {
    // A space always follows the prefix. For name "x", wrapper "w" and target "BJPub", it emits
    // "<prefix> w = new BJPub(x);".
    return (prefix + " " + wrapperName + " = new " +
            getTargetName(pkg) + "(" + name + ");\n");
  }
}
