package oracle.jpub.publish;

import oracle.jpub.sqlrefl.Method;

/**
 * Decides which methods are published: -filtermodes and -filtertypes register one each.
 */
public interface MethodFilter
{
  boolean acceptMethod(Method method);
}
