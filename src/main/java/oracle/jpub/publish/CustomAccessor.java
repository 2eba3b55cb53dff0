/*
 * Generates Java source text for one attribute of a class whose data lives in a `_struct` field.
 * The text covers the attribute's getter and setter, the subclass wrapper methods, and the
 * serialization read, write and reconnect statements. `newAccessor` is the entry point: it stores
 * the map in `m_map`, then builds the getter and the setter, then the subclass methods, then the
 * serialization snippets, and packs all of these strings into a new `CustomAccessor`. Signatures
 * are collected through one-element `String[]` arrays used as out parameters and through `Vector`s
 * of name arrays. Conversion code and error entries come from the subclass `StyleMap` supplied by
 * `StyleMapFactory`.
 */
package oracle.jpub.publish;

import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.sqlrefl.Accessor;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Name;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

/**
 * One class plays two roles: an instance built with the public constructor calls `newAccessor`,
 * and each result is a private-constructor instance holding the generated strings.
 */
public class CustomAccessor extends Accessor
{
    /**
     * Passes every generated piece to `Accessor`; `subclassDeclHelper` is moved after
     * `connectDecl` in the super call, so the argument order differs from this parameter list.
     */
    private CustomAccessor(String mapType, String decl, String declSig,
                           String[][] decSigArray, 
                           String subclassDecl, String subclassDeclSig,
                           String[][] subclassDeclSigArray,
                           String subclassDeclHelper,
                           String writeDecl, String readDecl, String connectDecl,
                           Map map, Options options)
    {
        super(mapType, decl, declSig, decSigArray, subclassDecl, subclassDeclSig, subclassDeclSigArray, writeDecl, readDecl, connectDecl, subclassDeclHelper, map, options);
    }




    /**
     * Builds an instance without any generated text; `m_map` stays unset until `newAccessor`
     * assigns it.
     */
    public CustomAccessor(Options options)
    {
        super(options);
    }

    /**
     * Returns the getter source and appends its signature to `declSig[0]`. If the style map has an
     * OUT_ERROR entry for the type, it returns only a `//` error line and appends no signature.
     */
    private String getterDecl(Type mapType, int typecode, String name, String nameSuffix, int mapping, int attrNum, String renameJavaMethodPrefix, String[] declSig, Vector declSigV)
    {
      StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
      // an OUT_ERROR entry on the style map yields an error comment instead of a getter
      String error = styleMap.findProp(mapType, StyleMap.OUT_ERROR, null, null, null, m_map.writeTypeName(mapType), null, false);

      if (error != null)
        return "// " + JPubMessages.getterOutError(mapType.toString(), error);

      // A renamed getter name is recorded only when the prefix is non-empty, for example prefix
      // "_" and suffix "Name" give "_getName".
      if(renameJavaMethodPrefix != null && renameJavaMethodPrefix.length() > 0)
      {
         declSigV.addElement(new String[] {renameJavaMethodPrefix + "get" + nameSuffix});
      }


      // Typecodes 7 to 21 read through `getOracleAttribute`. Double, float and int typecodes whose
      // written type is not a wrapper type unbox a wrapper object. A short typecode always goes to
      // `shortGetterDecl`, and this branch does not check for a wrapper type. Every other typecode
      // uses plain `getAttribute`.
      if (typecode >= 7
       && typecode <= 21)
        return getterDeclHelper(mapType, nameSuffix, attrNum, renameJavaMethodPrefix, declSig, "Oracle");
      else if (
               (typecode == Map.TC_DOUBLE
               || typecode == Map.TC_FLOAT
               || typecode == Map.TC_INT)
          && !Util.isWrappedType(m_map.writeTypeName(mapType)))
        return jdbcGetterDecl(mapType, typecode, nameSuffix, attrNum, renameJavaMethodPrefix, declSig);
      else if (typecode == Map.TC_SHORT)
        return shortGetterDecl(nameSuffix, attrNum, renameJavaMethodPrefix, declSig);
      else
        return getterDeclHelper(mapType, nameSuffix, attrNum, renameJavaMethodPrefix, declSig, "");
    }

