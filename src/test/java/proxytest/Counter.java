package proxytest;

/** A class to wrap with -j2jclasses: it takes and returns BigDecimal and itself. */
public class Counter
{
  private java.math.BigDecimal count = java.math.BigDecimal.ZERO;

  public java.math.BigDecimal add(java.math.BigDecimal n)
  {
    count = count.add(n);
    return count;
  }

  public Counter copy()
  {
    Counter c = new Counter();
    c.count = count;
    return c;
  }

  public static int twice(int n)
  {
    return 2 * n;
  }
}
