package oracle.jpub.javarefl;

/**
 * A Java class as the publisher sees it: read by reflection, or from the database's description
 * of a class loaded there.
 */
public interface JavaClass
{
  String getName();

  JavaClass getSuperJavaClass();

  JavaMethod[] getDeclaredMethods();

  boolean isSerializable();
}
