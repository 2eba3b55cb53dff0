package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.util.Orderable;

/**
 * A Java type that a published Java method takes or returns, with the SQL type that carries it:
 * a built-in type, a bean (an object type of its properties) or an array (a collection type).
 */
public abstract class JSPClass implements Orderable
{
  protected String m_javaName;
  protected SqlType m_sqlType;

  JSPClass(String javaName, SqlType sqlType)
  {
    m_javaName = javaName;
    m_sqlType = sqlType;
  }

  public String getJavaName()
  {
    return m_javaName;
  }

  public SqlType getSqlType()
  {
    return m_sqlType;
  }

  /** The SQL type name as the declarations of the generated SQL write it, in their schema. */
  String getSqlTypeName()
  {
    return m_sqlType.getSqlName().getQuotedSimpleName();
  }

  /** A Java type depends on itself only; beans and arrays also on what they hold. */
  public boolean dependsOn(Orderable o, Hashtable checked)
  {
    return equals(o);
  }

  abstract boolean isBuiltin();

  /** The Java type the wrapper's methods take and return for this type. */
  abstract String getOSType();

  /** Makes the type known to the context by its Java name; the subclasses write its SQL. */
  void generate(JSPWriterContext context) throws SQLException
  {
    context.putJava2JSPClass(m_javaName, this);
  }
}