    /**
     * Without an OUTOF_JDBC_TYPE entry, the getter casts the fetched attribute straight to the
     * mapped type. With an entry, the getter fetches the attribute into `__jPt_0` as the entry's
     * target type. It then runs the style map's conversion snippet and returns `__jRt_0`, which
     * starts at the `Util.nullify` value of the mapped type.
     */
    private String getterDeclHelper(Type mapType, String nameSuffix, int attrNum, String renameJavaMethodPrefix, String[] declSig, String oraclePrefix)
    {
      String signature = "  "
                + m_options.getJavaAccess()
                + m_map.writeTypeName(mapType)
                + " " + renameJavaMethodPrefix + "get"
                + nameSuffix + "() throws SQLException";

      // The getter and the setter both append here, so `declSig[0]` ends up holding both
      // signatures, each ended by ";\n".
      declSig[0]+=signature+";\n";

      StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

      StyleMapEntry entry = styleMap.getEntry(mapType, StyleMap.OUTOF_JDBC_TYPE);

      if(entry == null)
      {
          return signature
                + "\n  { return ("
                + m_map.writeTypeName(mapType)
                + ") _struct.get"+oraclePrefix+"Attribute(" + attrNum
                + "); }";
      }

      String target_type = entry.getTargetType(mapType);
      // The conversion snippet is expected to fill `__jRt_0` from `__jPt_0`; the generated body
      // declares both names before the snippet runs.
      String conversionCall = styleMap.findProp(mapType, StyleMap.OUTOF_JDBC_TYPE, "__jRt_0", "__jPt_0", null, m_map.writeTypeName(mapType), target_type, false);

      return signature + "\n" +
             "  { \n" +
             "     " + m_map.writeTypeName(mapType) + " __jRt_0 = "+
             Util.nullify(m_map.writeTypeName(mapType)) + "; \n"+
             "     " + target_type + " __jPt_0 =" +
             "("+ target_type + ") _struct.get"+oraclePrefix+"Attribute(" + attrNum
                + ");\n" +
             "     " + conversionCall + "\n" +
             "     return __jRt_0; \n"+
             "  }";
    }

    /**
     * Matches exactly five class names. The write and read paths both use this test, so a value
     * written as `getBytes()` is always read back through the type's `byte[]` constructor.
     */
    public static boolean isGetBytesSerializable(String typeName) {
      return (typeName.equals("oracle.sql.NUMBER")
          || typeName.equals("oracle.sql.DATE")
          || typeName.equals("oracle.sql.TIMESTAMP")
          || typeName.equals("oracle.sql.TIMESTAMPTZ")
          || typeName.equals("oracle.sql.TIMESTAMPLTZ")
          );

    }

    // Used for Double, Float and Integer attributes,
    // stored in Java wrapper objects.
    private String jdbcGetterDecl(Type mapType, int typecode, String nameSuffix, int attrNum, String renameJavaMethodPrefix, String[] declSig)
    {
      // The type name is reused as the unboxing method prefix: TC_DOUBLE with type "double" and
      // attribute 3 gives "((Double) _struct.getAttribute(3)).doubleValue()".
      String wrapper = typecode == Map.TC_DOUBLE
                       ? "Double"
                       : typecode == Map.TC_FLOAT ? "Float" : "Integer";

      String signature = "  "
                + m_options.getJavaAccess()
                + m_map.writeTypeName(mapType)
                + " " + renameJavaMethodPrefix + "get"
                + nameSuffix + "() throws SQLException";

      declSig[0]+=signature+";\n";

      // The generated getter compiles only when the written type name is a primitive whose
      // `xxxValue` method exists on the chosen wrapper.
      return signature + "\n  { return ((" + wrapper + ") _struct.getAttribute(" +
                  attrNum + "))."
               + m_map.writeTypeName(mapType) + "Value(); }";
    }

