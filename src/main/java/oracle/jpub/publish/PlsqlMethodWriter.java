/*
 * Generates the text of PL/SQL wrapper procedures and functions for database methods and appends
 * it to JavaPublisher's wrapper declaration and body buffers, logging one type-map line per
 * wrapper. methodDeclaration picks one of three generators from the method's defaults and the
 * options. One generator calls the method directly with converted arguments. The other two build a
 * PL/SQL block as text at run time and run it with EXECUTE IMMEDIATE, which lets them leave out
 * defaulted arguments. Each generator first asks needsPLSQLCode whether a wrapper is needed;
 * getWrapperName then picks a name of at most 29 characters, made unique through the static set
 * m_wrapperMethods that every instance shares until initStaticVariables resets it.
 */
package oracle.jpub.publish;

import java.util.HashSet;

import oracle.jpub.Options;
import oracle.jpub.sqlrefl.DefaultArgsHolderType;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlStmtMethod;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;

/**
 * Instances share state only through the static m_wrapperMethods set; the wrapper name and options
 * are kept per instance.
 */
public class PlsqlMethodWriter {
    /**
     * Set to the bare method name at the start of each generator, then replaced by the unique name
     * once a wrapper is emitted, so getWrapperName() reports the result of the last method
     * handled.
     */
    private String                    m_wrapperName;
    private JavaPublisher             m_publisher;
    private boolean                   m_namedMethodsOnly;
    private SqlReflector              m_reflector;
    private Options                   m_options;
    /**
     * Holds keys already claimed, in two forms: object name plus signature, and wrapper name plus
     * signature. Because it is static, names stay unique across all writers until
     * initStaticVariables swaps in an empty set.
     */
    protected static HashSet          m_wrapperMethods  = new HashSet();

    public PlsqlMethodWriter(boolean namedMethodsOnly,
                         SqlReflector reflector,
                         JavaPublisher publisher)
    {
        m_namedMethodsOnly = namedMethodsOnly;
        m_reflector = reflector;
        m_options = (m_reflector == null? null: m_reflector.getOptions());

        m_publisher = publisher;
    }

    /**
     * Logs one type-map pair from the SQL call signature to the wrapper signature, with SQL type
     * names on the left and target type names on the right. Example: method S.P.M with NUMBER and
     * DATE parameters and wrapper P$M gives S.P.M(NUMBER,DATE) mapped to the wrapper package, then
     * .P$M, then the two target type names. It reads m_wrapperName, so callers run it only after
     * getWrapperName has set the final name.
     */
    private void addMethodMap(String sqlMethodName, int firstParam, int numParams, Type[] paramType)
    {
        String methodMapHead = sqlMethodName + "(";
        String methodMapTail = JavaPublisher.getWrapperPackage()+"."+m_wrapperName + "(";

        for (int i = firstParam; i < numParams; i++) {
            methodMapHead +=
                ((SqlType)paramType[i]).getSqlName().getTypeName()
                + ((i < numParams-1) ? "," : ")");

            methodMapTail +=
                ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
                + ((i < numParams-1) ? "," : ")");
        }

        JavaPublisher.appendTypeMapLog(methodMapHead, methodMapTail);
    }

