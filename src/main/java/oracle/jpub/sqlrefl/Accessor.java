package oracle.jpub.sqlrefl;

import oracle.jpub.Options;

/**
 * The generated code of one attribute (or of a collection's elements): the base class's getter and
 * setter with their signatures, the user subclass's methods, and the statements that serialize
 * the value. A prototype made with the options alone builds the accessors with newAccessor.
 */
public abstract class Accessor
{
  protected String m_mapType;
  protected String m_declaration = "";
  protected String m_declarationSig = "";
  protected String[][] m_declSigArray;
  protected String m_subclassDecl = "";
  protected String m_subclassDeclSig = "";
  protected String[][] m_subclassDeclSigArray;
  protected String m_writeDecl = "";
  protected String m_readDecl = "";
  protected String m_connectDecl = "";
  protected String m_subclassDeclHelper = "";
  protected Map m_map;
  protected Options m_options;

  protected Accessor(String mapType, String decl, String declSig, String[][] declSigArray,
                     String subclassDecl, String subclassDeclSig, String[][] subclassDeclSigArray,
                     String writeDecl, String readDecl, String connectDecl,
                     String subclassDeclHelper, Map map, Options options)
  {
    this(mapType, decl, declSig, declSigArray, subclassDecl, subclassDeclSig,
         subclassDeclSigArray, subclassDeclHelper, map, options);
    m_writeDecl = writeDecl;
    m_readDecl = readDecl;
    m_connectDecl = connectDecl;
  }

  protected Accessor(String mapType, String decl, String declSig, String[][] declSigArray,
                     String subclassDecl, String subclassDeclSig, String[][] subclassDeclSigArray,
                     String subclassDeclHelper, Map map, Options options)
  {
    m_mapType = mapType;
    m_declaration = decl;
    m_declarationSig = declSig;
    m_declSigArray = declSigArray;
    m_subclassDecl = subclassDecl;
    m_subclassDeclSig = subclassDeclSig;
    m_subclassDeclSigArray = subclassDeclSigArray;
    m_subclassDeclHelper = subclassDeclHelper;
    m_map = map;
    m_options = options;
  }

  protected Accessor(Options options)
  {
    m_options = options;
  }

  /** Whether a Java type is boolean, which beans also read with isX. */
  protected boolean isBoolean(String javaType)
  {
    return javaType.equals("boolean") || javaType.equals("java.lang.Boolean")
        || javaType.equals("Boolean");
  }

  protected abstract Accessor newAccessor(Type mapType, int typecode, int attrIdx,
                                          String attribName, Name name, Map map,
                                          Options options);

  /** The getter and setter of the base class. */
  public String getDeclaration()
  {
    return m_declaration == null ? "" : m_declaration;
  }

  /** The signatures of the base class's accessors, for the interface it implements. */
  public String getDeclarationSig()
  {
    return m_declarationSig == null ? "" : m_declarationSig;
  }

  /** The signatures of the user subclass's accessors, for the interface it implements. */
  public String getSubclassDeclSig()
  {
    return m_subclassDeclSig;
  }

  public String getSubclassDecl()
  {
    return m_subclassDecl;
  }

  /** Code that a bean's deferred setter leaves for the connection to run. */
  public String getSubclassDeclHelper()
  {
    return m_subclassDeclHelper;
  }

  public String getWriteDecl()
  {
    return m_writeDecl;
  }

  public String getReadDecl()
  {
    return m_readDecl;
  }

  public String getConnectDecl()
  {
    return m_connectDecl;
  }
}
