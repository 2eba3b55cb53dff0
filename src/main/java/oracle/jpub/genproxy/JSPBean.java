/*
 * Builds JavaBean-style Java expressions for struct attributes: a no-argument constructor call,
 * and getter and setter calls named from the capitalized attribute name.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;

public class JSPBean extends JSPStruct
{
  JSPBean(String javaName, JSPWriterContext context, String[] attrNames, 
    JSPClass[] attrTypes)
    throws SQLException
  {
    super(javaName, context, attrNames, attrTypes);
  }

  String constructor(String callerType)
  {
    return "new "+callerType+"()";
  }

  String getter(String caller, int i)
  {
    // An attribute named id becomes Id, giving caller.getId(), or caller.isId() when its Java type
    // is boolean.
    String attrName = Character.toUpperCase(m_attrNames[i].charAt(0))+m_attrNames[i].substring(1);
    if ("boolean".equals(m_attrTypes[i].getJavaName()))
      return caller+".is"+attrName+"()";
    else
      return caller+".get"+attrName+"()";
  }

  String setter(String callerType, String caller, int i, String value)
  {
    String attrName = Character.toUpperCase(m_attrNames[i].charAt(0))+m_attrNames[i].substring(1);
    return caller+".set"+attrName+"("+value+")";
  }
}