    /**
     * Emits a wrapper whose body builds a PL/SQL block in the variable PLSQL_BLOCK at run time and
     * runs it with EXECUTE IMMEDIATE, binding values by position. A parameter of
     * DefaultArgsHolderType arrives as a holder. Its named argument is added to the call only when
     * the holder is not null, taking the holder's value field, so a null holder lets the called
     * method use its own default.
     */
    private void defaultArgsHolderMethodDeclaration(SqlName sqlName,
                                            Method method,
                                            boolean instanceMethodsPossible,
                                            Map map,
                                            String[] signature)
    {
        String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
        String sqlObjectName = sqlName.getQuotedSimpleName();

        Type[] paramType = method.getParamTypes();
        String[] paramName = method.getParamNames();
        int[] paramMode = method.getParamModes();
        int numParams = paramType.length;
        // A first parameter named SELF marks an instance method; it becomes the wrapper's SELF_
        // parameter, and every parameter loop below starts at index 1 instead of 0.
        int firstParam =
            ((instanceMethodsPossible && paramName.length > 0 &&
              paramName[0].equals("SELF"))? 1: 0);
        Type returnType = method.getReturnType();

        String useName = "";
        int extraArg = 0;
        // By modePrefix, modes 2 and 3 are OUT and IN OUT.
        boolean thisInOut = (firstParam == 1) &&
            (paramMode[0] == 3
             || paramMode[0] == 2);
        SqlType thisType = null;
        if (firstParam == 1) {
            thisType = (SqlType) paramType[0];
            useName = map.writeTypeName(thisType);
        }
        // When SELF can be changed and the method returns a SQL type, the wrapper gets one more
        // parameter of SELF's type, named by map.writeTypeName and declared after all the others;
        // extraArg counts it.
        if (returnType != null && returnType instanceof SqlType && thisInOut) {
            extraArg++;
        }

        boolean hasArguments = false;
        // Because firstParam is 0 or 1, this ends true exactly when numParams is greater than 1.
        // It only decides whether a comma follows the SELF_ declaration.
        for(int i = firstParam; i < numParams; i++) 
        {
            if(i != 0)
            {
                hasArguments = true;
                break;
            }
        }

        // The name is reset to the bare method name first, so getWrapperName() still reports it
        // when no wrapper is generated.
        m_wrapperName = method.getName();

        // The whole wrapper, declaration included, is emitted only when needsPLSQLCode agrees;
        // otherwise only m_wrapperName changes.
        if (needsPLSQLCode(method, instanceMethodsPossible))
        {
            // Each string below collects generated statements that append text to PLSQL_BLOCK.
            // They are written out in a fixed order near the end, so the block reads DECLARE,
            // BEGIN and call, out-conversions, END, whatever order they are filled in here.
            String plsqlDecl = "";
            String plsqlVarDecl = "";
            String plsqlVarAssign = "";
            String plsqlExecute = "      EXECUTE IMMEDIATE PLSQL_BLOCK ";
            String plsqlUsing = " USING ";
            boolean hasUsing = false;
            String plsqlBlockDecl = "      PLSQL_BLOCK := PLSQL_BLOCK || 'DECLARE ';\n";
            String plsqlBlockBegin = "      PLSQL_BLOCK := PLSQL_BLOCK || 'BEGIN ';\n";
            String plsqlBlockEnd = "";
            // Numbers the :n placeholders in block order: parameters first, then the return value,
            // then converted OUT values. The USING list is built in the same order so positions
            // match. Example: two parameters and a return value use :1, :2 and :3, bound to the
            // two parameter variables and OUT RETURN_.
            int bindVar = 0;
            // getNewName turns this into RETURN_, the name the closing return statement writes
            // literally.
            String returnName = getNewName("RETURN");
            String[] defaultVarName = new String[paramName.length];
            Type[] defaultVarType = new Type[paramName.length];
            String[] convVarName = new String[paramName.length];

            // These become wrapper-local variables. The assembled block text must fit in the
            // 4000-character VARCHAR2. NEEDCOMMA stays empty until the first argument is appended,
            // so skipped defaults leave no stray comma.
            plsqlDecl += "      PLSQL_BLOCK VARCHAR2(4000):='';\n";
            plsqlDecl += "      NEEDCOMMA VARCHAR2(2) :='';\n";

            // Declare each parameter inside the dynamic block, bound to a bind variable
            for (int i = firstParam; i < numParams; i++)
            {
                String blockParam = null;

                // For a holder, the block variable takes the holder's value type, since the bound
                // variable holds the value rather than the holder.
                if(paramType[i] instanceof DefaultArgsHolderType)
                    blockParam = m_options.printTypeWithLength(((DefaultArgsHolderType)paramType[i]).getValueType().getSqlName().getTargetTypeName());
                else
                    blockParam = m_options.printTypeWithLength(((SqlType)paramType[i]).getSqlName().getTargetTypeName());

                // Example: parameter X whose target type is NUMBER, bound first, yields block text
                // ' X ', the printed type, ' := :1; '.
                plsqlBlockDecl +=
                 "      PLSQL_BLOCK := PLSQL_BLOCK ||' " + paramName[i] + " " + blockParam + " := " + ":" + (++bindVar) + "; ';\n";
            }
            // For a function, the block call starts with ':n := conv(' where conv is the
            // out-of-conversion name or empty. The call is therefore always wrapped in
            // parentheses, which the ')' appended later closes.
            if (returnType != null) {
                String tmpConv;
                plsqlDecl += "      " + returnName + " " +
                    m_options.printTypeWithLength(((SqlType)returnType).getSqlName().getTargetTypeName()) + ";\n";

                tmpConv = null;
                if (returnType.hasConversion())
                    tmpConv = returnType.getOutOfConversionQualified();
                if (tmpConv == null) tmpConv = "";

                plsqlBlockBegin +=
                    "      PLSQL_BLOCK := PLSQL_BLOCK ||' :" + (++bindVar) + " := " + tmpConv + "(";
                plsqlBlockBegin += "';\n";
            }

            // The final unique name replaces the method name here; the header and the closing END
            // line both use it.
            m_wrapperName = getWrapperName(m_wrapperName, method, sqlObjectName, sqlMethodName, 
                                          firstParam, numParams, paramType);

            String name = "   " +
                ((returnType == null) ? "PROCEDURE" : "FUNCTION") +
                " " + m_wrapperName;
            // The opening parenthesis is written only when there is at least one parameter besides
            // SELF.
            if (numParams > firstParam) name += " (";
            JavaPublisher.appendWrapperDecl(name);
            JavaPublisher.appendWrapperBody("\n" + name);

            // SELF is declared as SELF_ with its own mode, and the block's call text is prefixed
            // with SELF_. For a static call, sqlMethodName is already qualified by
            // getSqlMethodName.
            if (firstParam != 0) {
                String decl = "SELF_ " + modePrefix[paramMode[0]]
                    + paramType[0].toString() + (hasArguments ? "," : "");
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'SELF_." + sqlMethodName;

            } else {
                plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'" + sqlMethodName;
            }
            if (numParams > firstParam) plsqlBlockBegin += "(";
            plsqlBlockBegin += "';\n";

            // Logged after getWrapperName, so the map entry names the final wrapper.
            addMethodMap(sqlMethodName, firstParam, numParams, paramType);

            for (int i = firstParam; i < numParams; i++)
            {
                // defaultVarName is the wrapper-local variable bound into the block. For a holder
                // it is a fresh name_ variable of the value type; otherwise it is the parameter
                // itself.
                if(paramType[i] instanceof DefaultArgsHolderType)
                {
                    defaultVarName[i] = getNewName(paramName[i]);

                    plsqlVarDecl += "      " + defaultVarName[i] + " " + m_options.printTypeWithLength((
                        (DefaultArgsHolderType)paramType[i]).getValueType().getSqlName().getTargetTypeName()) + ";\n";

                    defaultVarType[i] = ((DefaultArgsHolderType) paramType[i]).getValueType();
                }
                else
                {
                    defaultVarName[i] = paramName[i];

                    defaultVarType[i] = paramType[i];
                }

                // A comma follows each declaration except the last. The last one also gets a comma
                // when the extra SELF-typed parameter comes after it.
                boolean declNeedComma = ((extraArg == 1) || (i < numParams-1));

                int mode = paramMode[i];
                String decl = paramName[i] + " " + modePrefix[mode]
                    + ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
                    + (declNeedComma ? "," : "");

                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                convVarName[i] = paramName[i];

                // Conversion is checked on the bound type, which is the holder's value type for a
                // holder. For modes 0, 1 and 3, the block declares name_ and initialises it from
                // the parameter through the into-conversion, wrapped by getPlsqlWrapperProcedure.
                // The call then passes name_ through convVarName.
                if (defaultVarType[i].hasConversion())
                {
                    convVarName[i] = getNewName(paramName[i]);

                    SqlName convVarSqlName =
                        ((SqlType)defaultVarType[i]).getSqlName();

                    if (mode == 1 ||
                        mode == 0 ||
                        mode == 3)
                    {
                        String inConv = defaultVarType[i].getIntoConversionQualified();
                        plsqlBlockDecl += 
                            "      PLSQL_BLOCK := PLSQL_BLOCK ||' " + convVarName[i] + " " + m_options.printTypeWithLength(convVarSqlName.getTypeName()) + 
                                " := " + (inConv == null?paramName[i]:m_options.getPlsqlWrapperProcedure(inConv) + "(" + paramName[i] + ")") + "; ';\n";
                    }
                }

                // Each parameter's variable is bound in declaration order, with the OUT or IN OUT
                // prefix that modePrefix gives for its mode.
                plsqlUsing += (hasUsing?", ":"") + modePrefix[paramMode[i]] + defaultVarName[i];
                hasUsing = true;

                // Example for holder parameter P without conversion: the body reads IF P IS NOT
                // NULL THEN BEGIN P_ := P.value; append NEEDCOMMA and 'P=>P'; END; END IF; so a
                // null holder adds no argument.
                if(paramType[i] instanceof DefaultArgsHolderType)
                {
                    plsqlBlockBegin += 
                    "      IF "+paramName[i]+" IS NOT NULL THEN \n"+
                    "      BEGIN \n" +
                    "        " + defaultVarName[i] + " := " + paramName[i] + ".value;\n"; 
                }

                plsqlBlockBegin += "        PLSQL_BLOCK := PLSQL_BLOCK || NEEDCOMMA || '"+ paramName[i] +"=>' || "+
                                      "'"+ convVarName[i] +"';\n"+
                                   "        NEEDCOMMA := ', ';\n";


                if(paramType[i] instanceof DefaultArgsHolderType)
                {
                    plsqlBlockBegin += "      END;\n";

                    // a null collection argument is replaced by an empty collection
                    SqlType valueType = ((DefaultArgsHolderType) paramType[i]).getValueType();
                    if(valueType instanceof SqlCollectionType)
                    {
                        plsqlBlockBegin += 
                        "      ELSE\n" +
                        "        " + defaultVarName[i] + " := " + valueType.getSqlName().getTargetTypeName() + "();\n";
                    }

                    plsqlBlockBegin += "      END IF;\n";
                } 
            }

            // The extra parameter is declared last and appended as a positional argument after the
            // named ones. NEEDCOMMA adds a separator only when arguments precede it.
            if (extraArg == 1)
            {
                String decl = useName + " " + thisType.toString();
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK|| NEEDCOMMA ||'"+useName+"';\n"
                           +"      NEEDCOMMA := ', ';\n";
            }

            // Example: a function with parameters ends its header with ') RETURN ' and the target
            // type; a function without parameters gets only ' RETURN ' and the type.
            String decl = (numParams <= firstParam)? "":")";
            decl += (returnType == null) ? ""
                    : (" RETURN " + ((SqlType)returnType).getSqlName().getTargetTypeName())
                    ;

            // The first ')' closes the parenthesis opened after ':n := conv'. The next one closes
            // the argument list, or a lone ';' ends a call that has no arguments.
            if (returnType != null)
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||')';\n";

            if (numParams <= firstParam)
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||';';\n";
            else
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||');';\n";

            // The return value is bound after all parameters, matching the placeholder number it
            // got when the BEGIN text was built.
            if (returnType != null) {
                plsqlUsing += (hasUsing?", ":"") + " OUT " + returnName;
                hasUsing = true;
            }

            // A second pass adds, after the call, ':n := conv(var);' for each converted OUT or IN
            // OUT parameter. It binds the parameter's variable again with its mode prefix, so the
            // converted value flows back through a further placeholder.
            for (int i = firstParam; i < numParams; i++)
            {
                if (paramType[i].hasConversion())
                {
                    convVarName[i] = getNewName(defaultVarName[i]);

                    if (paramMode[i] == 2 ||
                        paramMode[i] == 3)
                    {
                        String outConv = paramType[i].getOutOfConversionQualified();
                        plsqlBlockEnd += "      PLSQL_BLOCK := PLSQL_BLOCK || ':" + (++bindVar) + " := " +
                                (outConv == null?convVarName[i]:(m_options.getPlsqlWrapperProcedure(outConv) + "(" + convVarName[i] + ")")) + "; ';\n";

                        plsqlUsing += (hasUsing?", ":"") + modePrefix[paramMode[i]] + defaultVarName[i];
                        hasUsing = true;
                    }
                }
            }

            // The block text closes with END; the EXECUTE IMMEDIATE statement and its USING clause
            // follow it in the output.
            plsqlBlockEnd += "      PLSQL_BLOCK:= PLSQL_BLOCK || ' END;';\n";
            plsqlUsing += ";\n";

            // The declaration gets ';' for the specification, while the body gets ' IS' followed
            // by the sections in their fixed order.
            JavaPublisher.appendWrapperDecl(decl + ";\n");
            JavaPublisher.appendWrapperBody(decl + " IS\n");
            JavaPublisher.appendWrapperBody(plsqlDecl);

            JavaPublisher.appendWrapperBody(plsqlVarDecl);
            JavaPublisher.appendWrapperBody("   BEGIN\n");

            JavaPublisher.appendWrapperBody(plsqlVarAssign);

            JavaPublisher.appendWrapperBody(plsqlBlockDecl);
            JavaPublisher.appendWrapperBody(plsqlBlockBegin);
            JavaPublisher.appendWrapperBody(plsqlBlockEnd);
            JavaPublisher.appendWrapperBody(plsqlExecute);
            // The USING clause is emitted only when at least one parameter or a return value was
            // bound.
            JavaPublisher.appendWrapperBody(hasUsing?plsqlUsing:"");


            if (returnType != null)
                JavaPublisher.appendWrapperBody("      return RETURN_;\n");
            JavaPublisher.appendWrapperBody("   END " + m_wrapperName + ";\n");
        }
    }

