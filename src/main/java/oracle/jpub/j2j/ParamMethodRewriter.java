/*
 * Rewrites a Java method description so that parameter and return types with entries in the
 * subclass style map are exposed as their target types, with generated Java source that converts
 * values around the wrapped call. _rewrite copies the method and walks each parameter by mode (IN,
 * OUT, INOUT). For each parameter it picks temporary names, looks up style map entries and emits
 * before-call and after-call text, then applies the same treatment to the return value. The copy
 * is returned, but the original is also changed where it lacks call names or when the return
 * variable is declared. A preceding rewriter can be chained: its target types are resolved first,
 * and if present it owns the return-variable declaration.
 */
package oracle.jpub.j2j;

import oracle.jpub.Options;
import oracle.jpub.javarefl.JavaClassFactory;
import oracle.jpub.javarefl.JavaMethod;
import oracle.jpub.javarefl.SqlJavaMethod;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.StyleMap;
import oracle.jpub.publish.StyleMapEntry;
import oracle.jpub.publish.StyleMapFactory;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.Type;
import oracle.jpub.util.Util;

/**
 * Serves both as a plain Java method rewriter and as an SQL method rewriter; both public rewrite
 * overloads end in the shared _rewrite logic.
 */
public class ParamMethodRewriter extends AbstractSqlMethodRewriter implements JavaMethodRewriter, SqlMethodRewriter {

    private JavaClassFactory m_javaClassFactory = new JavaClassFactory(m_mesg);

    /**
     * Stand-alone form: passes null to the superclass where the other constructor passes a
     * preceding rewriter.
     */
    public ParamMethodRewriter(Options options, SqlReflector reflector, Messages mesg) {
        super(null, options, reflector, mesg);
    }

    /**
     * Chained form: umr goes to the superclass as the first argument, ahead of the rewriter that
     * builds on it.
     */
    public ParamMethodRewriter(SqlMethodRewriter umr, Options options, SqlReflector reflector, Messages mesg) {
        super(umr, options, reflector, mesg);
    }

