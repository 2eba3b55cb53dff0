package proxytest;

/** A bean whose boolean is read with getActive, which is no property of a published bean. */
public class Flag
{
  private String name;
  private boolean active;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public boolean getActive()
  {
    return active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }
}
