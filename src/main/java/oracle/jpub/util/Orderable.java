package oracle.jpub.util;

import java.util.Hashtable;

/**
 * Something that must come after the things it depends on: Util.order puts a list in that order.
 */
public interface Orderable
{
  /**
   * Whether this depends on o, directly or through what it holds. checked holds what was already
   * visited, so that cycles end.
   */
  boolean dependsOn(Orderable o, Hashtable checked);
}
