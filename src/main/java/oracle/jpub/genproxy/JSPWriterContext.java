/*
 * Collects the text produced by one proxy generation pass, with SQL type declarations and drops,
 * the PL/SQL package spec and body, Java code, table-function text and table-graph text each kept
 * in its own StringBuffer. Generators append to these buffers, and the caller reads them out at
 * the end. It also records which SQL types are declared or declared incomplete (keyed by SQL type
 * name), along with method signatures, Java-to-JSPClass mappings and ordered parameter-mapping
 * lists. The PL/SQL body starts with %package% and %generatedName% placeholders that setPackage
 * and setGeneratedName rewrite in place, and only text already in the body at that moment is
 * rewritten.
 */
package oracle.jpub.genproxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jpub.Options;
import oracle.jpub.javarefl.Resolver;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.sqlrefl.SqlReflector;

public class JSPWriterContext
{
	private StringBuffer m_sqlDecl;
	private StringBuffer m_sqlDrop;
	private StringBuffer m_plsqlDecl;
	private StringBuffer m_plsqlBody;
	private StringBuffer m_javaCode;

	private StringBuffer m_tabfunDecl;
	private StringBuffer m_tabfunBody;
	private StringBuffer m_tabfunDrop;
	private StringBuffer m_tabGraphDecl;
	private StringBuffer m_tabGraphBody;
	private StringBuffer m_tabGraphDrop;

	private GenProxy     m_genProxy;
	private Resolver     m_resolver;
	private String       m_generatedName;
	private String       m_suffix;
	private String       m_package;
	private Hashtable    m_java2JSPClass = new Hashtable();
	private AbstractMessages       m_mesg;
	private boolean      m_genJavaClient;
	private boolean      m_genJavaClientDetermined = false;
	private SClass       m_implClass;

	private SqlReflector m_reflector;

  /**
   * SQL type names that have so far had only a forward "CREATE OR REPLACE TYPE name;" written, so
   * JSPStruct does not emit that forward declaration twice.
   */
  private Hashtable m_isDeclaredIncomplete = new Hashtable();
  private Hashtable m_declared         = new Hashtable();
  private Hashtable m_methods          = new Hashtable();
  /**
   * Each pair works as an ordered set. The Hashtable remembers names already seen, and the Vector
   * keeps only the first JSPClass added under each name, in insertion order.
   */
  private Hashtable m_osParamInMappingHash  = new Hashtable();
  private Vector    m_osParamInMapping      = new Vector();
  private Hashtable m_osParamOutMappingHash = new Hashtable();
  private Vector    m_osParamOutMapping     = new Vector();

	//Length limitation of identifiers for Jtype 
	private int       m_plsqlIdentifierCount  = 0;
  public  static  int     MAX_PLSQL_ID  = 30;


	/**
	 * Copies the configuration (resolver, names, suffix, package, impl class, messages, flag,
	 * reflector) but starts with empty buffers. The declared, incomplete, method, mapping and
	 * Java-to-JSPClass tables come from field initializers, so they are new and empty, and the
	 * identifier counter restarts at 0.
	 */
	public JSPWriterContext(JSPWriterContext context)
	{
		m_resolver        = context.m_resolver;
		m_genProxy        = context.m_genProxy;
		m_generatedName   = context.m_generatedName;
		m_suffix          = context.m_suffix;
		m_package         = context.m_package;
		m_implClass       = context.m_implClass;
		m_mesg            = context.m_mesg;
		m_genJavaClient   = context.m_genJavaClient;
		m_reflector       = context.m_reflector;
		m_sqlDecl         = new StringBuffer();
		m_sqlDrop         = new StringBuffer();
		m_plsqlDecl       = new StringBuffer();
		m_plsqlBody       = new StringBuffer();
	 	m_javaCode        = new StringBuffer();
		m_declared        = new Hashtable();
		m_tabfunDecl      = new StringBuffer();
		m_tabfunBody      = new StringBuffer();
		m_tabfunDrop      = new StringBuffer();
		m_tabGraphDecl    = new StringBuffer();
		m_tabGraphBody    = new StringBuffer();
		m_tabGraphDrop    = new StringBuffer();
		// don't share m_methods
	}