    /*
     * This actual implementation method is shared by the SqlJavaMethod and
     * JavaMethod types in order to 'conditionally' execute an SQL-specific logic
     * (run-time determined).
     */
    private JavaMethod _rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod) {

        // Null input yields null without any style map lookup.
        if (origJavaMethod == null) return null;

        // The subclass style map is fetched from the factory on every call; all lookups below use
        // this one map.
        StyleMap subclassStyleMap = StyleMapFactory.getSubclassStyleMap();
        JavaMethod javaMethod = null;
        Type[]     paramTypes = null;
        Type       returnType = null;
        // The rewrite works on a fresh copy; paramTypes and returnType stay null for a plain
        // JavaMethod and are passed as null to setReturnType at the end.
        if (origJavaMethod instanceof SqlJavaMethod) {
            javaMethod = new SqlJavaMethod((SqlJavaMethod)origJavaMethod);
            paramTypes = ((SqlJavaMethod)javaMethod).getParamTypes();
            returnType = ((SqlJavaMethod)javaMethod).getReturnType();
        } else {
            javaMethod = new JavaMethod(origJavaMethod);
        }
        // extract method information in temp vars for later use.
        String    returnTypeName = javaMethod.getReturnTypeName();
        // paramBaseTypes and paramModes are indexed by the same i as paramTypeNames, so they must
        // be at least as long.
        String[]  paramTypeNames = javaMethod.getParamTypeNames();
        String[]  paramBaseTypes = javaMethod.getParamBaseTypes();
        int[]     paramModes     = javaMethod.getParamModes();

        // Call names are filled in only when none exist yet, on both the copy and the original; a
        // later pass over a method that already has them keeps the earlier names.
        boolean bodyCallParamNamesUpdate = false;
        if (javaMethod.getBodyCallParamNames() == null) {
            bodyCallParamNamesUpdate = true;
            javaMethod.setBodyCallParamNames(new String[paramTypeNames.length]);
            origJavaMethod.setBodyCallParamNames(new String[paramTypeNames.length]);
        }
        String[]  newParamBaseTypes = new String[paramTypeNames.length];
        String[]  newParamTypes     = new String[paramTypeNames.length];
        String[]  inboundParamNames = new String[paramTypeNames.length];
        // Outbound names (the names passed to the wrapped call) start from the original method's
        // inbound names; this array must have a slot per parameter.
        String[]  outboundParamNames = origJavaMethod.getInboundParamNames();
        boolean styleApplied = false;
        // Each parameter is processed on its own; changed records whether any style entry applied
        // to this argument.
        for (int i=0; i<paramTypeNames.length; i++) {
            boolean changed = false; // per-argument change flag

            // clean the parameter base types
            String paramBaseType = Util.printClass(paramBaseTypes[i]);

            // A missing outbound name gets a fresh temporary name, and each parameter gets a new
            // inbound name; the inbound one is undone at the end of the loop if nothing changed.
            if (outboundParamNames[i] == null) outboundParamNames[i] = getTempName();  // generate new parameter name if doesn't
            inboundParamNames[i] = getTempName();  // exist yet

            String paramType = paramTypeNames[i];

            // do some error checking now.
            if (errorCheck(javaMethod, paramBaseType, paramModes[i], false, isConnScopeMethod)) {
                return null;
            }
            // By default the base type is kept; a matching style entry below replaces it.
            newParamBaseTypes[i] = paramBaseType;

            /***
             * Handle IN array parameters element by element (mode 1 is IN).
             */
            if (paramModes[i] == 1 &&
                paramBaseType.endsWith("[]") &&
                paramType.equals(paramBaseType))
            {
                // Array case applies only when the declared type equals the base type; the element
                // type is the base without its trailing brackets, for example Foo[] gives Foo.
                String tmpParamType = paramBaseType.substring(0, paramBaseType.length() - "[]".length());
                StyleMapEntry     smEntry = subclassStyleMap.getEntry(tmpParamType, StyleMap.IN);
                if (smEntry != null) {
                    changed = true;
                    // The new base type is the element's target type made into an array again, for
                    // example Foo[] becomes Bar[] when Foo maps to Bar.
                    newParamBaseTypes[i] = smEntry.getTargetType(tmpParamType) + "[]";
                    // The loop index name is the outbound name plus i, for example p1 gives p1i.
                    String idx = outboundParamNames[i]+"i";
                    // The generated text declares the outbound array with the inbound array's
                    // length and opens a loop; the element conversion is inserted inside it.
                    String beforeCallText = 
                        "    "+paramBaseType+" "+outboundParamNames[i]+" = new "+tmpParamType+"["+inboundParamNames[i]+".length];\n"+
                        "    for (int "+idx+"=0; "+
                                     idx+"<"+inboundParamNames[i]+".length;"+idx+"++) {\n";
                    String beforeCallTmp = subclassStyleMap.findProp(tmpParamType,
                                                                 StyleMap.IN,
                                                                 outboundParamNames[i]+"["+idx+"]",
                                                                 inboundParamNames[i]+"["+idx+"]",
                                                                 null,
                                                                 tmpParamType,
                                                                 smEntry.getTargetType(tmpParamType),
                                                                 isConnScopeMethod
                                                                );
                    // Nothing is added to the loop body when no conversion code is found.
                    if (beforeCallTmp != null) beforeCallText += beforeCallTmp;
                    // The loop is closed whether or not conversion text was found, so the
                    // generated block stays balanced.
                    beforeCallText += "    }\n";
                    javaMethod.prependBodyBeforeCall(beforeCallText);
                }
                // The after-call lookup is independent of the IN lookup; either, both or neither
                // may apply to the same array parameter.
                smEntry = subclassStyleMap.getEntry(tmpParamType, StyleMap.IN_AFTER_CALL);
                if (smEntry != null) {
                    changed = true;
                    String idx = outboundParamNames[i]+"i";
                    // The after-call loop runs over the inbound array's length and converts
                    // element by element.
                    javaMethod.appendBodyAfterCall("    for (int "+idx+"=0; "+
                                                                idx+"<"+inboundParamNames[i]+".length;"+idx+"++) {\n");
                    String inAfterStr = subclassStyleMap.findProp(tmpParamType,
                                                               StyleMap.IN_AFTER_CALL,
                                                               outboundParamNames[i]+"["+idx+"]",
                                                               inboundParamNames[i]+"["+idx+"]",
                                                               null,
                                                               tmpParamType,
                                                               smEntry.getTargetType(tmpParamType),
                                                               isConnScopeMethod
                                                              );
                    if (inAfterStr != null) {
                        javaMethod.appendBodyAfterCall(inAfterStr);
                    }
                    javaMethod.appendBodyAfterCall("    }\n");
                }
            }
            /***
             * Handle the other IN arguments.
             */
            else if (paramModes[i] == 1)
            {
                // Scalar IN case: the base type is looked up directly in the map.
                StyleMapEntry     smEntry = subclassStyleMap.getEntry(paramBaseType, StyleMap.IN);
                if (smEntry != null) {
                    changed = true;
                    newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);
                    // The outbound variable is declared with Util.nullify's initial value for the
                    // base type, then the style map text converts the inbound value into it.
                    String inText = "    " + paramBaseType + " " + outboundParamNames[i] +
                                    "="+Util.nullify(paramBaseType)+";\n";
                    String inTextTmp =
                               subclassStyleMap.findProp(paramBaseType,
                                                         StyleMap.IN,
                                                         outboundParamNames[i],
                                                         inboundParamNames[i],
                                                         null,
                                                         paramBaseType,
                                                         newParamBaseTypes[i],
                                                         isConnScopeMethod
                                                        );
                    if (inTextTmp != null) {
                        inText += inTextTmp;
                    }
                    javaMethod.prependBodyBeforeCall(inText);
                }
                // After-call conversion for scalar IN arguments, looked up separately from the
                // before-call entry.
                smEntry = subclassStyleMap.getEntry(paramBaseType, StyleMap.IN_AFTER_CALL);
                if (smEntry != null) {
                    changed = true;
                    String inAfterStr =
                        subclassStyleMap.findProp(paramBaseType,
                                                  StyleMap.IN_AFTER_CALL,
                                                  outboundParamNames[i],
                                                  inboundParamNames[i],
                                                  null,
                                                  paramBaseType,
                                                  newParamBaseTypes[i],
                                                  isConnScopeMethod
                                                 );
                    if (inAfterStr != null) {
                        javaMethod.appendBodyAfterCall(inAfterStr);
                    }
                }
            }
            /***
             * Handle the OUT/INOUT arguments (mode 2 is OUT, mode 3 is INOUT).
             */
            if (paramModes[i] == 3 || paramModes[i] == 2)
            {
                // Before-call key depends on mode: INOUT_BEFORE_CALL for mode 3, OUT_BEFORE_CALL
                // for mode 2.
                String key = (paramModes[i] == 3) ? StyleMap.INOUT_BEFORE_CALL : 
                                                    StyleMap.OUT_BEFORE_CALL;
                StyleMapEntry     smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                // Only INOUT falls back to the IN entry; that key also triggers the holder
                // allocation below.
                if (smEntry == null && paramModes[i] == 3) {
                    key = StyleMap.IN;
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                }
                if (smEntry != null) {
                    changed = true;
                    newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);
                    /***
                     * For OUT/INOUT arguments, declare the temp var; for key "in"
                     * also allocate the one-element holder array before converting.
                     */
                    String inText = "       " + paramType + " " + outboundParamNames[i]+";\n";
                    if (key.equals(StyleMap.IN)) {
                        inText += "       " + outboundParamNames[i]+" = new "+paramBaseType+"[1];\n";
                    }
                    // The conversion works on element 0 of both the outbound and inbound holders.
                    inText += 
                              subclassStyleMap.findProp(paramBaseType,
                                                        key,
                                                        outboundParamNames[i]+"[0]",
                                                        inboundParamNames[i]+"[0]",
                                                        null,
                                                        paramBaseType,
                                                        newParamBaseTypes[i],
                                                        isConnScopeMethod
                                                       );
                    javaMethod.prependBodyBeforeCall(inText);
                /***
                 * No before-call conversion is defined for the paramBaseType;
                 * fall back to the default behavior for 'OUT' mode.
                 */
                } else {
                    // Without a before-call entry, an OUT entry only declares and allocates the
                    // holder; no conversion runs before the call.
                    key = StyleMap.OUT;
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                    if (smEntry != null) {
                        changed = true;
                        newParamBaseTypes[i] = smEntry.getTargetType(paramBaseType);
                        /***
                         * Declare the temp var and allocate its one-element holder array.
                         */
                        String inText = "       " + paramType + " " + outboundParamNames[i]+";\n" +
                                        "       " + outboundParamNames[i]+" = new "+paramBaseType+"[1];\n";
                        javaMethod.prependBodyBeforeCall(inText);
                    }
                }
                // After-call key: INOUT_AFTER_CALL for mode 3 and OUT for mode 2, falling back to
                // OUT when the first lookup finds nothing.
                key = (paramModes[i] == 3) ? StyleMap.INOUT_AFTER_CALL : StyleMap.OUT;
                smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                // If the "key" type does not exist, then try for OUT type.
                if (smEntry == null) {
                    key = StyleMap.OUT;
                    smEntry = subclassStyleMap.getEntry(paramBaseType, key);
                }
                if (smEntry != null) {
                    /***
                     * For INOUT/OUT arguments, convert the holder element back after the call.
                     */
                    changed = true;
                    // Converts the holder's element 0 after the call, using whichever key was
                    // found; the target type is the one chosen before the call, or the base type
                    // if none was.
                    String inText = subclassStyleMap.findProp(paramBaseType,
                                                              key,
                                                              outboundParamNames[i]+"[0]",
                                                              inboundParamNames[i]+"[0]",
                                                              null,
                                                              paramBaseType,
                                                              newParamBaseTypes[i],
                                                              isConnScopeMethod
                                                             );
                    javaMethod.appendBodyAfterCall(inText);
                }
            }
            // Use the call parameter name for generation of actual method call.
            if (bodyCallParamNamesUpdate) {
                // Records the outbound name as the argument at position i of the generated call,
                // on both copy and original, so later passes see the same names.
                javaMethod.setBodyCallParamNames(outboundParamNames[i],i);
                origJavaMethod.setBodyCallParamNames(outboundParamNames[i],i);
            }

            // build the new parameter type with its mode suffix.
            newParamTypes[i] = newParamBaseTypes[i] + modeSuffix[paramModes[i]];
            if (changed) styleApplied = true;
            else {
                // An unchanged parameter keeps its original inbound name, dropping the temporary
                // one; its outbound name, possibly a fresh temporary, stays recorded.
                inboundParamNames[i] = origJavaMethod.getInboundParamNames()[i];
            }
        }
        // The new type and name arrays are set only after every parameter has passed the error
        // check.
        javaMethod.setParamBaseTypes(newParamBaseTypes);
        javaMethod.setParamTypes(newParamTypes);
        javaMethod.setInboundParamNames(inboundParamNames);

        /***
         * Handle return argument.
         */
        String returnTargetTypeName = returnTypeName;
        // By default the return name and type are unchanged; they are replaced only if a return
        // style entry applies.
        String returnName           = origJavaMethod.getReturnName();
        String returnTargetName     = returnName;
        if (!returnTypeName.equals("void")) {
            String key = StyleMap.RETURN;
            // A return style entry set earlier is kept; otherwise RETURN is tried and then OUT,
            // and key remembers which one matched for the later getProp call.
            if (javaMethod.getReturnStyleMap() == null) {
                /***
                 * If the return style map has not been set yet,
                 * we will check to see if there is an "out" style
                 * map to use from the out arguments (see explanation
                 * for handling INOUT/OUT arguments above.)
                 */
                javaMethod.setReturnStyleMap(subclassStyleMap.getEntry(returnTypeName, key));
                if (javaMethod.getReturnStyleMap() == null) {
                    key = StyleMap.OUT;
                    javaMethod.setReturnStyleMap(subclassStyleMap.getEntry(returnTypeName, key));
                }
            }

            // declare the return variable only when no previous rewriter has done so.
            if (m_prevUmr == null) {
                javaMethod.appendBodyDeclReturn("\n    "+returnTypeName+" "+returnName+" = "+
                                                Util.nullify(returnTypeName)+";\n");
                origJavaMethod.appendBodyDeclReturn("\n    "+returnTypeName+" "+returnName+" = "+
                                                    Util.nullify(returnTypeName)+";\n");
            }
            if (javaMethod.getReturnStyleMap() != null) {
                /***
                 * Convert the call result into the target return type.
                 */
                styleApplied = true;
                // The converted result goes into a fresh temporary derived from the return name
                // and declared with the target type.
                returnTargetTypeName = javaMethod.getReturnStyleMap().getTargetType(returnTypeName);
                returnTargetName = getTempName(returnName);
                javaMethod.appendBodyDeclReturn("\n    "+returnTargetTypeName+
                                                " "+returnTargetName+" = "+
                                                Util.nullify(returnTargetTypeName)+
                                                ";\n");
                // The conversion text from the original return variable into the target variable
                // is placed before the return.
                javaMethod.appendBodyBeforeReturn("\n"+
                                                  javaMethod.getReturnStyleMap().getProp(returnTypeName,
                                                                                         key,
                                                                                         returnName,
                                                                                         returnTargetName,
                                                                                         null,
                                                                                         returnTypeName,
                                                                                         returnTargetTypeName,
                                                                                         isConnScopeMethod
                                                                                        ));
                // The method now returns the converted variable; for an unchained rewriter the
                // call result is still assigned to the original return name.
                javaMethod.setReturnName(returnTargetName);
                if (m_prevUmr == null) {
                    // match the callResultName with what is assigned for return value.
                    javaMethod.setCallResultName(returnName);
                }
                // The method name gets the entry's target suffix appended.
                javaMethod.setName(javaMethod.getName()+javaMethod.getReturnStyleMap().getTargetSuffix());
            }
        }
        // For void or unmapped returns, returnTargetTypeName is still the original type name, so
        // these calls leave the type as it was.
        javaMethod.setReturnTypeName(returnTargetTypeName);
        setReturnType(javaMethod, returnTypeName, returnTargetTypeName, returnType);

        // The final return type is checked last; failure discards the rewritten copy and returns
        // null.
        if (errorCheck(javaMethod, returnTargetTypeName, true, isConnScopeMethod)) {
            return null;
        }

        // styleApplied is true if any parameter changed or a return style entry applied.
        javaMethod.setStyleApplied(styleApplied);

        return javaMethod;
    }

    /**
     * Only SQL-backed methods are checked, using their SQL method name; a plain JavaMethod always
     * passes.
     */
    protected static boolean errorCheck(JavaMethod javaMethod, String paramType, int paramMode, boolean report, boolean isConnScopeMethod) {
        if (javaMethod instanceof SqlJavaMethod) {
            String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
            return AbstractSqlMethodRewriter.errorCheck(method, paramType, paramMode, report, isConnScopeMethod);
        }
        return false;
    }

    /**
     * Return-type variant of the check; as with parameters, a plain JavaMethod always passes.
     */
    protected static boolean errorCheck(JavaMethod javaMethod, String returnType, boolean report, boolean isConnScopeMethod)
    {
        if (javaMethod instanceof SqlJavaMethod) {
            String method = ((SqlJavaMethod)javaMethod).getSqlMethodName();
            return AbstractSqlMethodRewriter.errorCheck(method, returnType, report, isConnScopeMethod);
        }
        return false;
    }

    /*
     * Signature: getTargetType(String, int)
     *
     * The string parameter is a 'Java type' name; the int parameter is its associated
     * JPublisher 'parameter mode' constant.
     *
     * The previous rewriter's target type is resolved first, then the "in" style map
     * entry, if any, gives the final target type.
     */
    String getTargetType(String paramType, int mode) {
        // The preceding rewriter's target type is resolved first, so mappings chain, for example A
        // to B there and B to C here gives C.
        if (m_prevUmr != null) {
            paramType = m_prevUmr.getTargetType(paramType, mode);
        }
        StyleMap subclassStyleMap = StyleMapFactory.getSubclassStyleMap();
        // Only the IN entry is consulted here whatever the mode; mode matters only to the
        // preceding rewriter.
        StyleMapEntry smEntry = subclassStyleMap.getEntry(paramType, StyleMap.IN);
        if (smEntry != null) {
            return smEntry.getTargetType(paramType);
        }
        else {
            return paramType;
        }
    }

    /*
     * These are the actual rewrite methods called by the external invoker.
     */
    public JavaMethod rewrite(JavaMethod origJavaMethod, boolean isConnScopeMethod) {
        // Plain Java methods go straight to the shared logic with no SQL-specific rewriting first.
        return _rewrite(origJavaMethod, isConnScopeMethod);
    }

    public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod, boolean isConnScopeMethod) {
        // The superclass SQL rewrite runs first; a null result stops the chain.
        SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);
        if (javaMethod == null) return null;
        // apply the same style transformations to the SQL-rewritten method.
        javaMethod = (SqlJavaMethod)_rewrite(javaMethod, isConnScopeMethod);
        return javaMethod;
    }

// end ParamMethodRewriter
}
