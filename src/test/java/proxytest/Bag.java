package proxytest;

/** A bean with a property of a type that cannot be published. */
public class Bag
{
  private String label;
  private java.util.List<String> items;

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public java.util.List<String> getItems()
  {
    return items;
  }

  public void setItems(java.util.List<String> items)
  {
    this.items = items;
  }
}
