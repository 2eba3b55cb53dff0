package proxytest;

/** Static methods on ints, Strings, a bean and an array of beans, to publish as proxies. */
public class Calc
{
  public static int add(int a, int b)
  {
    return a + b;
  }

  public static String greet(String name)
  {
    return "Hello " + name;
  }

  public static Person older(Person p, int years)
  {
    p.setAge(p.getAge() + years);
    return p;
  }

  public static char initial(String name)
  {
    return name.charAt(0);
  }

  public static Person[] team(int size)
  {
    return new Person[size];
  }
}