    // Used for Double, Float and Integer attributes,
    // stored in Java wrapper objects.
    private String jdbcSetterDecl(Type mapType, int typecode, String name, String nameSuffix, int attrNum, String renameJavaMethodPrefix, String[] declSig)
    {
      // The setter boxes the value before storing it. `setterDecl` also routes TC_SHORT here, and
      // because short is not double or float it gets the Integer wrapper, for example "new
      // Integer(s)".
      String wrapper = typecode == Map.TC_DOUBLE
                       ? "Double"
                       : typecode == Map.TC_FLOAT ? "Float" : "Integer";
      String signature = "  "
                + m_options.getJavaAccess()
                + "void " + renameJavaMethodPrefix + "set"
                + nameSuffix + "(" + m_map.writeTypeName(mapType) + " "
                + name + ") throws SQLException";

      declSig[0]+=signature+";\n";

     return signature + "\n  { _struct.setAttribute(" + attrNum +
             ", new " + wrapper + "(" + name + ")); }";
    }

    // This one is a special case of jdbcGetterDecl.
    private String shortGetterDecl(String nameSuffix, int attrNum, String renameJavaMethodPrefix, String[] declSig)
    {
      // Pairs with the setter, which stores a short as an Integer. The getter reads that Integer
      // back and narrows it with a `(short)` cast.
      String signature = "  "
                       + m_options.getJavaAccess()
                       + "short " + renameJavaMethodPrefix + "get"
                       + nameSuffix + "() throws SQLException";

      declSig[0]+=signature+";\n";

      return signature +
                  "\n  { return (short) ((Integer) _struct.getAttribute(" +
                  attrNum + ")).intValue(); }";
    }

