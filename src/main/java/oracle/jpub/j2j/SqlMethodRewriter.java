package oracle.jpub.j2j;

import oracle.jpub.javarefl.SqlJavaMethod;

/**
 * Rewrites a published SQL method; each rewriter hands the method to the one before it in the
 * chain first.
 */
public interface SqlMethodRewriter
{
  SqlJavaMethod rewrite(SqlJavaMethod method, boolean isConnScopeMethod);
}
