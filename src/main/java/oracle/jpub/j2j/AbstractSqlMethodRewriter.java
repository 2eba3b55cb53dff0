package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.StyleMap;
import oracle.jpub.publish.StyleMapFactory;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.Type;

/**
 * The part the method rewriters share: the chain (each rewriter hands a method to the one before
 * it first), fresh names for the variables of generated code, and the check of the types a
 * style says cannot be passed.
 */
public abstract class AbstractSqlMethodRewriter implements SqlMethodRewriter
{
  private static int s_tempCount;

  /** The suffix of a parameter's type by its mode: OUT and IN OUT pass one-element arrays. */
  protected String[] modeSuffix = { "", "", "[]", "[]" };

  protected AbstractSqlMethodRewriter m_prevUmr;
  protected Messages m_mesg;

  protected AbstractSqlMethodRewriter(SqlMethodRewriter prev, Options options,
                                      SqlReflector reflector, Messages mesg)
  {
    m_prevUmr = (AbstractSqlMethodRewriter) prev;
    m_mesg = mesg;
  }

  /** The type a parameter of the given mode ends up with, after the rewriters before this one. */
  String getTargetType(String paramType, int mode)
  {
    return m_prevUmr == null ? paramType : m_prevUmr.getTargetType(paramType, mode);
  }

  /** Hands the method to the rewriters before this one; the first gives it back as it is. */
  public SqlJavaMethod rewrite(SqlJavaMethod method, boolean isConnScopeMethod)
  {
    return m_prevUmr == null ? method : m_prevUmr.rewrite(method, isConnScopeMethod);
  }

  public String getTempName()
  {
    return "__jPt_" + s_tempCount++;
  }

  public String getTempName(String base)
  {
    return base + "_" + s_tempCount++;
  }

  /**
   * Whether a parameter type cannot be passed in its mode: the style's IN_ERROR (for IN and IN
   * OUT) or OUT_ERROR (for OUT and IN OUT) says so; with report, the error is printed.
   */
  public static boolean errorCheck(String method, String paramType, int paramMode, boolean report,
                                   boolean isConnScopeMethod)
  {
    StyleMap style = StyleMapFactory.getSubclassStyleMap();
    String in = paramMode == 2 ? null : style.findProp(paramType, StyleMap.IN_ERROR, null, null,
                                                       null, paramType, null, isConnScopeMethod);
    String out = paramMode < 2 ? null : style.findProp(paramType, StyleMap.OUT_ERROR, null, null,
                                                       null, paramType, null, isConnScopeMethod);
    if (report && in != null)
      Messages.getMessages().printError(JPubMessages.inError(method, in.trim()));
    if (report && out != null)
      Messages.getMessages().printError(JPubMessages.outError(method, out.trim()));
    return in != null || out != null;
  }

  /** Whether a result type cannot be returned: the style's OUT_ERROR says so. */
  public static boolean errorCheck(String method, String returnType, boolean report,
                                   boolean isConnScopeMethod)
  {
    String out = StyleMapFactory.getSubclassStyleMap().findProp(returnType, StyleMap.OUT_ERROR,
        null, null, null, returnType, null, isConnScopeMethod);
    if (report && out != null)
      Messages.getMessages().printError(JPubMessages.returnError(method, returnType, out.trim()));
    return out != null;
  }

  /** The SQL result type of a rewritten method: kept when its Java type was kept. */
  protected void setReturnType(JavaMethod method, String returnTypeName, String targetTypeName,
                               Type returnType)
  {
    if (method instanceof SqlJavaMethod)
      ((SqlJavaMethod) method).setReturnType(returnTypeName.equals(targetTypeName) ? returnType
                                                                                  : null);
  }
}
