/*
 * Builds the Java source text of the getArray, setArray, getElement and setElement methods for a
 * generated class that wraps an array held in a field named _array. The constructor calls getDecls
 * twice, once for full method bodies and once for signatures without bodies, and stores both
 * strings. getDecls picks a generator by element typecode. primitiveGetDecls boxes and unboxes
 * elements through the object-element calls. objectGetDecls calls the typed array calls and, where
 * the style map lists a conversion, routes them through private helper methods that convert each
 * element. When the bean option is on, both generators add a lazily stored array that the other
 * methods write through before use.
 */
package oracle.jpub.publish;

import oracle.jpub.JPubException;
import oracle.jpub.Options;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.Accessor;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Name;
import oracle.jpub.sqlrefl.Type;

/** Generates the getter and setter functions for an array.
*/
public class ArrayAccessor extends Accessor
{
  /**
   * Both strings are built from the same arguments, so the method set in m_declaration and the one
   * in m_declarationSig always match; only the second leaves out the bodies.
   */
  ArrayAccessor(String eltType, int typecode, int mapping, Map map, Options options)
  {
    // The superclass receives only the element type, map and options; its other name and attribute
    // slots are left null or empty here.
    super(eltType, null, null, null, "", "", null, "", map, options);

    //define the get/set methods. What's generated depends upon typecode.

    m_declaration = getDecls(eltType, typecode, mapping, false); //get/set methods
    m_declarationSig = getDecls(eltType, typecode, mapping, true); //interface signatures
  }

  /**
   * This constructor sets no declarations itself; populated instances come from newAccessor.
   */
  public ArrayAccessor(Options options)
  {
    super(options);
  }

  /**
   * Typecodes split into four paths: primitive elements, elements read through the "Oracle" typed
   * calls, those read through the "Object" calls, and user types. User types also use "Object" but
   * pass a preallocated target array. Any other typecode is reported and yields a comment in place
   * of the methods.
   */
  private String getDecls(String eltType, int typecode, int mapping, boolean signatureOnly)
  {
    switch (typecode)
    {
      // element types held as Java primitives
      case Map.TC_DOUBLE:
      case Map.TC_FLOAT:
      case Map.TC_INT:
      case Map.TC_SHORT:
        return primitiveGetDecls(eltType, typecode, signatureOnly);
      // element types accessed through the Oracle array accessors
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 19:
      case 20:
      case 21:
        return objectGetDecls(eltType, mapping, "Oracle", signatureOnly, false);
      // element types accessed through the Object array accessors
      case 15:
      case 16:
      case 17:
      case 18:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 31:
      case 32:
      case 37:
        return objectGetDecls(eltType, mapping, "Object", signatureOnly, false);
      case Map.TC_USER:
        return objectGetDecls(eltType, mapping, "Object", signatureOnly, true);
      default:
        try
        {
          // The typecode is appended so the message shows both the element type name and its
          // numeric code, e.g. "(typecode 99)".
          String tc = "(typecode " + typecode + ")";
          throw new JPubException(((JPubMessages) Messages.getMessages()).badArrayEltType(eltType + tc));
        }
        catch(Exception e)
        {
          // The exception is thrown only to be caught here and passed to the publisher's handler,
          // so the caller gets text back rather than an exception.
          Publisher.getPublisher().handleException(e);
          return "  /* unsupported element type: " + eltType + " */\n\n";
        }
    }
  }

  /**
   * The element type name is written from the Java type through the map, and the map's current
   * mapping is forwarded to the new accessor.
   */
  protected Accessor newAccessor(Type javaType, int typecode, int idx, String attName,
                                 Name name, Map map, Options options)
  {
    String  eltType = map.writeTypeName(javaType);
    int     mapping = map.getMapping();

    return new ArrayAccessor(eltType, typecode, mapping, map, options);
  }