    /**
     * Builds the subclass set and get methods, which delegate to the superclass's possibly
     * prefixed methods. It appends their signatures to `subclassDeclSig[0]` and records their
     * names in `subclassDeclSigV`. Bean-mode deferred conversion code is written into
     * `subclassDeclHelper[0]`.
     */
    private String subclassDecl(Type mapType, String name, String nameSuffix, String renameJavaMethodPrefix, String[] subclassDeclSig, Vector subclassDeclSigV, String[] subclassDeclHelper)
    {
        StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
        String   setReturnType    = m_map.writeTypeName(mapType);
        // With an empty prefix the default bodies simply pass through to `super.setX` and
        // `super.getX` with the same type.
        String   setBody          = " { super."+renameJavaMethodPrefix+"set" + nameSuffix + "(" + name + "); }\n";
        String   nameHelper       = null;
        String   nameHelperSet    = null;

        // Type conversion is applied only when the prefix is non-empty. In that case the super
        // methods carry other names, so the subclass methods can take and return the IN entry's
        // target type.
        if(!renameJavaMethodPrefix.equals(""))
        {
            StyleMapEntry entry = styleMap.getEntry(mapType, StyleMap.IN);

            if(entry != null)
            {
                setReturnType = entry.getTargetType(mapType);
                String conversionCall = styleMap.findProp(mapType, StyleMap.IN, "__jPt_0", name, null, m_map.writeTypeName(mapType), setReturnType, false);

                // when the "in" conversion needs the connection, the value is kept
                // in a helper field and converted later
                if(m_options.getGenerateBean() &&
                         ( conversionCall.indexOf("_getConnection()") > -1 ||
                           conversionCall.indexOf("_getConnectionContext()") > -1 )
                         )
                {
                    nameHelper   = "_" + name + "Helper";
                    nameHelperSet= "_" + name + "HelperSet";
                    // After the method's closing brace, this body also declares the helper field
                    // and its boolean flag, so the returned setter text carries those two field
                    // declarations.
                    setBody      = "  { \n   " + nameHelper + " = " + name + ";\n" +
                                   "   " + nameHelperSet  + " = true;\n" +
                                   "  }\n"       +
                                   "  " + setReturnType + " " + nameHelper + ";\n"+
                                   "  boolean "+ nameHelperSet + " = false;\n";
                    // The conversion is looked up again with the helper field as its input, so the
                    // deferred code reads the stored value rather than the setter parameter.
                    conversionCall= styleMap.findProp(mapType, StyleMap.IN, "__jPt_0", nameHelper, null, m_map.writeTypeName(mapType), setReturnType, false);
                    // The generated block runs only while the flag is set and clears the flag
                    // after calling the super setter, so each stored value is converted once.
                    subclassDeclHelper[0] = "   if (" + nameHelperSet  + ")\n" +
                                            "   { " + m_map.writeTypeName(mapType) + " __jPt_0;\n" +
                                            "  " + conversionCall +
                                            "     super."+renameJavaMethodPrefix+"set" + nameSuffix + "(__jPt_0); \n" +
                                            "     " + nameHelperSet  + " = false;\n" +
                                            "   };\n";
                }
                else
                    setBody = "  { \n" +
                              "   " + m_map.writeTypeName(mapType) + " __jPt_0;\n" +
                              conversionCall +
                              "   super."+renameJavaMethodPrefix+"set" + nameSuffix + "(__jPt_0); \n" +
                              "  }\n";
            }
        }


        String   getReturnType   = m_map.writeTypeName(mapType);
        String   getBody          = " { return super."+renameJavaMethodPrefix+"get" + nameSuffix + "(); }\n";

        if(!renameJavaMethodPrefix.equals(""))
        {
            // A RETURN entry takes precedence. The OUT entry is consulted only when no RETURN
            // entry exists, and the key actually found is passed to `findProp` below.
            String entryKey = StyleMap.RETURN;
            StyleMapEntry entry = styleMap.getEntry(mapType, entryKey);

            if(entry == null)
            {
                entryKey = StyleMap.OUT;
                entry = styleMap.getEntry(mapType, entryKey);
            }

            if(entry != null)
            {
                getReturnType = entry.getTargetType(mapType);
                String returnCall = "";

                // While a deferred value is pending, the getter returns the helper field directly.
                // This happens only when the setter and getter types are equal, so the returned
                // field has the right type.
                if(m_options.getGenerateBean() && nameHelperSet != null && setReturnType.equals(getReturnType))
                     returnCall += "   if ("+nameHelperSet+") return "+nameHelper+";\n";

                getBody = "  { \n" +
                    returnCall +
                    "    " + m_map.writeTypeName(mapType) + " __jRt_0;\n" +
                    "    __jRt_0 = super."+renameJavaMethodPrefix+"get" + nameSuffix + "(); \n" +
                    "    " + getReturnType + " __jRt_1;\n" +
                    styleMap.findProp(mapType, entryKey, "__jRt_0", "__jRt_1", null, m_map.writeTypeName(mapType), getReturnType, false) +
                    "    return __jRt_1; \n"
                    + "  }\n";
            }
        }


        // Both error lookups use the setter's type as the target. A non-null result suppresses the
        // matching subclass method and its signature entries.
        String inError = styleMap.findProp(mapType, StyleMap.IN_ERROR, null, null, null, m_map.writeTypeName(mapType), setReturnType, false);
        String outError= styleMap.findProp(mapType, StyleMap.OUT_ERROR, null, null, null, m_map.writeTypeName(mapType), setReturnType, false);

        String subSetterBase = "  "
          + m_options.getJavaUserAccess()
          + "void set"
          + nameSuffix + "(" + setReturnType + " "
          + name + ") throws SQLException";


        String   subclassDecl = "";

        if (inError == null)
        {
          subclassDecl += subSetterBase + setBody;
          subclassDeclSig[0]+=subSetterBase + ";\n" ;
          // Setter entries record the method name and its parameter type; getter entries below
          // record only the name.
          subclassDeclSigV.addElement(new String[] {"set"+nameSuffix, setReturnType});
        }

         String subGetterBase =
          "  "+m_options.getJavaUserAccess()+
          getReturnType+" get"+nameSuffix+"() throws SQLException";

        boolean getIsAddedToSignature = false;

        if (outError == null)
        {
          subclassDecl += subGetterBase +  getBody;
          subclassDeclSig[0]+=subGetterBase + ";\n";
          subclassDeclSigV.addElement(new String[] {"get"+nameSuffix});
          // In bean mode a boolean getter also gets an `isX` method that delegates to `getX`, and
          // it is recorded as a signature entry.
          if (m_options.getGenerateBean() && isBoolean(getReturnType))
          {
            String subIsBase =
              "  "+m_options.getJavaUserAccess()+
              getReturnType+
              " is"+nameSuffix+"() throws SQLException";

            subclassDecl += subIsBase
              + " { return " + "get"+nameSuffix+"(); }\n";
            subclassDeclSig[0]+=subIsBase + ";\n" ;
            subclassDeclSigV.addElement(new String[] {"is"+nameSuffix});
            getIsAddedToSignature = true;
          }
        }

        String startComment;
        String endComment;
        // The methods are emitted inside a block comment only when the subclass mode is not
        // GENSUB_CALL_SUPER, there is no prefix and no `is` method was added. In every other case
        // they are emitted as live code.
        if (JavaPublisher.getGenerateSubclass() != Options.GENSUB_CALL_SUPER &&
            renameJavaMethodPrefix.length()<=0  && !getIsAddedToSignature)
        {
          startComment = "/*\n";
          endComment = "*/\n";
        }
        else
        {
          startComment = "";
          endComment = "\n";
        }

        return startComment + subclassDecl + endComment;
    }