   /**
    * Builds the same dynamic-block wrapper as the holder variant, but for parameters flagged in
    * getParamDefaults. The wrapper takes the plain parameter type, and a null argument stands for
    * "use the default", so its named argument is appended only when the value is not null. Under
    * this option needsPLSQLCode asks for a wrapper for every method with defaults unless the type
    * map mode is 2.
    */
   private void defaultArgsNullMethodDeclaration(SqlName sqlName,
                                            Method method,
                                            boolean instanceMethodsPossible,
                                            Map map,
                                            String[] signature)
    {
        String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
        String sqlObjectName = sqlName.getQuotedSimpleName();

        Type[] paramType = method.getParamTypes();
        String[] paramName = method.getParamNames();
        // Holds one flag per parameter, indexed like paramType.
        boolean[] paramDefault = method.getParamDefaults();
        int[] paramMode = method.getParamModes();
        int numParams = paramType.length;
        int firstParam =
            ((instanceMethodsPossible && paramName.length > 0 &&
              paramName[0].equals("SELF"))? 1: 0);
        Type returnType = method.getReturnType();

        String useName = "";
        int extraArg = 0;
        boolean thisInOut = (firstParam == 1) &&
            (paramMode[0] == 3
             || paramMode[0] == 2);
        SqlType thisType = null;
        if (firstParam == 1) {
            thisType = (SqlType) paramType[0];
            useName = map.writeTypeName(thisType);
        }
        if (returnType != null && returnType instanceof SqlType && thisInOut) {
            extraArg++;
        }

        boolean hasArguments = false;
        for(int i = firstParam; i < numParams; i++) 
        {
            if(i != 0)
            {
                hasArguments = true;
                break;
            }
        }

        m_wrapperName = method.getName();

        if (needsPLSQLCode(method, instanceMethodsPossible))
        {
            String plsqlDecl = "";
            String plsqlVarDecl = "";
            String plsqlVarAssign = "";
            String plsqlExecute = "      EXECUTE IMMEDIATE PLSQL_BLOCK ";
            String plsqlUsing = " USING ";
            boolean hasUsing = false;
            String plsqlBlockDecl = "      PLSQL_BLOCK := PLSQL_BLOCK || 'DECLARE ';\n";
            String plsqlBlockBegin = "      PLSQL_BLOCK := PLSQL_BLOCK || 'BEGIN ';\n";
            String plsqlBlockEnd = "";
            int bindVar = 0;
            String returnName = getNewName("RETURN");
            String[] defaultVarName = new String[paramName.length];
            String[] convVarName = new String[paramName.length];

            plsqlDecl += "      PLSQL_BLOCK VARCHAR2(4000):='';\n";
            plsqlDecl += "      NEEDCOMMA VARCHAR2(2) :='';\n";

            // Declare each parameter inside the dynamic block, bound to a bind variable
            for (int i = firstParam; i < numParams; i++)
            {
                // Unlike the holder variant, every parameter is bound with its own declared type.
                String blockParam = m_options.printTypeWithLength(((SqlType)paramType[i]).getSqlName().getTargetTypeName());

                plsqlBlockDecl +=
                 "      PLSQL_BLOCK := PLSQL_BLOCK ||' " + paramName[i] + " " + blockParam + " := " + ":" + (++bindVar) + "; ';\n";
            }
            if (returnType != null) {
                String tmpConv;
                plsqlDecl += "      " + returnName + " " +
                    m_options.printTypeWithLength(((SqlType)returnType).getSqlName().getTargetTypeName()) + ";\n";

                tmpConv = null;
                if (returnType.hasConversion())
                    tmpConv = returnType.getOutOfConversionQualified();
                if (tmpConv == null) tmpConv = "";

                plsqlBlockBegin +=
                    "      PLSQL_BLOCK := PLSQL_BLOCK ||' :" + (++bindVar) + " := " + tmpConv + "(";
                plsqlBlockBegin += "';\n";
            }

            m_wrapperName = getWrapperName(m_wrapperName, method, sqlObjectName, sqlMethodName, 
                                          firstParam, numParams, paramType);

            String name = "   " +
                ((returnType == null) ? "PROCEDURE" : "FUNCTION") +
                " " + m_wrapperName;
            if (numParams > firstParam) name += " (";
            JavaPublisher.appendWrapperDecl(name);
            JavaPublisher.appendWrapperBody("\n" + name);

            if (firstParam != 0) {
                String decl = "SELF_ " + modePrefix[paramMode[0]]
                    + paramType[0].toString() + (hasArguments ? "," : "");
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'SELF_." + sqlMethodName;

            } else {
                plsqlBlockBegin += "      PLSQL_BLOCK := PLSQL_BLOCK ||'" + sqlMethodName;
            }
            if (numParams > firstParam) plsqlBlockBegin += "(";
            plsqlBlockBegin += "';\n";

            addMethodMap(sqlMethodName, firstParam, numParams, paramType);

            for (int i = firstParam; i < numParams; i++)
            {
                // A defaulted parameter gets an uninitialised local copy name_ that is bound into
                // the block. It stays null unless the IF below assigns the argument to it, or the
                // ELSE assigns an empty collection.
                if(paramDefault[i])
                {
                    defaultVarName[i] = getNewName(paramName[i]);

                    plsqlVarDecl += "      " + defaultVarName[i] + " " + m_options.printTypeWithLength((
                        (SqlType)paramType[i]).getSqlName().getTargetTypeName()) + ";\n";
                }
                else
                {
                    defaultVarName[i] = paramName[i];
                }

                boolean declNeedComma = ((extraArg == 1) || (i < numParams-1));

                int mode = paramMode[i];
                String decl = paramName[i] + " " + modePrefix[mode]
                    + ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
                    + (declNeedComma ? "," : "");

                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                convVarName[i] = paramName[i];

                // Conversion is taken from the parameter's own type here, as there is no holder.
                if (paramType[i].hasConversion())
                {
                    convVarName[i] = getNewName(paramName[i]);

                    SqlName convVarSqlName =
                        ((SqlType)paramType[i]).getSqlName();

                    if (mode == 1 ||
                        mode == 0 ||
                        mode == 3)
                    {
                        String inConv = paramType[i].getIntoConversionQualified();
                        plsqlBlockDecl += 
                            "      PLSQL_BLOCK := PLSQL_BLOCK ||' " + convVarName[i] + " " + m_options.printTypeWithLength(convVarSqlName.getTypeName()) + 
                                " := " + (inConv == null?paramName[i]:m_options.getPlsqlWrapperProcedure(inConv) + "(" + paramName[i] + ")") + "; ';\n";
                    }
                }

                plsqlUsing += (hasUsing?", ":"") + modePrefix[paramMode[i]] + defaultVarName[i];
                hasUsing = true;

                // Example for defaulted P without conversion: IF P IS NOT NULL THEN BEGIN P_ := P;
                // append NEEDCOMMA and 'P=>P'; END; END IF; a null P is bound as null and no P=>
                // argument is written.
                if(paramDefault[i])
                {
                    plsqlBlockBegin += 
                    "      IF "+paramName[i]+" IS NOT NULL THEN \n"+
                    "      BEGIN \n" +
                    "        " + defaultVarName[i] + " := " + paramName[i] + ";\n"; 
                }

                plsqlBlockBegin += "        PLSQL_BLOCK := PLSQL_BLOCK || NEEDCOMMA || '"+ paramName[i] +"=>' || "+
                                      "'"+ convVarName[i] +"';\n"+
                                   "        NEEDCOMMA := ', ';\n";

                if(paramDefault[i])
                {
                    plsqlBlockBegin += "      END;\n";

                    // a null collection argument is replaced by an empty collection
                    if(paramType[i] instanceof SqlCollectionType)
                    {
                        plsqlBlockBegin += 
                        "      ELSE\n" + "        " + defaultVarName[i] + " := " + ((SqlType)paramType[i]).getSqlName().getTargetTypeName() + "();\n";
                    }

                    plsqlBlockBegin += "      END IF;\n";
                } 
            }

            // As in the holder variant, the extra SELF-typed parameter is appended positionally
            // after every named argument.
            if (extraArg == 1)
            {
                String decl = useName + " " + thisType.toString();
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                plsqlBlockBegin += "      PLSQL_BLOCK  := PLSQL_BLOCK|| NEEDCOMMA ||'"+useName+"';\n"
                           +"      NEEDCOMMA := ', ';\n";
            }

            String decl = (numParams <= firstParam)? "":")";
            decl += (returnType == null) ? ""
                    : (" RETURN " + ((SqlType)returnType).getSqlName().getTargetTypeName())
                    ;

            if (returnType != null)
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||')';\n";

            if (numParams <= firstParam)
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||';';\n";
            else
                plsqlBlockBegin+="      PLSQL_BLOCK  := PLSQL_BLOCK||');';\n";

            if (returnType != null) {
                plsqlUsing += (hasUsing?", ":"") + " OUT " + returnName;
                hasUsing = true;
            }

            // Converted OUT and IN OUT parameters get extra placeholders after the return value,
            // numbered after it.
            for (int i = firstParam; i < numParams; i++)
            {
                if (paramType[i].hasConversion())
                {
                    convVarName[i] = getNewName(defaultVarName[i]);

                    if (paramMode[i] == 2 ||
                        paramMode[i] == 3)
                    {
                        String outConv = paramType[i].getOutOfConversionQualified();
                        plsqlBlockEnd += "      PLSQL_BLOCK := PLSQL_BLOCK || ':" + (++bindVar) + " := " +
                                (outConv == null?convVarName[i]:(m_options.getPlsqlWrapperProcedure(outConv) + "(" + convVarName[i] + ")")) + "; ';\n";

                        plsqlUsing += (hasUsing?", ":"") + modePrefix[paramMode[i]] + defaultVarName[i];
                        hasUsing = true;
                    }
                }
            }

            plsqlBlockEnd += "      PLSQL_BLOCK:= PLSQL_BLOCK || ' END;';\n";
            plsqlUsing += ";\n";

            JavaPublisher.appendWrapperDecl(decl + ";\n");
            JavaPublisher.appendWrapperBody(decl + " IS\n");
            JavaPublisher.appendWrapperBody(plsqlDecl);

            JavaPublisher.appendWrapperBody(plsqlVarDecl);
            JavaPublisher.appendWrapperBody("   BEGIN\n");

            JavaPublisher.appendWrapperBody(plsqlVarAssign);

            JavaPublisher.appendWrapperBody(plsqlBlockDecl);
            JavaPublisher.appendWrapperBody(plsqlBlockBegin);
            JavaPublisher.appendWrapperBody(plsqlBlockEnd);
            JavaPublisher.appendWrapperBody(plsqlExecute);
            JavaPublisher.appendWrapperBody(hasUsing?plsqlUsing:"");


            if (returnType != null)
                JavaPublisher.appendWrapperBody("      return RETURN_;\n");
            JavaPublisher.appendWrapperBody("   END " + m_wrapperName + ";\n");
        }
    }
 