	public JSPWriterContext
	  (SqlReflector reflector,
		 Resolver resolver, 
		 GenProxy genProxy, 
		 String suffix, 
		 boolean genJavaClient, 
		 AbstractMessages mesg)
	{
		m_sqlDecl      = new StringBuffer();
		m_sqlDrop      = new StringBuffer();
		m_plsqlDecl    = new StringBuffer();
		m_plsqlBody    = new StringBuffer();
	 	m_javaCode     = new StringBuffer();
		m_tabfunDecl   = new StringBuffer();
		m_tabfunBody   = new StringBuffer();
		m_tabfunDrop   = new StringBuffer();
		m_tabGraphDecl = new StringBuffer();
		m_tabGraphBody = new StringBuffer();
		m_tabGraphDrop = new StringBuffer();
		m_resolver     = resolver;
		m_genProxy     = genProxy;
		m_suffix       = suffix;
		m_reflector    = reflector;
		m_mesg         = mesg;
		m_declared     = new Hashtable();
		m_genJavaClient= genJavaClient;
		
		// Placeholders are written into the call-spec names below and replaced later by
		// setGeneratedName and setPackage.
		m_generatedName = "%generatedName%";
		m_package       = "%package%";

		//Add Java util class
		if(m_genProxy.modeSoap())
		 {
			m_plsqlDecl.append(
				"   PROCEDURE setEndpoint(endpoint VARCHAR2);\n");
		  m_plsqlBody.append(
				"   PROCEDURE setEndpoint(endpoint VARCHAR2)\n"
			 +"   as language java\n"+
			 "   name '"
			 +(m_package!=null && !m_package.equals("") ? m_package+"." : "")
			 +m_generatedName+m_suffix
			 +".setEndpoint(java.lang.String)';\n");
		 }
		if(m_genProxy.modeSoap() || m_genProxy.modeJaxrpc())
		 {
			m_plsqlDecl.append(
				"   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER);\n");
		  m_plsqlBody.append(
				"   PROCEDURE setHttpProxy(host VARCHAR2, port NUMBER)\n"
			 +"   as language java\n"+
			 "   name '"
			 +(m_package!=null && !m_package.equals("") ? m_package+"." : "")
			 +m_generatedName+m_suffix
			 +".setHttpProxy(java.lang.String, java.lang.Integer)';\n");

			m_plsqlDecl.append(
				"   PROCEDURE setSystemProperty(key VARCHAR2, value VARCHAR2);\n");
		  m_plsqlBody.append(
				"   PROCEDURE setSystemProperty(key VARCHAR2, value VARCHAR2)\n"
			 +"   as language java\n"+
			 "   name '"
			 +(m_package!=null && !m_package.equals("") ? m_package+"." : "")
			 +m_generatedName+m_suffix
			 +".setSystemProperty(java.lang.String, java.lang.String)';\n");
		 }
		if(m_genProxy.modeJaxrpc())
		 {
			m_plsqlDecl.append(
				"   PROCEDURE setProperty (key VARCHAR2, value VARCHAR2);\n");
		  m_plsqlBody.append(
				"   PROCEDURE setProperty (key VARCHAR2, value VARCHAR2)\n"
			 +"   as language java\n"+
			 "   name '"
			 +(m_package!=null && !m_package.equals("") ? m_package+"." : "")
			 +m_generatedName+m_suffix
			 +".setProperty(java.lang.String, java.lang.String)';\n");
		 }
	}

	public void addOSParamInMapping(JSPClass javaType, String name)
	{
		// A repeated name still re-puts TRUE, but the Vector is untouched, so later types under
		// the same name are dropped.
		if(m_osParamInMappingHash.get(name) == null)
			m_osParamInMapping.addElement(javaType);
		m_osParamInMappingHash.put(name, Boolean.TRUE);
	}
 
	public void addOSParamOutMapping(JSPClass javaType, String name)
	{
		if(m_osParamOutMappingHash.get(name) == null)
			m_osParamOutMapping.addElement(javaType);
		m_osParamOutMappingHash.put(name, Boolean.TRUE);
	}

	public void appendJavaCode(String javaCode)
	{
		m_javaCode.append(javaCode);
	}

	public void appendJavaCode(StringBuffer javaCode)
	{
		m_javaCode.append(javaCode);
	}

	public void appendPlsqlBody(String plsqlBody)
	{
		m_plsqlBody.append(plsqlBody);
	}

	public void appendPlsqlBody(StringBuffer plsqlBody)
	{
		m_plsqlBody.append(plsqlBody);
	}

	public void appendPlsqlDecl(String plsqlDecl)
	{
		m_plsqlDecl.append(plsqlDecl);
	}

	public void appendPlsqlDecl(StringBuffer plsqlDecl)
	{
		m_plsqlDecl.append(plsqlDecl);
	}