    /**
     * Produces a private field declaration named by `tempName`; type "int" with suffix "Name"
     * gives "  private int __OtName;".
     */
    private static String tempDecl(String typeName, String nameSuffix)
    {
      return "  private "
           + typeName + " " + tempName(nameSuffix)
           + ";";
    }

    private static String tempName(String nameSuffix)
    {
      return "__Ot" + nameSuffix;
    }

  /**
   * Builds the complete accessor for one attribute. `m_map` is assigned before `getterDecl` and
   * `setterDecl` run because both of them, and their helpers, read it.
   */
  protected Accessor newAccessor(Type mapType,
                                 int typecode,
                                 int attrNum, String attribName, Name name, Map map, Options options )
  {
    String renameJavaMethodPrefix = name.renameJavaMethodPrefix();
    String typeName = map.writeTypeName(mapType);
    String javaName = map.getMemberName(attribName, name);
    String javaNameSuffix = map.getMemberNameAsSuffix(attribName);
    int    mapping   = map.getMapping();
    m_map = map;
    // A member name of "null" produces an accessor with empty strings and null signature arrays,
    // with no getter, setter or serialization code.
    if (javaName.equals("null"))
      return new CustomAccessor(typeName, "", "", null, "", "", null, "","","","", map, options);

    // The one-element array lets `getterDecl` and `setterDecl` append to a shared signature string
    // that this method reads afterwards.
    String[] declSig = new String[] {""};
    Vector   declSigV= new Vector();
    String   decl    = getterDecl(mapType, typecode, javaName, javaNameSuffix,
                                  mapping, attrNum, renameJavaMethodPrefix, declSig, declSigV);
    decl += "\n\n";
    decl += setterDecl(mapType, typecode, javaName, javaNameSuffix,
                                  mapping, attrNum, renameJavaMethodPrefix, declSig, declSigV);
    decl += "\n\n";

    // Copies each `String[]` entry from the vector: a getter entry holds one name, a setter entry
    // holds a name and a type.
    String [][]declSigArray = new String[declSigV.size()][];

    for(int i=0; i<declSigV.size(); i++)
    {
       declSigArray[i] = (String [])declSigV.elementAt(i);
    }

    String subclassDeclSig[] = new String[] {""};
    Vector subclassDeclSigV  = new Vector();
    String subclassDeclHelper[] = new String[] {""};
    String subclassDecl      = subclassDecl(mapType, javaName, javaNameSuffix, renameJavaMethodPrefix, subclassDeclSig, subclassDeclSigV, subclassDeclHelper);

      String [][]subclassDeclSigArray = new String[subclassDeclSigV.size()][];
      for(int i=0;i<subclassDeclSigV.size();i++)
          subclassDeclSigArray[i] = (String [])subclassDeclSigV.elementAt(i);


    return new CustomAccessor(typeName, decl, declSig[0], declSigArray, subclassDecl, subclassDeclSig[0], subclassDeclSigArray,subclassDeclHelper[0],
              serializableWriteDecl(typeName, typecode, javaName, javaNameSuffix,    mapping, attrNum),
              serializableReadDecl(typeName, typecode, javaName, javaNameSuffix,    mapping, attrNum),
              serializableConnectDecl(typeName, typecode, javaName, javaNameSuffix,    mapping, attrNum),
              map,
              options);


  }