    /**
     * Derives a helper variable name by appending an underscore: X gives X_, and applying it again
     * to X_ gives X__.
     */
    String getNewName(String name)
    {
        return name + "_";
    }

    /**
     * Calls without SELF are qualified with the object name, and with the schema unless schema
     * names are omitted, 8i compatibility is on, or the name has no schema. Example: schema S,
     * object P and method M give S.P.M, or P.M without the schema. Calls with SELF stay unqualified because they are made as
     * SELF_.M.
     */
    String getSqlMethodName(SqlName sqlName,
                            Method method,
                            boolean instanceMethodsPossible)
    {
        String sqlMethodName = method.getName();
        String sqlObjectName = sqlName.getQuotedSimpleName();

        Type[] paramType = method.getParamTypes();
        String[] paramName = method.getParamNames();
        int[] paramMode = method.getParamModes();
        int numParams = paramType.length;
        int firstParam =
            ((instanceMethodsPossible && paramName.length > 0 &&
              paramName[0].equals("SELF"))? 1: 0);

        if (firstParam == 0 && sqlObjectName != null && 
            sqlObjectName.length() > 0) {
            sqlMethodName =
                (m_options.getOmitSchemaNames() || m_options.is8iCompatible()
                 || sqlName.getSchemaName() == null ?
                 "": sqlName.getSchemaName() + ".")
                + sqlObjectName
                + "."
                + sqlMethodName;
        }
        return sqlMethodName;
    }