	public void appendSqlDecl(String sqlDecl)
	{
		m_sqlDecl.append(sqlDecl);
	}

	public void appendSqlDecl(StringBuffer sqlDecl)
	{
		m_sqlDecl.append(sqlDecl);
	}

	public void appendSqlDrop(String sqlDrop)
	{
		m_sqlDrop.append(sqlDrop);
	}

	public void appendSqlDrop(StringBuffer sqlDrop)
	{
		m_sqlDrop.append(sqlDrop);
	}

	public void appendTabGraphDecl(String text)
	{
		m_tabGraphDecl.append(text);
	}

	public void appendTabGraphDecl(StringBuffer text)
	{
		m_tabGraphDecl.append(text);
	}

	public void appendTabGraphDrop(String text)
	{
		m_tabGraphDrop.append(text);
	}

	public void appendTabGraphDrop(StringBuffer text)
	{
		m_tabGraphDrop.append(text);
	}

	public void appendTabfunBody(String text)
	{
		m_tabfunBody.append(text);
	}

	public void appendTabfunBody(StringBuffer text)
	{
		m_tabfunBody.append(text);
	}

	public void appendTabfunDecl(String text)
	{
		m_tabfunDecl.append(text);
	}

	public void appendTabfunDecl(StringBuffer text)
	{
		m_tabfunDecl.append(text);
	}

	public void appendTabfunDrop(String text)
	{
		m_tabfunDrop.append(text);
	}

	public void appendTabfunDrop(StringBuffer text)
	{
		m_tabfunDrop.append(text);
	}

	public boolean genJavaClient()
	{
		// Decided on the first call and then fixed. If the impl class already has a declared name,
		// the client is forced on; otherwise, if the flag was set, the impl class's name becomes
		// its declared name. The flag is marked determined even when m_implClass is null, so
		// setImplClass must come before the first call to have any effect here.
		if (!m_genJavaClientDetermined  && m_implClass != null)
		{
			if (m_implClass.getDeclName() != null)
				m_genJavaClient = true;
			else if (m_genJavaClient)
				m_implClass.setDeclName(m_implClass.getName());
		}
		m_genJavaClientDetermined = true;
		return m_genJavaClient;
	}

	public GenProxy getGenProxy()
	{
		return m_genProxy;
	}
	
	public String getGeneratedName()
	{
		return m_generatedName;
	}

  public SClass getImplClass()
  {
    return m_implClass;
  }

	public Hashtable getJava2JSPClass()
	{
		return m_java2JSPClass;
	}

	public JSPClass getJava2JSPClass(String javaName)
	{
		return (JSPClass) m_java2JSPClass.get(javaName);
	}

  public StringBuffer getJavaCode()
  {
  		return m_javaCode;
  }

	public AbstractMessages getMessages()
	{
	  return m_mesg;
	}

	public String getMethodSig(String sig)
	{
		return (String) m_methods.get(sig);
	}

	public Enumeration getOSParamInMappings()
	{
		return m_osParamInMapping.elements();
	}

	public Enumeration getOSParamOutMappings()
	{
		return m_osParamOutMapping.elements();
	}

	public Options getOptions()
  { 
  		// Options are taken from the reflector on each call rather than stored in this context.
  		return m_reflector.getOptions();
  }

  public String getPackage()
  {
    return m_package;
  }
	public StringBuffer getPlsqlBody()
	{
		return m_plsqlBody;
	}

	/**
	 * Appends to the caller's buffers and does not clear them, so passing buffers that already
	 * hold text keeps that text in front.
	 */
	public void getPlsqlCode(StringBuffer decl, StringBuffer body)
	{
		decl.append(getPlsqlDecl());
		body.append(getPlsqlBody());
	}

	public StringBuffer getPlsqlDecl()
	{
		return m_plsqlDecl;
	}

	/**
	 * Strips every leading underscore, and null yields null. A name still longer than 30
	 * characters keeps its first 26, then gets "_" and the counter. For example, a 40-character
	 * name with the counter at 3 becomes 26 characters plus "_3", which is 28 characters, and the
	 * counter advances to 4. JSPStruct passes attribute names with a trailing "_", which is kept
	 * when the name is short enough.
	 */
	String getPlsqlIdentifier(String id_str)
	{
		//strip leading "_"
		if (id_str == null) return null;
		while(id_str.startsWith("_")) id_str = id_str.substring(1);

		if (id_str.length() > MAX_PLSQL_ID)
			id_str = id_str.substring(0,MAX_PLSQL_ID-4) + "_" + m_plsqlIdentifierCount++;
		return id_str;
	}
		
