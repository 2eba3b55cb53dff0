package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.Messages;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

// Because this class implements both JavaMethodRewriter.rewrite and
// SqlMethodRewriter.rewrite, both rewrite's must be handled explicitly
public class UnwrapArraySqlMethodRewriter extends AbstractSqlMethodRewriter
  implements JavaMethodRewriter, SqlMethodRewriter
{
  /**
   * Field initializers run after the superclass constructor returns, so m_mesg here holds whatever
   * that constructor assigned.
   */
  private JavaClassFactory m_javaClassFactory = new JavaClassFactory(m_mesg);
  private Map m_map;

  public UnwrapArraySqlMethodRewriter(Options options, SqlReflector sqlReflector, Map map, Messages mesg)
  {
    super(null, options, sqlReflector, mesg);
    m_map = map;
  }

  public UnwrapArraySqlMethodRewriter(SqlMethodRewriter prevRewriter, Options options, SqlReflector sqlReflector, Map map, Messages mesg)
  {
    super(prevRewriter, options, sqlReflector, mesg);
    m_map = map;
  }

  /**
   * Works on a copy, so the method passed in is never modified. SQL collection parameters and the
   * return type become plain arrays, and generated code before and after the call converts between
   * the two. Returns null for null input or when any parameter fails errorCheck.
   */
  private JavaMethod _rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    if (origJavaMethod == null)
      return null;

    // Initialize some useful values
    JavaMethod javaMethod = null;
    Type[] paramTypes = null;
    Type returnType = null;
    Type[] paramBaseTypes = null;    

    // Only a SqlJavaMethod carries reflected Type data. For a plain JavaMethod the Type arrays
    // stay null, so none of the collection branches apply and parameters only get temporary
    // inbound names.
    if (origJavaMethod instanceof SqlJavaMethod)
    {
      // Make a copy of the method
      javaMethod = new SqlJavaMethod((SqlJavaMethod)origJavaMethod);
      // Grab additional data about types
      paramTypes = ((SqlJavaMethod)javaMethod).getParamTypes();
      returnType = ((SqlJavaMethod)javaMethod).getReturnType();
      paramBaseTypes = ((SqlJavaMethod)javaMethod).getParamTypes();
    }
    else
    {
      javaMethod = new JavaMethod(origJavaMethod);
    }

    String returnTypeName = javaMethod.getReturnTypeName();
    String[] paramTypeNames = javaMethod.getParamTypeNames();
    String[] paramNames = javaMethod.getParamNames();
    String[] paramBaseTypeNames = javaMethod.getParamBaseTypes();
    int[] paramModes = javaMethod.getParamModes();

    // If no body call parameter names were set yet, this rewriter fills them in
    boolean bodyCallParamNamesUpdate = false;

    // Call argument names are filled in only when no earlier rewriter has set them. Names set
    // earlier are kept.
    if (javaMethod.getBodyCallParamNames() == null) {
        bodyCallParamNamesUpdate = true;
        javaMethod.setBodyCallParamNames(new String[paramTypeNames.length]);
    }


    String[] newParamBaseTypeNames = new String[paramTypeNames.length];
    String[] newParamTypes = new String[paramTypeNames.length];
    String[] inboundParamNames = new String[paramTypeNames.length];

    for (int i=0; i<paramTypeNames.length; i++)
    {
      String paramBaseTypeName = Util.printClass(paramBaseTypeNames[i]);

      // Only SqlJavaMethods carry reflected types
      Type paramBaseType = (paramBaseTypes == null) ? null : paramBaseTypes[i]; // can be null

      String paramName = paramNames[i]; // can be null
      String paramTypeName = paramTypeNames[i];
      
      // Errors are not reported here (report is false). One bad parameter rejects the whole
      // method, and the copy with any code already appended is dropped.
      if (this.errorCheck(
         javaMethod, 
         paramBaseTypeName, paramModes[i], 
         false,
         isConnScopeMethod))
      {
        return null;
      }
     
      newParamBaseTypeNames[i] = paramBaseTypeName;
      // Every parameter gets a fresh inbound name, even one that is not rewritten, and the new
      // signature uses these names.
      inboundParamNames[i] = this.getTempName();

      // Taken only when the declared and base type names are identical and end in "[]", e.g. both
      // "Foo[]".
      if (    
          ( // IN mode, array parameter type
            (paramModes[i] == 1)
            && (paramBaseType != null)
            && paramBaseTypeName.endsWith("[]")
            && paramTypeName.equals(paramBaseTypeName)
          )
         )
      {
        // SUPPORTED: IN ARRAY
        int idxEnd = paramBaseTypeName.length() - "[]".length();
        String paramCompTypeName = paramBaseTypeName.substring(0, idxEnd);

        // The generated code allocates one collection per inbound element array and fills it
        // through setArray. An inbound array of length 3 gives three setArray() calls.
        if (paramBaseType instanceof SqlCollectionType)
        { 
          String tmpNewParamType = null;
          Type elem = null;

          try
          {
            elem = ((SqlCollectionType)paramBaseType).getComponentType();
            tmpNewParamType = m_map.writeTypeName(elem) + "[]";
          }
          catch (Exception e)
          {
             m_mesg.printError("Error reflecting component type of " + paramBaseType);
          }

          paramName = this.getTempName(); 
          newParamBaseTypeNames[i] = tmpNewParamType + "[]";

          // Wrap each element array of the inbound array:
          //   for (int i=0; i<in.length; i++) { out2[i] = new C(); out2[i].setArray(in[i]); }
          javaMethod.appendBodyBeforeCall(
              "    " + 
              paramBaseTypeName + " " + 
              paramName + 
              " = new " + paramCompTypeName + "[" + inboundParamNames[i] + ".length];\n");

          // The loop index is derived from the unique temporary name, so loops generated for
          // different parameters cannot clash.
          String idx = paramName+"__i";
          javaMethod.appendBodyBeforeCall(
              "    for (int " + idx + "=0; " + idx + "<" + inboundParamNames[i] + ".length;" + idx + "++)\n");
          javaMethod.appendBodyBeforeCall("    {\n");
          javaMethod.appendBodyBeforeCall(
              "      " + paramName + "[" + idx + "] = new " + paramCompTypeName + "();\n");
          javaMethod.appendBodyBeforeCall(
              "      " + paramName + "[" + idx + "].setArray(" + inboundParamNames[i]
              + "[" + idx + "]);\n");
          javaMethod.appendBodyBeforeCall("    }\n");
        }
      }
      else if ( 
          (paramBaseType != null)
          && (paramModes[i] == 1) 
          && paramBaseType instanceof SqlCollectionType)
      {
        // SUPPORTED: IN collection
        // The inbound array is wrapped into a new collection instance
        // via setArray.
        Type elem = null;

        try
        {
          elem = ((SqlCollectionType)paramBaseType).getComponentType();
        }
        catch (Exception e)
        {
          m_mesg.printError("Error reflecting component type of " + paramBaseType); 
        }

        // Both names are replaced, so the inbound name assigned above is discarded for this
        // parameter.
        paramName = this.getTempName(); 
        inboundParamNames[i] = this.getTempName();
        newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";

        // The generated code builds a new collection and loads it from the inbound array. The
        // wrapper then exposes the parameter as an array of the component type.
        javaMethod.appendBodyBeforeCall(
            "    " + 
            paramBaseTypeName + " " + 
            paramName + 
            " = new " + Util.printClass(paramBaseTypeName) + "();\n");

        javaMethod.appendBodyBeforeCall(
            "    " + 
            paramName + ".setArray(" + inboundParamNames[i] + ");\n");
      }

      // This check is independent of the IN branches above. For modes 2 and 3, element 0 of a
      // one-element holder array carries the value both into and out of the call.
      if (paramBaseType instanceof SqlCollectionType)
      {
        // SUPPORTED: modes 3 and 2 of a collection
        if (paramModes[i] == 3 || paramModes[i] == 2)
        {
          Type elem = null;

          try
          {
            elem = ((SqlCollectionType)paramBaseType).getComponentType();
            newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";
          }
          catch (Exception e)
          {
            m_mesg.printError("Error reflecting component type of " + paramBaseType);
          }
            
          paramName = this.getTempName(); 
          inboundParamNames[i] = this.getTempName();

          newParamBaseTypeNames[i] = m_map.writeTypeName(elem) + "[]";

          // 1. Create a one-element holder array of the parameter type
          javaMethod.appendBodyBeforeCall(
              "       " + paramTypeName + " " + paramName + " = new " + paramBaseTypeName + "[1];\n");

          // 2. Store a new collection instance in the holder
          javaMethod.appendBodyBeforeCall(
              "       " + paramName + "[0] = new " + paramBaseTypeName + "();\n");

          // 3. (Mode 3 only.) Initialize the collection from the inbound array
          if(paramModes[i] == 3) {
            javaMethod.appendBodyBeforeCall("       " + paramName + "[0].setArray("+inboundParamNames[i]+"[0]);\n");
          }

          // 4. Unwrap the collection back into the inbound array after the call
          javaMethod.appendBodyAfterCall( 
            "       " + inboundParamNames[i] + "[0] = " + paramName + "[0].getArray();\n");
        }

        // A collection parameter is passed to the call through its local holder or collection
        // variable. Any other parameter is passed by its inbound name.
        if (bodyCallParamNamesUpdate) {
            javaMethod.setBodyCallParamNames(paramName, i);
        }
      }
      else if (bodyCallParamNamesUpdate) {
          javaMethod.setBodyCallParamNames(inboundParamNames[i], i);
      }

      // The final type is the base type plus the suffix modeSuffix gives for the mode, so every
      // mode must be a valid index into it.
      newParamTypes[i] = newParamBaseTypeNames[i] + modeSuffix[paramModes[i]];
    }

    javaMethod.setParamBaseTypes(newParamBaseTypeNames);
    javaMethod.setParamTypes(newParamTypes);
    javaMethod.setInboundParamNames(inboundParamNames);

    // FOR RETURN TYPES
    String returnTargetTypeName = returnTypeName;
    String returnName = origJavaMethod.getReturnName();
    String returnTargetName = returnName;

    if (returnType != null)
    {

      // Only when m_prevUmr is null does this rewriter declare the original return variable and
      // bind the call result to it. Otherwise what is already in place is kept.
      if(this.m_prevUmr == null) {
        // Declare and initialize the return variable
        javaMethod.appendBodyDeclReturn( 
            "\n" +
            "    " +
            returnTypeName + " " + returnName + " = " + 
            Util.nullify(returnTypeName) + ";\n");
      }

      // A second variable of the component array type receives getArray() of the result after the
      // call, and the wrapper returns that variable.
      if (returnType instanceof SqlCollectionType)
      {
        Type returnElemType = null;

        try
        {
          returnElemType = 
            ((SqlCollectionType)returnType).getComponentType();
        }
        catch (Exception e)
        {
          m_mesg.printError("Error reflecting component type of " + returnType);
        }
        
        returnTargetTypeName = 
            m_map.writeTypeName(returnElemType) + "[]";

        returnTargetName = this.getTempName(returnName);
        javaMethod.appendBodyDeclReturn( 
                    "\n" +
                    "    " +
                    returnTargetTypeName + " " + returnTargetName + " = " + 
                    Util.nullify(returnTargetTypeName) + ";\n");

        javaMethod.appendBodyAfterCall( 
                    "\n" + 
                    "    " + returnTargetName + " = " + returnName + ".getArray();\n");
      }

      // For a non-collection return this is the unchanged return name.
      javaMethod.setReturnName(returnTargetName);

      if(this.m_prevUmr == null) {
        // The call result is assigned to the original return name
        javaMethod.setCallResultName(returnName); 
      } 
    }

    javaMethod.setReturnTypeName(returnTargetTypeName);
    this.setReturnType(javaMethod, returnTypeName, returnTargetTypeName, returnType );

    return javaMethod;
  }

  ////////////////////////////////////////////////////////////////////////////
  // PROTECTED STATIC METHODS
  ////////////////////////////////////////////////////////////////////////////

  protected static boolean errorCheck(
    JavaMethod javaMethod, String paramType, int paramMode, boolean report, boolean isConnScopeMethod) {
    // A plain JavaMethod has no SQL method name, so it never fails the check.
    if (javaMethod instanceof SqlJavaMethod) {
        String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
       return AbstractSqlMethodRewriter.errorCheck(method, paramType, paramMode, report, isConnScopeMethod);
    } else{
      return false;
    }
  }

  protected static boolean errorCheck(
      JavaMethod javaMethod, String returnType, boolean report, boolean isConnScopeMethod) {
      if (javaMethod instanceof SqlJavaMethod) {
          String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
         return AbstractSqlMethodRewriter.errorCheck(method, returnType, report, isConnScopeMethod);
      } else{
        return false;
      }
    }

  ////////////////////////////////////////////////////////////////////////////
  // INTERFACE METHODS (From JavaMethodRewriter and SqlMethodRewriter)
  ////////////////////////////////////////////////////////////////////////////
  public JavaMethod rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    return _rewrite(origJavaMethod, isConnScopeMethod);
  }

  public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod, boolean isConnScopeMethod)
  {
    // The superclass rewrite runs first, and a null result means it rejected the method.
    SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);

    if (javaMethod == null)
    {
      return null;
    }

    // important: pass the javaMethod returned from above in case it was changed there
    javaMethod = (SqlJavaMethod)this._rewrite(javaMethod, isConnScopeMethod);

    return javaMethod;
  }
}
