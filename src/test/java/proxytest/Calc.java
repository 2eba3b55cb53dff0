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

  public static Person[] team(int size)
  {
    return new Person[size];
  }
}
