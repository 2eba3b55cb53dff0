package oracle.jpub.genproxy;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.jpub.sqlrefl.Field;
import oracle.jpub.sqlrefl.SqlName;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Orderable;
import oracle.jpub.util.Util;

/**
 * Base for proxy classes that map to a SQL object type. m_attrNames, m_plsqlAttrNames and
 * m_attrTypes are parallel arrays indexed by attribute position.
 */
public abstract class JSPStruct extends JSPClass
{  

  public static String OBJ_PREFIX = "OBJ_";

	protected JSPClass[] m_attrTypes;

	protected String[] m_attrNames;
	protected String[] m_plsqlAttrNames;
	protected JSPWriterContext m_context;
	protected SqlReflector m_reflector;

	protected Hashtable m_isRefAttr = new Hashtable();


	/**
	 * Constructor for schema objects
	 * @param javaName
	 * @param context
	 * @param attrNames
	 * @param attrTypes
	 */
	JSPStruct(String javaName, 
						JSPWriterContext context, 
						String[] attrNames, 
						JSPClass[] attrTypes) 
		throws SQLException
	{
		super(javaName, null);

		m_context = context;
		m_reflector = m_context.getReflector();

	  // m_context must be assigned first, because setAttrNames calls m_context.getPlsqlIdentifier.
	  setAttrNames(attrNames);
	  setAttrTypes(attrTypes);

	  String pakkage = null;
	  // The SQL type name is derived from OBJ_PREFIX plus the class name.
	  String sqlNameString = SqlName.determineSqlName(pakkage, 
                                                  new String[] {OBJ_PREFIX + Util.getClassName(m_javaName)}, 
                                                  null, // String[] position, 
                                                  new boolean[1],
                                                  m_reflector);
	  // With null attribute names m_sqlType is left unset, so a later setFields call would fail on
	  // its cast.
	  if (m_attrNames != null)
	   {
 	    // makeFields calls setAttrNames again, so shortened PL/SQL names take their numbered
 	    // suffix from this later call.
 	    Field[] fields = makeFields(m_attrNames, m_attrTypes);
	    SqlName sqlName = new SqlName(null, sqlNameString, false, m_reflector);
	    // Keeps only the text after the last dot, e.g. "a.b.Foo" becomes "Foo". A name without a
	    // dot is unchanged.
	    String javaNameNoPkg = m_javaName;
	    if(javaNameNoPkg.indexOf(".") > -1)
	      javaNameNoPkg = javaNameNoPkg.substring(javaNameNoPkg.lastIndexOf(".")+1);

	    sqlName.setLangName(null, null, null, javaNameNoPkg, null, null, null, null, false);
	    m_sqlType = new SqlObjectType(sqlName, fields, m_reflector);
	   }
	}


	/**
	 * Generate constructor code for a Java class.
	 * @param javaName
	 * @return
	 */
	abstract String constructor(String javaName);

	/**
	 * Determines wether a class depends on this class.
	 * @param o
	 * @param checked is a table of visited edges to prevent cycles
	 * @return
	 */
	public boolean dependsOn(Orderable o, Hashtable checked)
	{
		// o must be a JSPClass, or the cast throws ClassCastException.
		JSPClass c = (JSPClass) o;
		boolean dep = false;
		if (c == null) dep = false;
		else if (equals(c)) dep = true;
		else
		{
			for (int i = 0; i < m_attrTypes.length; ++i)
			{
				// Each attribute type is followed at most once per checked table, which stops
				// recursion on cyclic type graphs. The loop does not stop at the first hit, so
				// every unvisited type gets marked.
				if (checked.get(m_attrTypes[i]) == null)
				{
					checked.put(m_attrTypes[i], Boolean.TRUE);
					if (m_attrTypes[i].dependsOn(c, checked))
						dep = true;
				}
			}
		}
		return dep;
	}

