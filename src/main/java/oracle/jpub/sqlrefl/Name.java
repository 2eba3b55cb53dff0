package oracle.jpub.sqlrefl;

/**
 * The names a published type is known by on the Java side.
 */
public interface Name
{
  /**
   * The prefix of the base class's methods: empty, unless a style converts the types of a class
   * that has a user subclass, whose methods then keep the plain names.
   */
  String renameJavaMethodPrefix();
}