     /**
      * Returns text only when serialization is on and the attribute is a user-defined type
      * (TC_USER). Suffix "Addr" gives "if (getAddr()!=null)
      * getAddr().<RESTORE_CONNECTION>(conn);", and every other case yields "".
      */
     protected String serializableConnectDecl(String typeName, int typecode, String name, String nameSuffix, int mapping, int attrNum)
    {
        if(JavaPublisher.isSerializable())
        {
          String result = "";
          if (typecode == Map.TC_USER) {
            result = "    if (get"+nameSuffix+"()!=null) get"+nameSuffix+"()."+JavaPublisher.RESTORE_CONNECTION+"(conn);";
          }
      return result;
    }
    else
      return "";
  }

    /**
     * Produces the statement that reads attribute `attrNum` into `o[attrNum]`, mirroring the
     * object that `serializableWriteDecl` writes for the same type name.
     */
    protected String serializableReadDecl(String typeName,
                                                        int typecode,
                                                        String name, String nameSuffix,
                                                        int mapping, int attrNum)
    {
        if(JavaPublisher.isSerializable())
        {

          String s = "";
          // RAW and ROWID are rebuilt from a `byte[]`; the write side stores `toJdbc()` for RAW
          // and `stringValue().getBytes()` for ROWID.
          if (typeName.equals("oracle.sql.RAW")
              ||typeName.equals("oracle.sql.ROWID")
              || isGetBytesSerializable(typeName)
              )
            s = "    o["+attrNum+"] = new "+typeName+"((byte[])ois.readObject());";
          else if (typeName.equals("oracle.sql.CHAR")
                    || typeName.equals("oracle.sql.NCHAR")
                    ) {
            // CHAR and NCHAR are rebuilt from the written `String` using the type's
            // DEFAULT_CHARSET constant.
            s = "    o["+attrNum+"] = new "+typeName+"((String)ois.readObject(),"+typeName+".DEFAULT_CHARSET);";
          }
          else if (typeName.equals("oracle.sql.BFILE")
                    ||typeName.equals("oracle.sql.BLOB")
                    ||typeName.equals("oracle.sql.CLOB")
                    ||typeName.equals("oracle.sql.ARRAY")
                    ||typeName.equals("oracle.sql.OPAQUE")
                    ||typeName.equals("oracle.sql.STRUCT")
                    ||typeName.equals("oracle.sql.JAVA_STRUCT")
                    ) {
            // These types are written as a comment instead of a statement, and the read side
            // likewise emits only a comment.
            s = "    // unable to deserialize o["+attrNum+"] for get" + nameSuffix + ": "+
            typeName + " requires a connection";
          }

          else
            s = "    o["+attrNum+"] = ois.readObject();";

          return s;
      }
    else
      return "";

  }



    /**
     * Produces the statement that writes the attribute's getter value to `oos`, with the object
     * shape chosen per type name so the read side can rebuild it.
     */
    protected String serializableWriteDecl(String typeName,
                                                         int typecode,
                                                         String name, String nameSuffix,
                                                         int mapping, int attrNum)
  {
    if(JavaPublisher.isSerializable())
    {
      String s = "";
      if (isGetBytesSerializable(typeName)) {
        s = "    oos.writeObject(get" + nameSuffix + "().getBytes());";
      }
      else if (typeName.equals("oracle.sql.RAW"))
        s = "    oos.writeObject(get" + nameSuffix + "().toJdbc());";
      else if (typeName.equals("oracle.sql.ROWID"))
        s = "    oos.writeObject(get" + nameSuffix + "().stringValue().getBytes());";
      else if (typeName.equals("oracle.sql.CHAR")
                 || typeName.equals("oracle.sql.NCHAR")) {
        s = "    oos.writeObject(get"+nameSuffix+"().stringValue());";
      }
      else if (typeName.equals("java.sql.Blob")||typeName.equals("java.sql.Clob")) {
         
        // A LOB that already implements `java.io.Serializable` is written as is; any other LOB is
        // wrapped in the matching `OracleSerialBlob` or `OracleSerialClob`.
        String jdbctype = typeName.equals("java.sql.Clob") ? "Clob" : "Blob";

        s = "java.sql."+jdbctype+" lob = get"+nameSuffix+
            "(); oos.writeObject( (lob instanceof java.io.Serializable) ? lob : (new oracle.jdbc.rowset.OracleSerial"+jdbctype+"(lob)) );";
      }
      else if (typeName.equals("oracle.sql.BFILE")
                ||typeName.equals("oracle.sql.BLOB")
                ||typeName.equals("oracle.sql.CLOB")
                ||typeName.equals("oracle.sql.ARRAY")
                ||typeName.equals("oracle.sql.OPAQUE")
                ||typeName.equals("oracle.sql.STRUCT")
                ||typeName.equals("oracle.sql.JAVA_STRUCT")
                  ) {
        s = "    // unable to serialize get"+nameSuffix+"(): "+
            typeName + " requires a connection";
      }
      else {
        // Any type not matched above, including `java.sql` LOB read paths and primitive mappings,
        // is written with a plain `writeObject` of the getter result.
        s = "    oos.writeObject(get"+nameSuffix+"());";
      }

      return s;
    }
    else
      return "";
  }


