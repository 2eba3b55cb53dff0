package proxytest;

/** A bean with two properties, for the tests of proxy publishing. */
public class Person
{
  private String name;
  private int age;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getAge()
  {
    return age;
  }

  public void setAge(int age)
  {
    this.age = age;
  }
}
