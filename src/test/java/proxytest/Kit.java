package proxytest;

/** Arrays that share a SQL collection type, a boolean read with get, a bean that cannot go. */
public class Kit
{
  public static int[] ints(int n)
  {
    return new int[n];
  }

  public static double[] dbls(int n)
  {
    return new double[n];
  }

  public static int sum(Integer[] a)
  {
    return a.length;
  }

  public static Flag flip(Flag f)
  {
    return f;
  }

  public static void a(Bag b)
  {
  }

  public static void b(Bag b)
  {
  }
}