    /**
     * Returns the name from the last generator call: the unique wrapper name if one was emitted,
     * otherwise the bare method name.
     */
    String getWrapperName()
    {
        return m_wrapperName;
    }

    /**
     * Builds OBJECT$METHOD, or TOPLEVEL$METHOD when there is no object name, and cuts it to 29
     * characters. It then appends $1, $2 and so on while the name plus the parameter signature is
     * already in m_wrapperMethods. Example: object EMP, method RAISE and one NUMBER parameter give
     * EMP$RAISE. A second overload with the same target parameter types finds that key taken and
     * becomes EMP$RAISE$1. The winning key is recorded so later calls see it.
     */
    private String getWrapperName(String wrapperName, Method method,
                                  String sqlObjectName,
                                  String sqlMethodName, 
                                  int firstParam, int numParams, Type[] paramType)
    {
        //
        // Avoid wrapper name clashes resulting from
        // type/method overloading by adding count.
        //
        String wrapperSig = "";

        // The signature is the space-prefixed target type names of the parameters after SELF,
        // stopping at the first parameter that is not a SqlType.
        for (int i = firstParam; i < numParams; i++) {
            if (paramType[i] instanceof SqlType)
                wrapperSig +=
                    " " +
                    ((SqlType)paramType[i]).getSqlName().getTargetTypeName();
            else break;
        }
        if (sqlObjectName == null || sqlObjectName.length()==0) {
            wrapperName = ("TOPLEVEL$" + method.getName());
        } else {
            wrapperName = (sqlObjectName + "$" + method.getName());
            m_wrapperMethods.add(sqlObjectName + wrapperSig);
        } 
        
        // Example: a name of 35 characters keeps its first 29.
        if(wrapperName.length()> 29) 
            wrapperName = wrapperName.substring(0,29);
            
        String w_suffix;
        int w_count = 1;
        while (m_wrapperMethods.contains(wrapperName + wrapperSig)) {
            w_suffix="$"+w_count;
            // Example: a 28-character name needs 30 characters with $1, so it keeps 27 characters
            // and ends in $1. Otherwise the suffix is added to the current name, so a second clash
            // turns NAME$1 into NAME$1$2.
            if(wrapperName.length() + w_suffix.length()> 29)
            {
                wrapperName = wrapperName.substring(0,29-w_suffix.length()) + w_suffix;
            }
            else
            {
                wrapperName += w_suffix;
            }
            ++w_count;
        }
        m_wrapperMethods.add(wrapperName + wrapperSig);
        return wrapperName;
    }

