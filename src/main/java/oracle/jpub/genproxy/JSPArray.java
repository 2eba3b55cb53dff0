/*
 * Models a Java array type as an SQL collection type for proxy generation. The constructor
 * registers the array with the writer context, then reuses the reflector's SQL type for a
 * "TBL_"-prefixed name built from the element's SQL type name, or creates a new collection type.
 * generate appends the DDL: a forward declaration for an element type not yet known to the
 * context, a TABLE OF REF or TABLE OF statement, and a matching DROP. dependsOn reaches other
 * classes through the element type.
 */
package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Orderable;

public class JSPArray extends JSPClass
{
  JSPClass m_elem;

  private SqlReflector m_reflector;

  private static String TBL_PREFIX = "TBL_";

  private boolean m_isRefElem = false;

  JSPArray(String javaName, JSPClass elem, JSPWriterContext context)
    throws SQLException
  {
    super(javaName, null);
    m_reflector = context.getReflector();
    m_elem = elem;

    context.putJava2JSPClass(javaName, this);

    // An element SQL type named EMP gives the candidate name TBL_EMP, which determineSqlName turns
    // into the final SQL name.
    String elemSqlName = TBL_PREFIX;
    elemSqlName += getElemSqlTypeName();
    String pakkage = null;    // no package name
    String sqlNameString = SqlName.determineSqlName(pakkage, 
      new String[] { elemSqlName }, null, new boolean[1], m_reflector);
    m_sqlType = m_reflector.findType(sqlNameString);
    // A type the reflector already knows is reused; only when none is found is a new collection
    // built over the element's SQL type.
    if (m_sqlType == null)
      m_sqlType = new SqlCollectionType(new SqlName(null, sqlNameString, false, m_reflector), m_elem.getSqlType(), m_reflector);
  }

  public boolean dependsOn(Orderable clss, java.util.Hashtable checked)
  {
    boolean dep = false;
    JSPClass cls = (JSPClass) clss;
    if (cls == null)
      dep = false;
    else if (cls.equals(this))
      dep = true;
    else if (checked.get(m_elem) == null)
    {
      checked.put(m_elem, Boolean.TRUE);
      if (m_elem.dependsOn(cls, checked))
        dep = true;
    }
    if (dep)
    {
      // When the target is a JSPBean that itself depends on this array, the dependency is dropped
      // so the mutual cycle does not block ordering.
      if ((cls instanceof JSPBean) && (cls.dependsOn(this, new java.util.Hashtable())))
        dep = false;
    }
    return dep;
  }

  void generate(JSPWriterContext context)
    throws SQLException
  {
    super.generate(context);

    context.appendSqlDecl("-- Create collection type for "+m_javaName+"\n");
    String sqlName = getSqlTypeName();
    String printElemName = context.getOptions().printTypeWithLength(getElemSqlTypeName());
    if (!context.isDeclared(m_elem) && !context.isDeclaredIncomplete(m_elem))
    {
      context.appendSqlDecl("-- Create incomplete SQL type for "+m_elem.getJavaName()+"\n");
      context.appendSqlDecl("CREATE OR REPLACE TYPE "+m_elem.getSqlTypeName()+";\n");
      context.appendSqlDecl("/\n");
      context.appendSqlDecl("show errors\n");
      context.setDeclaredIncomplete(m_elem);
    }
    // An element that is still only declared incomplete can be held by REF only, and setRefElem
    // records this for isRefElem.
    if (!context.isDeclared(m_elem))
    {
      context.appendSqlDecl("CREATE OR REPLACE TYPE "+sqlName+" AS TABLE OF REF "+printElemName+";\n");
      setRefElem();
    }
    else
      context.appendSqlDecl("CREATE OR REPLACE TYPE "+sqlName+" AS TABLE OF "+printElemName+";\n");
    context.appendSqlDecl("/\n");
    context.appendSqlDecl("show errors\n");
    context.appendSqlDrop("DROP TYPE "+sqlName+" FORCE;\n");
  }

  JSPClass getElem()
  {
    return m_elem;
  }

  String getElemSqlTypeName()
  {
    return m_elem.getSqlTypeName();
  }

  String getOSType()
  {
    return "oracle.sql.ARRAY";
  }

  boolean isBuiltin()
  {
    return false;
  }

  boolean isRefElem()
  {
    return m_isRefElem;
  }

  void setRefElem()
  {
    m_isRefElem = true;
  }
}
