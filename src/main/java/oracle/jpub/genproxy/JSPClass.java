package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.util.Orderable;

/**
 * A Java type that a published Java method takes or returns, with the SQL type that carries it.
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

  String getSqlTypeName()
  {
    return m_sqlType.getSqlName().getTypeName();
  }

  public boolean dependsOn(Orderable o, Hashtable checked)
  {
    return this.equals(o);
  }

  abstract boolean isBuiltin();

  abstract String getOSType();

  void generate(JSPWriterContext context) throws SQLException
  {
    throw new UnsupportedOperationException("Publish Java classes for the database: GenProxy "
                                            + "with the genproxy and javarefl parts");
  }
}