    /**
     * Replaces the shared name set with an empty one, so names claimed before are free again for
     * later wrappers.
     */
    public static void initStaticVariables()
    {
        m_wrapperMethods  = new HashSet();
    }

    /**
     * SqlStmtMethod instances get no wrapper. A method with defaults uses the null-default
     * generator when that option is on, otherwise the holder generator when that option is on.
     * Everything else uses the direct-call generator, and when both options are on the
     * null-default path wins.
     */
    protected void methodDeclaration(SqlName sqlName,
                                     Method method,
                                     boolean instanceMethodsPossible,
                                     Map map,
                                     String[] signature)
    {
        if (method instanceof SqlStmtMethod)
            return;
        
        if(method.hasDefault() && m_options.isDefaultArgsNull())
        {
            defaultArgsNullMethodDeclaration(sqlName, method, instanceMethodsPossible, map, signature);
        }
        else
        if(method.hasDefault() && m_options.isDefaultArgsHolder())
        {
            defaultArgsHolderMethodDeclaration(sqlName, method, instanceMethodsPossible, map, signature);
        }
        else
        {
            standardMethodDeclaration(sqlName, method, instanceMethodsPossible, map, signature);
        }
    }

    // Parameter mode prefixes, indexed by mode (2 = OUT, 3 = IN OUT)
    final protected String[] modePrefix =
        new String[] { "", "", "OUT ", "IN OUT " };