  /**
   * oracleName picks the family of _array calls: "Oracle" yields _array.getOracleArray,
   * _array.setOracleElement and so on, and "Object" yields _array.getObjectArray. When
   * customization is set, getArray passes a newly allocated eltType[] sized to the whole array or
   * the slice, so the call fills a typed array of that length.
   */
  private String objectGetDecls(String eltType, int mapping, String oracleName,
                                boolean signatureOnly, boolean customization)
  {
    String getArrayText = null;

    StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

    // The subclass style map decides whether eltType needs a conversion when written into JDBC; a
    // null entry means values go to _array unchanged.
    StyleMapEntry intoJdbcSMEntry = styleMap.getEntry(eltType, StyleMap.INTO_JDBC_TYPE);

    String setOracleArray   = "_array.set"+oracleName+"Array";
    String setOracleElement = "_array.set"+oracleName+"Element";

    String setHelper = "";

    if (intoJdbcSMEntry != null)
    {
      // With a conversion, the public setters call these private helper names instead of _array
      // directly, and setHelper supplies their bodies.
      setOracleArray = "_array_set_oracle_Array";
      setOracleElement = "_array_set_oracle_Element";

      String jdbcType = intoJdbcSMEntry.getTargetType(eltType);

      // Each helper converts element by element with the style map's conversion expression. For an
      // eltType[] of length 3, it allocates a jdbcType[3], converts indexes 0 to 2 into it, then
      // hands it to _array. A null input array returns before _array is touched, so passing null
      // leaves the stored array as it was. In bean mode the indexed and element helpers first
      // flush any lazily stored array.
      setHelper = 
        "  private void "+setOracleArray+"("+eltType+"[] __jPt_0) throws java.sql.SQLException \n"+
        "  {\n"+
        "     if (__jPt_0==null) return;\n"+
        "     "+jdbcType+"[] __jPt_1 = new "+jdbcType+"[__jPt_0.length];\n"+
        "     for (int i=0; i<__jPt_0.length; i++) \n"+
        "     {\n"+
        "        "+styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "__jPt_0[i]", "__jPt_1[i]",
                                      null, eltType, jdbcType, false)+"\n"+
        "     }\n"+
        "     _array.set"+oracleName+"Array(__jPt_1); \n"+
        "  }\n"+

        "  private void "+setOracleArray+"("+eltType+"[] __jPt_0, long index) throws java.sql.SQLException \n"+
        "  {\n"+
        "     if (__jPt_0==null) return;\n"+
                (m_options.getGenerateBean()?
        "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
        "     "+jdbcType+"[] __jPt_1 = new "+jdbcType+"[__jPt_0.length];\n"+
        "     for (int i=0; i<__jPt_0.length; i++) \n"+
        "     {\n"+
        "        "+styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "__jPt_0[i]", "__jPt_1[i]",
                                      null, eltType, jdbcType, false)+"\n"+
        "     }\n"+
        "     _array.set"+oracleName+"Array(__jPt_1, index); \n"+
        "  }\n"+

        "  private void "+setOracleElement+"("+eltType+" a, long index) throws java.sql.SQLException\n"+
        "  {\n"+
                (m_options.getGenerateBean()?
        "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
        "     "+jdbcType+" __jPt_0;\n"+
        "        "+styleMap.findProp(eltType, StyleMap.INTO_JDBC_TYPE, "a", "__jPt_0",
                                      null, eltType, jdbcType, false)+"\n"+
        "     _array.set"+oracleName+"Element(__jPt_0, index); \n"+
        "  }\n";
    }

    // Reading mirrors writing: a conversion out of JDBC, if listed, swaps the get calls for
    // private helpers.
    StyleMapEntry outofJdbcSMEntry = styleMap.getEntry(eltType, StyleMap.OUTOF_JDBC_TYPE);

    String getOracleArray   = "_array.get"+oracleName+"Array";
    String getOracleElement = "_array.get"+oracleName+"Element";

    String getHelper = "";

    if (outofJdbcSMEntry != null)
    {
      getOracleArray = "_array_get_oracle_Array";
      getOracleElement = "_array_get_oracle_Element";

      String jdbcType = outofJdbcSMEntry.getTargetType(eltType);

      // The helpers read jdbcType values from _array and return null when _array gives null.
      // Otherwise they convert each value into a new eltType array of the same length, and the
      // single-element helper converts one value.
      getHelper = 
        "  private "+eltType+"[] "+getOracleArray+"() throws java.sql.SQLException \n"+
        "  {\n"+
                (m_options.getGenerateBean()?
        "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
        "     "+jdbcType+"[] __jPt_0 = ("+jdbcType+"[]) _array.get"+oracleName+"Array();\n"+
        "     if (__jPt_0==null) return null;\n"+
        "     "+eltType+"[] __jRt_0 = new "+eltType+"[__jPt_0.length];\n"+
        "     for (int i=0; i<__jPt_0.length; i++) \n"+
        "     {\n"+
        "        "+styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0[i]", "__jPt_0[i]",
                                      null, eltType, jdbcType, false)+"\n"+
        "     }\n"+
        "     return __jRt_0; \n"+
        "  }\n"+
        "  private "+eltType+"[] "+getOracleArray+"(long index, int count) throws java.sql.SQLException \n"+
        "  {\n"+
                (m_options.getGenerateBean()?
        "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
        "     "+jdbcType+"[] __jPt_0 = ("+jdbcType+"[])_array.get"+oracleName+"Array(index, count);\n"+
        "     if (__jPt_0==null) return null;\n"+
        "     "+eltType+"[] __jRt_0 = new "+eltType+"[__jPt_0.length];\n"+
        "     for (int i=0; i<__jPt_0.length; i++) \n"+
        "     {\n"+
        "        "+styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0[i]", "__jPt_0[i]",
                                      null, eltType, jdbcType, false)+"\n"+
        "     }\n"+
        "     return __jRt_0; \n"+
        "  }\n"+

        "  private "+eltType+" "+getOracleElement+"(long index) throws java.sql.SQLException\n"+
        "  {\n"+
                (m_options.getGenerateBean()?
        "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
        "     "+jdbcType+" __jPt_0 = ("+jdbcType+")_array.get"+oracleName+"Element(index);\n"+
        "     "+eltType+" __jRt_0; \n"+
        "        "+styleMap.findProp(eltType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0", "__jPt_0",
                                       null, eltType, jdbcType, false)+"\n"+
        "     return __jRt_0;\n"+
        "  }\n";
    }

    // *** Given array element type, define get/setArray and get/setElement.
    // *** Use Java array convention for array type (i.e. elt[]).

    // Define getArray () method.


    String getArrayHead = "  public " + eltType + "[] getArray(";

    // In bean mode getArray() returns the lazily stored array without touching _array, so a value
    // set through setArray(a) is seen at once, before it has been written.
    String getArrayCall = ") throws SQLException\n  {\n" +

                          (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { return _lazyArray; }\n":"")+

                          "    return (" + eltType + "[]) " + getOracleArray + "(";

    // There are three shapes. Signature mode ends with a semicolon. With customization the body
    // becomes e.g. "return (Foo[]) _array.getObjectArray(new Foo[_array.length()]);". Otherwise
    // the call takes no arguments.
    getArrayText = getArrayHead +

          (signatureOnly?  ") throws SQLException; \n"

            : (customization? getArrayCall + "\n      new " + eltType + "[_array.length()]);\n  }\n\n"
                            : getArrayCall + ");\n  }\n\n"));

    // The indexed read does not take a slice from the lazy array; in bean mode it first writes the
    // lazy array through _setArray, clears it, then reads the slice from _array.
    String getArrayCallIndexed = ") throws SQLException\n  {\n" +
                                 (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                                 "    return (" + eltType + "[]) " + getOracleArray + "(";

    // Define getArray(long index, int count) method.
    getArrayText += getArrayHead + "long index, int count" +
          (signatureOnly?  ") throws SQLException; \n"
           : (customization? getArrayCallIndexed + "index,\n" +
                             "      new " + eltType + "[_array.sliceLength(index, count)]);\n  }\n\n"
                           : getArrayCallIndexed + "index, count);\n" +
                             "  }\n\n"));

    // In bean mode the public setArray only stores the array in _lazyArray, and the method that
    // writes to _array is renamed _setArray; the flush lines in the other methods call that
    // renamed method. getElement and setElement likewise gain a leading underscore in bean mode.
    String setArrayText      = null;
    String setArrayTextIndex = null;

    //define setArray() method
    setArrayText = (m_options.getGenerateBean()?"  private "+eltType+"[] _lazyArray;\n":"")+

                   (m_options.getGenerateBean()?"  public void setArray("+eltType+"[] a) { _lazyArray = a; };\n":"")+

                   "  public void " + (m_options.getGenerateBean() ? "_" : "") +
                   "setArray(" +eltType +"[] a) throws SQLException";

    // Define setArray(long index) method.
    setArrayTextIndex = "  public void setArray("+eltType+"[] a, long index) throws SQLException";


    // Signature mode closes each declaration with a semicolon; the _lazyArray field and lazy
    // setArray lines are part of setArrayText in both modes.
    if (signatureOnly)
    {
      setArrayText = setArrayText + "; \n";
      setArrayTextIndex = setArrayTextIndex + "; \n";
    }
    else
    {
      // The full setter delegates to setOracleArray, which is either the direct _array call or the
      // converting helper chosen above.
      setArrayText = setArrayText + "\n  {\n    "+setOracleArray+"(a);\n"+
                                   "  }\n\n";

      // The indexed setter flushes the lazy array first, so the write at index lands on the array
      // the bean currently holds.
      setArrayTextIndex = setArrayTextIndex + "\n  {\n"+
                        (m_options.getGenerateBean()?
      "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                                              "    "+
                                              setOracleArray+"(a, index);\n"+
                                              "  }\n" +
                                              "\n";
    }

    // Methods appear in a fixed order: the getArray pair, the setArray pair, getElement,
    // setElement, then any set and get helpers. In bean mode the element methods flush the lazy
    // array before reading or writing one slot.
    return getArrayText + setArrayText + setArrayTextIndex +

           "  public " + eltType + " " + (m_options.getGenerateBean() ? "_" : "") 

           + "getElement(long index) " + "throws SQLException" +

           (signatureOnly ? "; \n"
            : "\n  {\n" + (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                           "    return (" +
                     eltType + ") " + getOracleElement + "(index);\n" +
                           "  }\n" +
                           "\n") +

           "  public void " + (m_options.getGenerateBean() ? "_" : "")
           + "setElement(" + eltType + " a, long index) throws SQLException" +

           ( signatureOnly ? "; \n"
              : "\n  {\n" + (m_options.getGenerateBean()?
      "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                             "    " +
            setOracleElement + "(a, index);\n" +
                             "  }\n" +
                             "\n") +
           setHelper +
           getHelper;
  }

  /**
   * Primitive elements are moved through the object-element calls of _array and boxed in a wrapper
   * class. A double element is read as "((Double) _array.getObjectElement(index)).doubleValue()"
   * and written as "new Double(a)". Whole-array reads and writes pass the array to _array.getArray
   * and _array.setArray directly.
   */
  private String primitiveGetDecls(String eltType, int typecode, boolean signatureOnly)
  {
    String ifShort = "";
    String valueType = eltType;
    // A short is read back as an Integer, so getElement emits "(short) ((Integer)
    // _array.getObjectElement(index)).intValue()". setElement emits new Integer(a), which widens
    // the short.
    if (typecode == Map.TC_SHORT)
    {
      // elements of this type are read back as Integer and narrowed
      ifShort = "(short) ";
      valueType = "int";
    }

    // Double and float get their own wrappers; every other primitive typecode reaching here falls
    // to Integer.
    String wrapperType =
      typecode == Map.TC_DOUBLE ? "Double"
      : (typecode == Map.TC_FLOAT ? "Float" : "Integer");

    String getArrayText = null;

    String  getArrayHead = "  public " + eltType + "[] getArray(";

    // This uses the same lazy shortcut as the object path: in bean mode getArray() returns
    // _lazyArray unchanged if it is set.
    String getArrayCall = ") throws SQLException\n  {\n" +

                           (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { return _lazyArray; }\n":"")+

                          "    return (" + eltType + "[]) _array.getArray(";

    getArrayText = getArrayHead +

                   (signatureOnly ? ") throws SQLException; \n"
                                  : getArrayCall +
                                               ");\n}\n" +
                                               "\n");

    // As in the object path, the slice read flushes the lazy array into _array before reading
    // index and count from it.
    String getArrayCallIndexed = ") throws SQLException\n  {\n" +

                                 (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+

                                 "    return (" + eltType + "[]) _array.getArray(";

    // Define getArray(long index, int count) method.
    getArrayText += getArrayHead + "long index, int count";

    getArrayText += (signatureOnly ? ") throws SQLException; \n"
                                   : getArrayCallIndexed + "index, count);\n" +
                                                           "  }\n" +
                                                           "\n");

    String setArrayText      = null;
    String setArrayTextIndex = null;

    //define setArray() method
    setArrayText = (m_options.getGenerateBean()?"  private "+eltType+"[] _lazyArray;\n":"")+

                   (m_options.getGenerateBean()?"  public void setArray("+eltType+"[] a) { _lazyArray = a; };\n":"")+
                   "  public void " + (m_options.getGenerateBean() ? "_" : "") +
                   "setArray(" +eltType +"[] a) throws SQLException";

    // Define setArray(long index) method.
    setArrayTextIndex = "  public void setArray("+eltType+"[] a, long index) throws SQLException";


    // Signature mode keeps only the declarations, while the full mode's setters pass the primitive
    // array straight to _array.
    if (signatureOnly)
    {
      setArrayText = setArrayText + "; \n";
      setArrayTextIndex = setArrayTextIndex + "; \n";
    }
    else
    {
      setArrayText = setArrayText + "\n  {\n    _array.setArray(a);\n"
          +"  }\n\n";

      setArrayTextIndex = setArrayTextIndex + "\n  {\n"+
                        (m_options.getGenerateBean()?
      "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                                              "    _array.setArray(a, index);\n"+
                                              "  }\n" +
                                              "\n";
    }

    // The returned text has the same order and bean renaming as objectGetDecls, differing only in
    // the boxed element calls.
    return getArrayText + setArrayText + setArrayTextIndex +

                 "  public " + eltType + " " + (m_options.getGenerateBean() ? "_" : "") 

                 + "getElement(long index) " + "throws SQLException" +

                 ( signatureOnly ? "; \n"
                    : "\n  {\n" + (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                                   "    return " +
                     ifShort + "((" + wrapperType + ") _array.getObjectElement(index))." +
                     valueType + "Value();\n" +
                                   "  }\n" +
                                   "\n") +

                 "  public void " + (m_options.getGenerateBean() ? "_" : "") 

                 + "setElement(" + eltType + " a, long index) throws SQLException" +

                 ( signatureOnly ? "; \n"
                    : "\n  {\n" + (m_options.getGenerateBean()?
    "    if (_lazyArray!=null) { _setArray(_lazyArray); _lazyArray = null; }\n":"")+
                                   "    _array.setObjectElement(" +
                     "new "+ wrapperType +
                     "(a), index);\n" +
                                   "  }\n" +
                                   "\n");
  }
}