	public SqlReflector getReflector()
	{
		return m_reflector;
	}
	
	public Resolver getResolver()
	{
	  return m_resolver;
	}

	/**
	 * Plain declarations come before table-graph declarations, and likewise for drops. The
	 * table-function buffers are not included and must be read through their own getters.
	 */
	public void getSqlCode(StringBuffer sqlDecl, StringBuffer sqlDrop)
	{
		sqlDecl.append(m_sqlDecl);
		sqlDecl.append(m_tabGraphDecl);
		sqlDrop.append(m_sqlDrop);
		sqlDrop.append(m_tabGraphDrop);
	}

	public StringBuffer getSqlDecl()
	{
		return m_sqlDecl;
	}

	public StringBuffer getSqlDrop()
	{
		return m_sqlDrop;
	}

	public String getSuffix()
	{
		return m_suffix;
	}

	public StringBuffer getTabGraphDecl()
	{
		return m_tabGraphDecl;
	}

	public StringBuffer getTabGraphDrop()
	{
		return m_tabGraphDrop;
	}

	public StringBuffer getTabfunBody()
	{
		return m_tabfunBody;
	}

	public StringBuffer getTabfunDecl()
	{
		return m_tabfunDecl;
	}

	public StringBuffer getTabfunDrop()
	{
		return m_tabfunDrop;
	}

	/**
	 * Built-in types always count as declared. Other types are looked up by SQL type name, so
	 * distinct JSPClass objects sharing a SQL type name count as the same. JSPStruct emits a REF
	 * attribute for any type not declared here.
	 */
	public boolean isDeclared(JSPClass javaClass)
	{
		return javaClass.isBuiltin()
			|| m_declared.get(javaClass.getSqlTypeName()) != null;
	}

  public boolean isDeclaredIncomplete(JSPClass javaClass)
  {
    return m_isDeclaredIncomplete.get(javaClass.getSqlTypeName()) != null;
  }

	public void markDeclared(JSPClass javaClass)
	{
		m_declared.put(javaClass.getSqlTypeName(), javaClass);
	}

	public void prependJavaCode(String javaCode)
	{
  		// Inserts at the front, so after several prepends the most recently prepended text comes
  		// first.
  		m_javaCode = m_javaCode.insert(0, javaCode);
	}
	
	public void prependJavaCode(StringBuffer javaCode)
	{
  		m_javaCode.insert(0, javaCode.toString());
	}

	public void putJava2JSPClass(String javaName, JSPClass jspClass)
	{
    m_java2JSPClass.put(javaName, jspClass);
	}

	public void putMethodSig(String sig, String methodName)
	{
    m_methods.put(sig, methodName);
	}

	public void removeJava2JSPClass(String javaName)
	{
		m_java2JSPClass.remove(javaName);
	}

  public void setDeclaredIncomplete(JSPClass javaClass)
  {
    m_isDeclaredIncomplete.put(javaClass.getSqlTypeName(), Boolean.TRUE);
  }

	public void setGeneratedName(String generatedName)
	{
		m_generatedName = generatedName;

		//change %generatedName% in m_plsqlBody to generated name.
		int indexGenName = -1;
		// Rescans the whole body from the start after each replacement until no placeholder
		// remains. Only m_plsqlBody is rewritten; the other buffers hold no placeholders from this
		// class.
		while(m_plsqlBody != null && (indexGenName = m_plsqlBody.toString().indexOf("%generatedName%"))>-1)
			m_plsqlBody = 
				m_plsqlBody.replace(indexGenName, indexGenName+"%generatedName%".length(), m_generatedName);
	}

	public void setImplClass(SClass implClass)
	{
		m_implClass = implClass;
	}

	public void setPackage(String _package)
  {
		m_package = _package;

	  // The raw package is stored, while substitution uses "pkg." or "" and replaces "%package%."
	  // including its dot, so an empty or null package leaves no leading dot in the call-spec
	  // names.
	  _package = 
       	(_package != null && _package.length() != 0) ?
					_package+"." : "";

		//change %package% in m_plsqlBody to package
		int indexPackName = -1;
		while(m_plsqlBody != null && (indexPackName = m_plsqlBody.toString().indexOf("%package%."))>-1)
			m_plsqlBody = 
				m_plsqlBody.replace(indexPackName, indexPackName+"%package%.".length(), _package);
  }
}