    /**
     * Type map mode 2 never needs a wrapper, and a method with defaults under the null-default
     * option always does. Otherwise a wrapper is needed for a holder parameter, or for a converted
     * parameter (in mode 1 only when its mode is neither 0 nor 1). Failing both, a converted
     * return value needs one when some parameter is OUT or IN OUT, or when the mode is 3.
     */
    boolean needsPLSQLCode(Method method, boolean instanceMethodsPossible) 
    {
        boolean needsPLSQLCode = false;

        if (m_options.getTypeMapMode() != 2 &&
            method.hasDefault() && m_options.isDefaultArgsNull()) 
        {
            needsPLSQLCode = true;
        }

        else if (m_options.getTypeMapMode() != 2) {
            Type[] paramType = method.getParamTypes();
            String[] paramName = method.getParamNames();
            int[] paramMode = method.getParamModes();
            int numParams = paramType.length;
            int firstParam =
                ((instanceMethodsPossible && paramName.length > 0 &&
                  paramName[0].equals("SELF"))? 1: 0);
            Type returnType = method.getReturnType();
            boolean hasAnyOuts = false;

            for (int i = firstParam; i < numParams; i++) 
            {
                // a parameter of JDBC type code 1997 never gets a wrapper
                if (paramType[i].getJdbcTypecode() == 1997)
                {
                    // This also clears a true value set by an earlier converted parameter. The
                    // break skips the remaining parameters, but the return-value check below still
                    // runs and can set it true again.
                    needsPLSQLCode = false;
                    break;
                }
                else if(paramType[i] instanceof DefaultArgsHolderType)
                {
                    needsPLSQLCode = true;
                    break;
                }
                else if (paramType[i].hasConversion())
                {
                    if (m_options.getTypeMapMode() == 1)
                    {
                        if (paramMode[i] != 1 &&
                            paramMode[i] != 0) {
                            needsPLSQLCode = true;
                        }
                    }
                    else
                    {
                        needsPLSQLCode = true;
                    }
                }
            }
            // This is searched only when no wrapper is needed yet; it finds whether any parameter
            // after SELF has a mode other than 0 or 1.
            for (int i = firstParam; !needsPLSQLCode && i < numParams; i++) 
            {
                if (paramMode[i] != 1 &&
                    paramMode[i] != 0) 
                {
                    hasAnyOuts = true;
                    break;
                }
            }
            if (!needsPLSQLCode && returnType != null) 
            {
                if (returnType.hasConversion() && (hasAnyOuts || m_options.getTypeMapMode() == 3)) 
                {
                    needsPLSQLCode = true;
                }
            }
        }

        return needsPLSQLCode;
    }