    /**
     * Mirrors `getterDecl` for setters. An IN_ERROR entry turns the setter into a `//` error line,
     * and a renamed setter's entry in `declSigV` also records its parameter type.
     */
    private String setterDecl(Type mapType, int typecode, String name, String nameSuffix, int mapping, int attrNum, String renameJavaMethodPrefix, String[] declSig, Vector declSigV )
    {
      StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();

      String error = styleMap.findProp(mapType, StyleMap.IN_ERROR, null, null, null, m_map.writeTypeName(mapType), null, false);

      if (error != null)
        return "// " + JPubMessages.setterInError(mapType.toString(), error);

      if(renameJavaMethodPrefix != null && renameJavaMethodPrefix.length() > 0)
      {
         declSigV.addElement(new String[] {renameJavaMethodPrefix + "set" + nameSuffix, m_map.writeTypeName(mapType)});
      }

      // Unlike the getter dispatch, TC_SHORT shares the wrapper-boxing path with double, float and
      // int when the written type is not a wrapper type.
      if (typecode >= 7
       && typecode <= 21)
        return setterDeclHelper(mapType, name, nameSuffix, attrNum, renameJavaMethodPrefix, declSig, "Oracle");
      else if (
               (typecode == Map.TC_DOUBLE
               || typecode == Map.TC_FLOAT
               || typecode == Map.TC_INT
               || typecode == Map.TC_SHORT)
               && !Util.isWrappedType(m_map.writeTypeName(mapType)))
        return jdbcSetterDecl(mapType, typecode, name, nameSuffix, attrNum, renameJavaMethodPrefix,declSig);
      else
        return setterDeclHelper(mapType, name, nameSuffix, attrNum, renameJavaMethodPrefix, declSig, "");


    }

    /**
     * Without an INTO_JDBC_TYPE entry, the setter stores the argument directly. With an entry, it
     * declares `__jPt_0` of the target type, initialised with `Util.nullify`. It then runs the
     * conversion snippet from the argument and stores `__jPt_0` through `set` plus `oraclePrefix`
     * plus `Attribute`.
     */
    private String setterDeclHelper(Type mapType, String name, String nameSuffix, int attrNum, String renameJavaMethodPrefix, String[] declSig, String oraclePrefix )
    {
      String   signature = "  "
                + m_options.getJavaAccess()
                + "void " + renameJavaMethodPrefix + "set"
                + nameSuffix + "(" + m_map.writeTypeName(mapType) + " "
                + name + ") throws SQLException";

      declSig[0]+=signature+";\n";

      StyleMap styleMap = StyleMapFactory.getSubclassStyleMap();
      StyleMapEntry entry = styleMap.getEntry(mapType, StyleMap.INTO_JDBC_TYPE);


      if (entry == null)
      {
        return signature + "\n  { _struct.set"+oraclePrefix+"Attribute(" + attrNum +
                ", "+name+"); }";
      }

      String target_type = entry.getTargetType(mapType);
      String conversionCall = styleMap.findProp(mapType, StyleMap.INTO_JDBC_TYPE, name, "__jPt_0", null, m_map.writeTypeName(mapType), target_type, false);

      return signature + "\n" +
             "  { \n" +
             "     " + target_type + " __jPt_0 = "+
             Util.nullify(target_type) + "; \n" +
             "     " + conversionCall + "\n" +
             "      _struct.set"+oraclePrefix+"Attribute(" + attrNum +
          ", __jPt_0); \n"+
             "  }";

    }

}
