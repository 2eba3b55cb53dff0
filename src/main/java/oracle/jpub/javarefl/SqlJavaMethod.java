package oracle.jpub.javarefl;

import oracle.jpub.publish.StyleMapEntry;
import oracle.jpub.sqlrefl.Type;

/**
 * A JavaMethod that also carries SQL-side Type objects for its return and parameters, plus its SQL
 * name.
 */
public class SqlJavaMethod extends JavaMethod
{
  /**
   * Hides JavaMethod.m_returnType. getReturnType reads this field.
   */
  protected Type m_returnType;
  protected String m_sqlMethodName = null;
  protected Type[] m_paramTypes;

  public SqlJavaMethod( int modifier,
                        Type returnType,
                        String returnTypeName,
                        String returnName,
                        StyleMapEntry returnStyleMap,
                        String sqlMethodName,
                        String methodName,
                        Type[] paramTypes,
                        String[] paramTypeNames,
                        String[] paramBaseTypes,
                        String[] paramNames,
                        int[] paramModes,
                        String[] exceptions,
                        String basePrefix,
                        String declaringClass)
  {
    // note: sqlMethodName, returnType, and paramTypes are not passed to super;
    // they are set here
    //
    super( modifier,
           returnTypeName,
           methodName,
           paramTypeNames,
           paramNames,
           exceptions,
           basePrefix,
           declaringClass );
    m_returnType = returnType;
    m_returnName = returnName;
    m_returnStyleMap = returnStyleMap;
    m_sqlMethodName = sqlMethodName;
    m_paramTypes = paramTypes;
    // Replaces the defaults set by super (mode 1, base type equal to the type name) with the
    // caller's arrays, which may be null.
    m_paramModes = paramModes;
    m_paramBaseTypes = paramBaseTypes;
  }

  public SqlJavaMethod(SqlJavaMethod m)
  {
    // The Type array is shared with the source object.
    super(m);

    m_returnType = m.getReturnType();
    m_sqlMethodName = m.getSqlMethodName();
    m_paramTypes = m.getParamTypes();
  }

  /**
   * Returns the types of the parameters accepted by the method
   **/
  public Type[] getParamTypes()
  {
    return m_paramTypes;  
  }

  /**
   * Returns the return type of the method if expressed in the SQL Language
   */
  public Type getReturnType()
  {
    return m_returnType;
  }

  /**
   * Returns the SQL name of the method.
   */
  public String getSqlMethodName()
  {
    return m_sqlMethodName;
  }
  
  public void setReturnType(Type type)
  {
    this.m_returnType = type;
  }

  public void setSqlMethodName(String sqlMethodName)
  {
    this.m_sqlMethodName = sqlMethodName;
  }
}