	/**
	 * create SQL type.
	 * @param context
	 */
	void generate(JSPWriterContext context) throws SQLException
	{
		super.generate(context);

		//for ADT's
		for (int i = 0; m_attrTypes != null && i < m_attrTypes.length; ++i)
		{
			if ( ! context.isDeclared(m_attrTypes[i]) && 
					 ! context.isDeclaredIncomplete(m_attrTypes[i]))
			{
				context.appendSqlDecl(
					"-- Create incomplete SQL type for " + m_attrTypes[i].getJavaName() + "\n");
				context.appendSqlDecl(
					"CREATE OR REPLACE TYPE " + m_attrTypes[i].getSqlTypeName() + ";\n");
				context.appendSqlDecl("/\n");
				context.appendSqlDecl("show errors\n");
				context.setDeclaredIncomplete(m_attrTypes[i]);
			}
		}

		context.appendSqlDecl(
			"-- Create SQL type for " + m_javaName + "\n");
		context.appendSqlDecl(			
			"CREATE OR REPLACE TYPE " + getSqlTypeName() + " AS OBJECT (");
		for (int i = 0; m_attrTypes != null && i < m_attrTypes.length; ++i)
		{
			// A comma goes before every attribute except the first.
			if (i > 0) context.appendSqlDecl(", ");
			// An attribute whose type has no complete declaration yet can only be held by REF. Its
			// 0-based index is recorded so that isRefAttr reports it.
			if ( ! context.isDeclared(m_attrTypes[i]))
			{
				context.appendSqlDecl("\n" + m_plsqlAttrNames[i] + " REF " + 
					context.getOptions().printTypeWithLength(m_attrTypes[i].getSqlTypeName()));
				setRefAttr(i);
			}
			else
			{
				context.appendSqlDecl("\n" + m_plsqlAttrNames[i] + " " + 
					context.getOptions().printTypeWithLength(m_attrTypes[i].getSqlTypeName()));
			}
		}
		context.appendSqlDecl("); \n");
		context.appendSqlDecl("/\n");
		context.appendSqlDecl("show errors\n");
		// The drop script uses FORCE so the type can be dropped even when other types still depend
		// on it.
		context.appendSqlDrop(
				"DROP TYPE " + getSqlTypeName() + " FORCE;\n");
	}

	/**
	 * Get the list of field names of this class.
	 * @return
	 */
	String[] getAttrNames()
	{
		return m_attrNames;
	}

	/**
	 * Get the list of field types of this class.
	 * @return
	 */
	JSPClass[] getAttrTypes()
	{
		return m_attrTypes;
	}

	/**
	 * @see oracle.jpub.genproxy.JSPClass#getOSType()
	 */
	String getOSType()
	{
		return "oracle.sql.STRUCT";
	}

	/**
	 * get Nth attribute of PL/SQL object. ATTRIBUTE=1-based.
	 * @param attr
	 * @return
	 */
	abstract String getter(String argument, int attr);

	/**
	 * @see oracle.jpub.genproxy.JSPClass#isBuiltin()
	 */
	boolean isBuiltin()
	{
		return false;
	}

	/**
	 * Determines if this attribute is a REF.
	 * @param attr
	 * @return
	 */
	boolean isRefAttr(int attr)
	{
		boolean is = false;
		// An index that was never marked is reported as not a REF.
		if (m_isRefAttr.get(new Integer(attr)) != null)
			is = ((Boolean)m_isRefAttr.get(new Integer(attr))).booleanValue();
			
		return is;
	}

	/**
	 * Construct array of fields for a type
	 */
	private Field[] makeFields(String[] attrNames, JSPClass[] attrTypes)
	{
		setAttrNames(attrNames);
		m_attrTypes = attrTypes;
		Field[] fields = new Field[attrNames.length];
		for (int i = 0; i < attrNames.length; ++i)
		{
			fields[i] = new Field(attrNames[i], 
														attrTypes[i].getSqlType(), 
														0, 0, 0, null, m_reflector);
		}
		return fields;
	}

	void setAttrNames(String[] attrNames)
	{
		m_attrNames = attrNames;
	  if(m_attrNames != null) 
		 {
			m_plsqlAttrNames = new String[m_attrNames.length];
			for(int i=0; i<m_attrNames.length; i++)
				{
			  // A trailing "_" is appended before conversion, and only leading underscores are
			  // stripped. For example, "_id" becomes "id_".
			  m_plsqlAttrNames[i] = m_context.getPlsqlIdentifier(m_attrNames[i]+"_");
				}
     }
	}

	void setAttrTypes(JSPClass[] attrTypes)
	{
		m_attrTypes = attrTypes;
	}

	/**
	 * This cast requires that the constructor built m_sqlType, which happens only when attribute
	 * names were non-null.
	 */
	void setFields(String[] attrNames, JSPClass[] attrTypes)
	{
		((SqlObjectType) m_sqlType).setFields(makeFields(attrNames, attrTypes));
	}

	/**
	 * Marks this attribute as a REF.
	 * @param attr
	 */
	void setRefAttr(int attr)
	{
		m_isRefAttr.put(new Integer(attr), Boolean.TRUE);
	}

	/**
	 * set Nth attribute of this object.
	 * @param argument
	 * @param nth is 1-based
	 * @param value
	 */
	abstract String setter(String argument, String nth, int attr, String value);
	
}
