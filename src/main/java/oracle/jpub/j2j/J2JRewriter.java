/*
 * Generates Java wrapper source for the classes that -j2jclasses names, writing one file per class
 * that resolves and returning the paths written. generate resolves every name first, then writes
 * each class's header and hands each public method to method, which builds a wrapper method around
 * a call on the original. wrapped looks a type name up among the resolved classes, so that
 * parameters and results of a wrapped type are declared as its wrapper and converted with unwrap
 * and wrap. Names that fail to resolve and files that fail to write are passed to the messages
 * object and skipped.
 */
package oracle.jpub.j2j;

import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaBaseClass;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.Resolver;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Util;

/**
 * Writes a Java wrapper for each class that -j2jclasses names: the wrapper holds an instance of
 * the class in m_instance, and its public methods are the class's public methods rewritten by the
 * method rewriter, so that they take and return the style's target types and convert them around
 * the call. A wrapped class that a method takes or returns is passed as its wrapper.
 */
public class J2JRewriter
{
  private Options m_options;
  private SqlReflector m_reflector;
  private Messages m_mesg;

  public J2JRewriter(Options options, SqlReflector reflector, Messages mesg)
  {
    m_options = options;
    m_reflector = reflector;
    m_mesg = mesg;
  }

  /** Writes the wrappers; returns their files. */
  public String[] generate()
  {
    String[] names = Util.getClasses(m_options.getJ2JClasses());
    Resolver resolver = new Resolver(new JavaClassFactory(m_mesg));
    JavaMethodRewriter rewriter = new ParamMethodRewriter(m_options, m_reflector, m_mesg);
    String pkg = m_options.getPackage();
    JavaBaseClass[] classes = new JavaBaseClass[names.length];
    Vector files = new Vector();
    // All names are resolved before any wrapper is written, so that wrapped can find every class
    // even when an earlier class's method takes a later one; a failed name leaves a null slot that
    // both loops skip.
    for (int i = 0; i < names.length; i++)
    {
      try
      {
        classes[i] = (JavaBaseClass) resolver.getClass(names[i]);
      }
      catch (ClassNotFoundException e)
      {
        m_mesg.handleException(e);
      }
    }
    for (int i = 0; i < classes.length; i++)
    {
      if (classes[i] == null)
        continue;
      String target = classes[i].getTargetName(pkg);
      // Without -package the wrapper goes in the package of its target name; when that has none
      // either, no package line is written.
      String wrapperPkg = pkg != null ? pkg : Util.getPackageName(target);
      String wrapper = Util.getClassName(target);
      String name = classes[i].getName();
      StringBuffer c = new StringBuffer(wrapperPkg == null ? "" : "package " + wrapperPkg
                                                                  + ";\n\n");
      c.append("public class ").append(wrapper).append("\n{\n  protected ").append(name)
       .append(" m_instance;\n\n  public ").append(wrapper).append('(').append(name)
       .append(" instance)\n  {\n    m_instance = instance;\n  }\n\n");
      JavaMethod[] methods = classes[i].getDeclaredMethods();
      for (int m = 0; m < methods.length; m++)
      {
        if (!methods[m].isPublic())
          continue;
        // A null from the rewriter means the method gets no wrapper method.
        JavaMethod r = rewriter.rewrite(methods[m], false);
        if (r != null)
          method(c, methods[m], r, classes, pkg);
      }
      c.append("}\n");
      String file = Util.sourceFile(m_options.getDir(), wrapperPkg, wrapper + ".java");
      try
      {
        Util.writeFile(file, c.toString(), m_options.getEncoding());
        // Only files that were written are added, so the result can be shorter than the list of
        // names.
        files.addElement(file);
      }
      catch (java.io.IOException e)
      {
        m_mesg.handleException(e);
      }
    }
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }

  /** The wrapped class of a type; null when the type is not one of them. */
  private static JavaBaseClass wrapped(String type, JavaBaseClass[] classes)
  {
    for (int i = 0; i < classes.length; i++)
      if (classes[i] != null && classes[i].getName().equals(type))
        return classes[i];
    return null;
  }

  private void method(StringBuffer c, JavaMethod m, JavaMethod r, JavaBaseClass[] classes,
                      String pkg)
  {
    StringBuffer sig = new StringBuffer();
    StringBuffer unwrap = new StringBuffer();
    String[] types = r.getParamTypeNames();
    String[] inbound = r.getInboundParamNames();
    // Copied because the entries of wrapped types are swapped for their _w names below, and the
    // array that r hands out should keep its names.
    String[] call = (String[]) r.getBodyCallParamNames().clone();
    for (int i = 0; i < types.length; i++)
    {
      JavaBaseClass w = wrapped(types[i], classes);
      String type = w == null ? types[i] : w.getTargetName(pkg);
      sig.append(i > 0 ? ", " : "").append(type).append(' ').append(inbound[i]);
      // For example, call name p becomes p_w: the unwrap code declares p_w from the inbound
      // parameter, and the call passes p_w instead.
      if (w != null)
      {
        unwrap.append(w.unwrap("    ", call[i] + "_w", inbound[i]));
        call[i] = call[i] + "_w";
      }
    }
    String ret = r.getReturnTypeName();
    JavaBaseClass retWrapped = wrapped(ret, classes);
    // The throws clause and whether the method is static come from the original method m; the
    // name, parameter types and body pieces come from the rewritten r.
    String[] exceptions = m.getExceptionTypes();
    // A static method is called on its declaring class and an instance method on m_instance; a
    // void result is not assigned to the call result name.
    c.append("  public ").append(m.isStatic() ? "static " : "")
     .append(retWrapped == null ? ret : retWrapped.getTargetName(pkg)).append(' ')
     .append(r.getName()).append('(').append(sig).append(')')
     .append(exceptions.length == 0 ? "" : " throws " + String.join(", ", exceptions))
     .append("\n  {").append(r.getBodyDeclReturn()).append('\n').append(unwrap)
     .append(r.getBodyBeforeCall()).append("    ")
     .append(ret.equals("void") ? "" : r.getCallResultName() + " = ")
     .append(m.isStatic() ? m.getDeclaringClass() : "m_instance").append('.')
     .append(m.getName()).append('(').append(String.join(", ", call)).append(");\n")
     .append(r.getBodyAfterCall()).append(r.getBodyBeforeReturn());
    // A wrapped result is wrapped into the return name plus _w, and that is returned; a void
    // method gets no return statement.
    if (retWrapped != null)
      c.append(retWrapped.wrap("    " + retWrapped.getTargetName(pkg), r.getReturnName(),
                               r.getReturnName() + "_w", pkg))
       .append("    return ").append(r.getReturnName()).append("_w;\n");
    else if (!ret.equals("void"))
      c.append("    return ").append(r.getReturnName()).append(";\n");
    c.append("  }\n\n");
  }
}