    /**
     * Emits a wrapper that calls the method directly. Converted parameters get local name_
     * variables, assigned through the into-conversion before the call and copied back through the
     * out-of-conversion after it. A converted return value passes through the out-of-conversion
     * into RETURN_. Example: function F(X IN T) where X and the result both convert gives X_ :=
     * xconv(X); then RETURN_ := rconv(F(X_));.
     */
    private void standardMethodDeclaration(SqlName sqlName,
                                     Method method,
                                     boolean instanceMethodsPossible,
                                     Map map,
                                     String[] signature)
    {
        String sqlMethodName = getSqlMethodName(sqlName, method, instanceMethodsPossible);
        String sqlObjectName = sqlName.getQuotedSimpleName();

        Type[] paramType = method.getParamTypes();
        String[] paramName = method.getParamNames();
        int[] paramMode = method.getParamModes();
        int numParams = paramType.length;
        int firstParam =
            ((instanceMethodsPossible && paramName.length > 0 &&
              paramName[0].equals("SELF"))? 1: 0);
        Type returnType = method.getReturnType();


        String useName = "";
        int extraArg = 0;
        boolean thisInOut = (firstParam == 1) &&
            (paramMode[0] == 3
             || paramMode[0] == 2);
        SqlType thisType = null;
        if (firstParam == 1) {
            thisType = (SqlType) paramType[0];
            useName = map.writeTypeName(thisType);
        }
        if (returnType != null && returnType instanceof SqlType && thisInOut) {
            extraArg++;
        }

        boolean hasArguments = false;
        for(int i = firstParam; i < numParams; i++) 
        {
            if(i != 0)
            {
                hasArguments = true;
                break;
            }
        }

        m_wrapperName = method.getName();

        if (needsPLSQLCode(method, instanceMethodsPossible))
        {
            // These four buffers become, in order, the local declarations, the pre-call
            // assignments, the call itself and the post-call copies back.
            StringBuffer plsqlDecl = null;
            StringBuffer plsqlInVarAssign = null;
            StringBuffer plsqlOutVarAssign = null;
            StringBuffer plsqlCall = null;

            m_wrapperName = getWrapperName(m_wrapperName, method, sqlObjectName, sqlMethodName, 
                                          firstParam, numParams, paramType);

            String name = "   " +
                ((returnType == null) ? "PROCEDURE" : "FUNCTION") +
                " " + m_wrapperName;
            if (numParams > 0) name += " (";
            JavaPublisher.appendWrapperDecl(name);
            JavaPublisher.appendWrapperBody("\n" + name);

            plsqlInVarAssign = new StringBuffer();
            plsqlOutVarAssign = new StringBuffer();
            String sqlCall = sqlMethodName;

            if (firstParam != 0) {
                String decl = "SELF_ " + modePrefix[paramMode[0]]
                    + paramType[0].toString() + (hasArguments ? "," : "");
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                sqlCall = "SELF_." + sqlCall;
            }

            // The call prefix depends on the return: a bare call for a procedure, RETURN_ := conv(
            // followed by the call for a converted result, or RETURN_ := followed by the call. The
            // matching closing parentheses are appended after the arguments.
            if (returnType == null) {
                plsqlDecl = new StringBuffer();

                if (numParams <= firstParam) {
                    plsqlCall = new StringBuffer("      " + sqlCall);
                } else {
                    plsqlCall = new StringBuffer("      " + sqlCall + "(");
                }
            } else if (returnType.hasConversion()) {
                plsqlDecl =
                    new StringBuffer("      RETURN_ " +
                                     m_options.printTypeWithLength(
                                     ((SqlType)returnType).getSqlName().getTargetTypeName()) + ";\n");

                String tmpConv = returnType.getOutOfConversionQualified();
                if (tmpConv == null) tmpConv = "";

                if (numParams <= firstParam) {
                    plsqlCall =
                        new StringBuffer("      RETURN_ := " + tmpConv + "("  + sqlCall);
                } else {
                    plsqlCall = new StringBuffer("      RETURN_ := " + tmpConv + "(" + sqlCall + "(");
                }
            } else {
                plsqlDecl =
                    new StringBuffer("      RETURN_ " +
                                     m_options.printTypeWithLength(returnType.toString()) + ";\n");

                if (numParams <= firstParam) {
                    plsqlCall =
                        new StringBuffer("      RETURN_ := " + sqlCall);
                } else {
                    plsqlCall = new StringBuffer("      RETURN_ := " + sqlCall + "(");
                }
            }

            addMethodMap(sqlMethodName, firstParam, numParams, paramType);

            for (int i = firstParam; i < numParams; i++) {
                // a comma also follows the last parameter when the extra argument is appended
                boolean needComma = ((extraArg == 1) || (i < numParams-1));

                int mode = paramMode[i];
                String decl = paramName[i] + " " + modePrefix[mode]
                    + ((SqlType)paramType[i]).getSqlName().getTargetTypeName()
                    + (needComma ? "," : "");

                // In the output, each declaration and each argument is followed by a newline and a
                // tab.
                decl += "\n\t";

                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                if (paramType[i].hasConversion()) {
                    // This is the same name getNewName would give. The local copy is declared with
                    // the full type name, with schema names as the options direct.
                    String convParam = paramName[i] + "_";
                    SqlName convParamSqlName =
                        ((SqlType)paramType[i]).getSqlName();
                    plsqlDecl.append("      " + convParam + " " +
                                     m_options.printTypeWithLength(convParamSqlName.getFullTypeName(m_options.getSchemaNames())) +
                                     ";\n");
                    // The call passes the converted copy in place of the parameter.
                    plsqlCall.append(convParam + (needComma ? "," : ""));
                    plsqlCall.append("\n\t");
                    if (mode == 1 ||
                        mode == 0 ||
                        mode == 3) {
                        String tmpConv = paramType[i].getIntoConversionQualified();
                        plsqlInVarAssign.append("      " + convParam + " := " +
                                                (tmpConv == null?paramName[i]:(tmpConv + "(" + paramName[i] + ")")) + ";\n");
                    }
                    if (mode == 2 ||
                        mode == 3) {
                        String tmpConv = paramType[i].getOutOfConversionQualified();
                        plsqlOutVarAssign.append("      " + paramName[i] + " := " +
                                                (tmpConv == null?convParam:(tmpConv + "(" + convParam + ")")) + ";\n");
                    }
                } else {
                    plsqlCall.append(paramName[i]  + (needComma ? "," : ""));
                    plsqlCall.append("\n\t");
                }
            }
            if (extraArg == 1) {
                String decl = useName + " " + thisType.toString();
                JavaPublisher.appendWrapperDecl(decl);
                JavaPublisher.appendWrapperBody(decl);

                // The extra parameter is passed last and positionally; the comma before it comes
                // from needComma on the last parameter.
                plsqlCall.append(useName);
            }
            String decl = (numParams == 0)? "":")";
            decl += (returnType == null) ? ""
                    : (" RETURN " + ((SqlType)returnType).getSqlName().getTargetTypeName())
                    ;
            // Example: a converted return with arguments ends with '));', one parenthesis closing
            // the argument list and one closing conv(. Without arguments it ends with only ');'.
            if (returnType != null && returnType.hasConversion()) {
                if (numParams <= firstParam) {
                    plsqlCall.append(");\n");
                } else {
                    plsqlCall.append("));\n");
                }
            } else {
                if (numParams <= firstParam) {
                    plsqlCall.append(";\n");
                } else {
                    plsqlCall.append(");\n");
                }
            }

            JavaPublisher.appendWrapperDecl(decl + ";\n");
            JavaPublisher.appendWrapperBody(decl + " IS\n");
            JavaPublisher.appendWrapperBody(plsqlDecl.toString());

            JavaPublisher.appendWrapperBody("   BEGIN\n");

            JavaPublisher.appendWrapperBody(plsqlInVarAssign.toString());
            JavaPublisher.appendWrapperBody(plsqlCall.toString());
            JavaPublisher.appendWrapperBody(plsqlOutVarAssign.toString());
            if (returnType != null)
                JavaPublisher.appendWrapperBody("      return RETURN_;\n");
            JavaPublisher.appendWrapperBody("   END " + m_wrapperName + ";\n");
        }
    }

}
