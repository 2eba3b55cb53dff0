package oracle.jpub.j2j;

import oracle.jpub.javarefl.JavaMethod;

/**
 * Rewrites a Java method into one whose parameters and result have the style's target types,
 * with the conversion code before and after the call.
 */
public interface JavaMethodRewriter
{
  JavaMethod rewrite(JavaMethod method, boolean isConnScopeMethod);
}
