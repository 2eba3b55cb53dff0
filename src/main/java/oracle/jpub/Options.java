/*
 * Parses the command line once, in the constructor, into a table keyed by lower-cased option name.
 * Every getter reads that table and falls back to its own default when the option was never given,
 * so nothing is computed ahead of time. Checked options are matched against a fixed list of
 * values. The -types, -sql and -sqlstatement options are instead rewritten into input-file text.
 * The -d value is also copied into a static field, which the next constructor overwrites and
 * initStaticVariables clears.
 */
package oracle.jpub;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.publish.StyleMapFactory;
import oracle.jpub.sqlrefl.Map;

/**
 * The options of a run. Each option is given as -name=value (names are case-insensitive), or in a
 * -props file as one jpub.name=value a line. Arguments that are not options of this program are
 * kept, in order, for the translator or javac. A bad value is reported with its message and makes
 * the options fatal; so does a run with no arguments, which prints the usage.
 */
public abstract class Options
{
  // -numbertypes
  public static final int NUMBER_JDBC = 0;
  /**
   * The order jdbc, objectjdbc, bigdecimal, oracle matches the numbertypes row of CHOICES, though
   * getNumberTypes maps each name explicitly rather than by position.
   */
  public static final int NUMBER_OBJECTJDBC = 1;
  public static final int NUMBER_BIGDECIMAL = 2;
  public static final int NUMBER_ORACLE = 3;

  // -compatible
  public static final int COMPATIBLE_ORADATA = 0;
  /**
   * These values must stay equal to each name's position in the compatible row of CHOICES, because
   * getCompatible answers that position.
   */
  public static final int COMPATIBLE_CUSTOMDATUM = 1;
  public static final int COMPATIBLE_BOTH8I = 2;
  public static final int COMPATIBLE_8I = 3;
  public static final int COMPATIBLE_9I = 4;
  public static final int COMPATIBLE_SQLJ = 5;

  // -defaultargs
  public static final int DEFAULTARGS_SINGLE = 0;
  public static final int DEFAULTARGS_MULTIPLE = 1;
  public static final int DEFAULTARGS_NULL = 2;
  public static final int DEFAULTARGS_HOLDER = 3;

  // -gensubclass, as JavaPublisher.getGenerateSubclass() answers it
  public static final int GENSUB_FALSE = 0;
  public static final int GENSUB_TRUE = 1;
  public static final int GENSUB_FORCE = 2;
  /**
   * CALL_SUPER is 4, not 3, so it does not follow the sequence of the values above it.
   */
  public static final int GENSUB_CALL_SUPER = 4;

  /**
   * Shared by every instance; only the most recently constructed Options decides it.
   */
  private static String s_d;

  private AbstractMessages m_mesg;
  /**
   * Keys are lower-cased option names, plus "password" and "holderprefix". Checked values are
   * lower-cased; free values keep the case they were given in.
   */
  private Hashtable m_values = new Hashtable();
  private Vector m_sqljArgs = new Vector();
  private StringBuffer m_types = new StringBuffer();
  private StringBuffer m_sql = new StringBuffer();
  /**
   * Parallel vectors: element i of m_stmtNames is the method name whose SQL text is element i of
   * m_stmtTexts.
   */
  private Vector m_stmtNames = new Vector();
  private Vector m_stmtTexts = new Vector();
  private ArrayList m_sqlDeclSchema = new ArrayList();
  private boolean m_fatal;
  private boolean m_intypeFatal;
  private boolean m_viewCacheInMemory = true;

  /** The options whose value is checked against a list: name, then the values it takes. */
  private static final String[][] CHOICES =
  {
    { "case", "mixed", "same", "lower", "upper" },
    { "builtintypes", "jdbc", "oracle" },
    { "numbertypes", "jdbc", "objectjdbc", "bigdecimal", "oracle" },
    { "lobtypes", "jdbc", "oracle" },
    { "usertypes", "oracle", "jdbc" },
    { "mapping", "jdbc", "objectjdbc", "bigdecimal", "oracle" },
    { "compatible", "oradata", "customdatum", "both8i", "8i", "9i", "sqlj" },
    { "access", "public", "protected", "package" },
    { "methods", "all", "true", "none", "false" },
    { "gensubclass", "true", "false", "force", "call-super" },
    { "defaultargs", "single", "multiple", "null", "holder" },
    { "compile", "true", "false", "notranslate" },
    { "codegen", "jdbc", "sqlj", "oracle", "iso" },
    { "plsqlmap", "true", "false", "always" },
    { "plsqlload", "true", "false", "dropfirst" },
    { "plsqlview", "user", "all", "user_arguments", "all_arguments" },
    { "proxyopts", "jaxrpc", "soap" },
    { "viewcache", "true", "false", "clear" },
    { "serializable", "true", "false" },
    { "generatebean", "true", "false" },
    { "omit_schema_names", "true", "false" },
    { "status", "true", "false" },
  };

  /** The options that take any value. */
  private static final String[] FREE =
  {
    "user", "url", "driver", "database", "input", "inputfile", "package", "dir", "d", "encoding",
    "plsqlpackage", "plsqlfile", "typemaplog", "style", "filtermodes", "filtertypes",
    "java", "dbjava", "j2jclasses", "proxyclasses", "proxyclassesatserver", "proxywsdl",
    "proxyloadlog", "wsdl", "dbwsclient", "compiler-executable", "sqlstatement.class",
    "sqlstatement.return",
  };

  /** Options that may be given without a value, which then means true. */
  private static final String[] FLAGS =
  {
    "status", "plsqlload", "serializable", "generatebean", "omit_schema_names", "dbwsclient",
  };

  protected Options(String[] args, AbstractMessages mesg)
  {
    m_mesg = mesg;
    // With no arguments, usage is printed and the object stays empty, so every getter answers its
    // default.
    if (args == null || args.length == 0)
    {
      printUsage();
      m_fatal = true;
      return;
    }
    // Once -sqlj is seen, it and every argument after it go to the translator unread, even ones
    // that look like options of this program.
    boolean toTranslator = false;
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      if (toTranslator || arg.equals("-sqlj"))
      {
        toTranslator = true;
        m_sqljArgs.addElement(arg);
      }
      else if (!processOption(arg))
        m_sqljArgs.addElement(arg);
    }
    // This check runs after all arguments, so it catches numbertypes=jdbc however it was set,
    // including via -mapping=jdbc.
    if (getDefaultArgs() == DEFAULTARGS_NULL && getNumberTypes() == NUMBER_JDBC)
    {
      m_mesg.printError(JPubMessages.overwriteNumbertypesJdbc());
      m_values.put("numbertypes", "objectjdbc");
    }
    s_d = (String) m_values.get("d");
  }

  /**
   * Takes one -name=value argument; answers false when it is not an option of this program, so
   * that it is kept for the translator.
   */
  private boolean processOption(String arg)
  {
    if (!arg.startsWith("-"))
      return false;
    int eq = arg.indexOf('=');
    // The name is lower-cased but the value is not. "-User=Scott/Tiger" gives name "user" and
    // value "Scott/Tiger".
    String name = (eq < 0 ? arg.substring(1) : arg.substring(1, eq)).toLowerCase();
    String value = eq < 0 ? null : arg.substring(eq + 1);
    // A non-flag without '=' is not treated as ours, so it goes to the translator. A flag without
    // '=' means true: "-status" stores status=true.
    if (value == null && !contains(FLAGS, name))
      return false;
    if (value == null)
      value = "true";
    if (name.equals("props"))
      readProps(value);
    else if (name.equals("user"))
    {
      // Only the first slash splits. "a/b/c" gives user "a" and password "b/c"; without a slash
      // the password stays unset and getPassword answers "".
      int slash = value.indexOf('/');
      m_values.put("user", slash < 0 ? value : value.substring(0, slash));
      if (slash >= 0)
        m_values.put("password", value.substring(slash + 1));
    }
    else if (name.equals("sql") || name.equals("types"))
      addTypes(name.equals("sql") ? m_sql : m_types, name.equals("sql") ? "SQL" : "TYPE", value);
    else if (name.startsWith("sqlstatement.") && !contains(FREE, name))
    {
      // eq is never negative here, since no sqlstatement.* name is a flag. The method name is cut
      // from arg, so its case is kept: "-sqlstatement.getEmp=select ..." names getEmp.
      m_stmtNames.addElement(arg.substring("-sqlstatement.".length(), eq));
      m_stmtTexts.addElement(value);
    }
    else if (contains(FREE, name))
    {
      // the translator and javac take these too
      if (name.equals("d") || name.equals("encoding"))
        m_sqljArgs.addElement(arg);
      // -inputfile is a synonym, stored under "input", so whichever of the two comes last wins.
      m_values.put(name.equals("inputfile") ? "input" : name, value);
    }
    else
    {
      String[] choice = choice(name);
      if (choice == null)
        return false;
      String v = value.toLowerCase();
      // The prefix keeps its given case and getHolderPrefix upper-cases it:
      // "-defaultargs=Holder:my_" stores "my_", and the value checked is "holder".
      if (name.equals("defaultargs") && v.startsWith("holder:"))
      {
        m_values.put("holderprefix", value.substring("holder:".length()));
        v = "holder";
      }
      if (!contains(choice, v))
      {
        badValue(name, value);
        // A rejected value still answers true, so the argument is not passed on to the translator.
        // badValue has already marked the options fatal.
        return true;
      }
      // -mapping sets four options at once. A later -numbertypes or -lobtypes overrides its part,
      // so argument order matters.
      if (name.equals("mapping"))
        setMapping(v);
      else
        m_values.put(name, v);
    }
    return true;
  }

  private void readProps(String file)
  {
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(file));
      String line;
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        // Only lines starting with jpub. (in any case) are read; everything else in the file is
        // ignored. "jpub.user=scott/tiger" becomes "-user=scott/tiger", and an unrecognised one is
        // kept for the translator like a command-line argument.
        if (line.toLowerCase().startsWith("jpub."))
        {
          String arg = "-" + line.substring("jpub.".length());
          if (!processOption(arg))
            m_sqljArgs.addElement(arg);
        }
      }
      in.close();
    }
    catch (java.io.IOException e)
    {
      m_mesg.printError(messages().propRead(file));
      m_fatal = true;
    }
  }

  /**
   * Turns name[:javaName[:userName]],... into the input-file language: "SQL name AS javaName" or
   * "SQL name GENERATE javaName AS userName".
   */
  private void addTypes(StringBuffer text, String keyword, String list)
  {
    // Repeated -types or -sql options append to the same text, one line per entry.
    // "EMP:Emp:MyEmp,DEPT" gives "TYPE EMP GENERATE Emp AS MyEmp" and then "TYPE DEPT"; empty
    // entries between commas are skipped.
    StringTokenizer entries = new StringTokenizer(list, ",");
    while (entries.hasMoreTokens())
    {
      String entry = entries.nextToken().trim();
      if (entry.length() == 0)
        continue;
      String[] parts = entry.split(":");
      text.append(text.length() > 0 ? "\n" : "").append(keyword).append(' ').append(parts[0]);
      if (parts.length == 2)
        text.append(" AS ").append(parts[1]);
      else if (parts.length > 2)
        text.append(" GENERATE ").append(parts[1]).append(" AS ").append(parts[2]);
    }
  }

  private void setMapping(String mapping)
  {
    // Example: bigdecimal gives builtintypes jdbc, lobtypes jdbc, numbertypes bigdecimal and
    // usertypes oracle. Only "jdbc" makes usertypes jdbc.
    boolean oracle = mapping.equals("oracle");
    m_values.put("builtintypes", oracle ? "oracle" : "jdbc");
    m_values.put("lobtypes", oracle ? "oracle" : "jdbc");
    m_values.put("numbertypes", mapping);
    m_values.put("usertypes", mapping.equals("jdbc") ? "jdbc" : "oracle");
  }

  private void badValue(String name, String value)
  {
    // The first ten checked options have a message of their own. Any other checked option gets the
    // generic text, prefixed with the argument as it was given.
    JPubMessages m = messages();
    String text;
    if (name.equals("case"))
      text = m.badCase(value);
    else if (name.equals("builtintypes"))
      text = m.badBuiltinTypes(value);
    else if (name.equals("numbertypes"))
      text = m.badNumberTypes(value);
    else if (name.equals("lobtypes"))
      text = m.badLobTypes(value);
    else if (name.equals("usertypes"))
      text = m.badUserTypes(value);
    else if (name.equals("mapping"))
      text = m.badMapping(value);
    else if (name.equals("compatible"))
      text = m.badCompatibility(value);
    else if (name.equals("access"))
      text = m.badAccess(value);
    else if (name.equals("methods"))
      text = m.badMethods(value);
    else if (name.equals("gensubclass"))
      text = m.badGenerateSubclass(value);
    else
      text = "-" + name + "=" + value + ": " + JPubMessages.whatAreYouTalkingAbout();
    m_mesg.printError(text);
    m_fatal = true;
  }

  private JPubMessages messages()
  {
    // When the run's messages are not JPubMessages, they are wrapped so the option texts can still
    // be produced.
    return m_mesg instanceof JPubMessages ? (JPubMessages) m_mesg : new JPubMessages(m_mesg);
  }

  private static boolean contains(String[] list, String s)
  {
    for (int i = 0; i < list.length; i++)
      if (list[i].equals(s))
        return true;
    return false;
  }

  private static String[] choice(String name)
  {
    for (int i = 0; i < CHOICES.length; i++)
      if (CHOICES[i][0].equals(name))
      {
        // Answers a new array of the values without the leading option name, or null when the name
        // is not a checked option.
        String[] values = new String[CHOICES[i].length - 1];
        System.arraycopy(CHOICES[i], 1, values, 0, values.length);
        return values;
      }
    return null;
  }

  private void printUsage()
  {
    String[] lines =
    {
      JPubMessages.invocation(), JPubMessages.requiredOption(), JPubMessages.user(),
      JPubMessages.otherOptions(), JPubMessages.props(), JPubMessages.url(),
      JPubMessages.driver(), JPubMessages.types(), JPubMessages.types2(),
      JPubMessages.inputfile(), JPubMessages.sqlstatement_class(),
      JPubMessages.sqlstatement_method(), JPubMessages.sqlstatement_return(),
      JPubMessages.pakkage(), JPubMessages.dir(), JPubMessages.d(), JPubMessages.encoding(),
      JPubMessages.caise(), JPubMessages.builtintypes(), JPubMessages.numbertypes(),
      JPubMessages.lobtypes(), JPubMessages.usertypes(), JPubMessages.mappings(),
      JPubMessages.compatibility(), JPubMessages.access(), JPubMessages.omitSchemaNames(),
      JPubMessages.methods(), JPubMessages.defaultclause(null), JPubMessages.plsqlPackage(),
      JPubMessages.plsqlFile(), JPubMessages.plsqlMap(), JPubMessages.plsqlLoad(),
      JPubMessages.plsqlview(), JPubMessages.typemaplog(), JPubMessages.style(),
      JPubMessages.j2jClasses(), JPubMessages.javaClasses(), JPubMessages.dbJava(),
      JPubMessages.proxyClasses(), JPubMessages.proxyClassesAtServer(),
      JPubMessages.proxyWsdl(), JPubMessages.proxyOptions(), JPubMessages.proxyLoadLog(),
      JPubMessages.dbwsclient(), JPubMessages.codegen(), JPubMessages.compile(),
      JPubMessages.compilerExecutable(), JPubMessages.classpath(), JPubMessages.sqlj(),
      JPubMessages.status(), JPubMessages.viewcache(),
    };
    // Usage goes through the error channel, one message per line.
    for (int i = 0; i < lines.length; i++)
      m_mesg.printError(lines[i]);
  }

  private String value(String name, String dflt)
  {
    // The default applies only when the option was never given; a value that was given is never
    // replaced.
    String v = (String) m_values.get(name);
    return v == null ? dflt : v;
  }

  private boolean isTrue(String name)
  {
    // Matches "true" exactly. This works for checked options because their values are lower-cased,
    // and a bare flag is stored as "true".
    return "true".equals(m_values.get(name));
  }

  /* ---- the state of the run ---- */

  public boolean isFatal()
  {
    return m_fatal;
  }

  public boolean isIntypeFatal()
  {
    return m_intypeFatal;
  }

  public void setIntypeFatal()
  {
    m_intypeFatal = true;
  }

  public Vector sqljArgs()
  {
    // Answers the live vector, so changes by a caller are seen here too.
    return m_sqljArgs;
  }

  public boolean reportProgress()
  {
    return isTrue("status");
  }

  /** The schemas named by the declarations of the input: the parser's first pass adds them. */
  public ArrayList getSqlDeclSchema()
  {
    return m_sqlDeclSchema;
  }

  public void addSqlDeclSchema(String schema)
  {
    m_sqlDeclSchema.add(schema);
  }

  /** -d of the last options read; javac's output directory when none is given to it. */
  public static String getD()
  {
    return s_d;
  }

  static void initStaticVariables()
  {
    s_d = null;
  }

  /* ---- the connection ---- */

  public String getUser()
  {
    return value("user", "");
  }

  public String getPassword()
  {
    return value("password", "");
  }

  public String getUrl()
  {
    // The defaults below are answered whenever the option was not given.
    return value("url", "jdbc:oracle:oci:@");
  }

  public String getDriver()
  {
    return value("driver", "oracle.jdbc.OracleDriver");
  }

  public String getDatabase()
  {
    return value("database", "");
  }

  /* ---- what to publish ---- */

  public String getTypes()
  {
    return m_types.toString();
  }

  public String getSql()
  {
    return m_sql.toString();
  }

  /** The -sqlstatement options, as SQLSTATEMENT declarations of the input-file language. */
  public String getSqlStatements()
  {
    // With no -sqlstatement.name option the answer is "", even when -sqlstatement.class was given.
    if (m_stmtNames.size() == 0)
      return "";
    StringBuffer text = new StringBuffer();
    if (m_values.get("sqlstatement.class") != null)
      text.append("SQLSTATEMENT CLASS ").append(m_values.get("sqlstatement.class")).append('\n');
    for (int i = 0; i < m_stmtNames.size(); i++)
      text.append("SQLSTATEMENT ").append(m_stmtNames.elementAt(i)).append(" AS '")
          .append(((String) m_stmtTexts.elementAt(i)).replace("'", "''")).append("'\n");
    return text.toString();
  }

  /** beans, resultset or both: what a query published with -sqlstatement returns. */
  public String getSqlStatementReturn()
  {
    return value("sqlstatement.return", "both").toLowerCase();
  }

  public String getInputfile()
  {
    return (String) m_values.get("input");
  }

  public String getJavaClasses()
  {
    // -java is preferred; -dbjava is used only when -java is absent.
    String java = (String) m_values.get("java");
    return java != null ? java : (String) m_values.get("dbjava");
  }

  public String getDBJava()
  {
    return (String) m_values.get("dbjava");
  }

  public String getJ2JClasses()
  {
    return (String) m_values.get("j2jclasses");
  }

  public String getProxyClasses()
  {
    return (String) m_values.get("proxyclasses");
  }

  public String getProxyClassesAtServer()
  {
    return (String) m_values.get("proxyclassesatserver");
  }

  public String getProxyWsdl()
  {
    return (String) m_values.get("proxywsdl");
  }

  public String getProxyOpts()
  {
    return value("proxyopts", "jaxrpc");
  }

  public String getProxyLoadLog()
  {
    return (String) m_values.get("proxyloadlog");
  }

  public String getWsdl()
  {
    return (String) m_values.get("wsdl");
  }

  public boolean checkDbwsclient()
  {
    return m_values.get("dbwsclient") != null;
  }

  /** The jar files of the database web-service client, as -dbwsclient lists them. */
  public String getDbwsclient()
  {
    String jars = value("dbwsclient", "true");
    // A bare -dbwsclient is stored as "true", which selects the default jar; any other value is
    // the caller's own list.
    return jars.equals("true") ? "dbwsclient.jar" : jars;
  }

  public String getFilterModes()
  {
    return (String) m_values.get("filtermodes");
  }

  public String getFilterTypes()
  {
    return (String) m_values.get("filtertypes");
  }

  public boolean publishMethods()
  {
    String methods = value("methods", "all");
    return methods.equals("all") || methods.equals("true");
  }

  /* ---- what is generated ---- */

  public String getPackage()
  {
    return (String) m_values.get("package");
  }

  public String getDir()
  {
    return value("dir", ".");
  }

  public String getEncoding()
  {
    return (String) m_values.get("encoding");
  }

  public String getCase()
  {
    return value("case", "mixed");
  }

  /** The mapping bits: see Map.BUILTIN_JDBC and the others. */
  public int getMapping()
  {
    // The defaults differ: builtintypes defaults to jdbc, but lobtypes and usertypes default to
    // oracle. So with no options only BUILTIN_JDBC is set.
    int mapping = 0;
    if (value("builtintypes", "jdbc").equals("jdbc"))
      mapping |= Map.BUILTIN_JDBC;
    if (value("lobtypes", "oracle").equals("jdbc"))
      mapping |= Map.LOB_JDBC;
    if (value("usertypes", "oracle").equals("jdbc"))
      mapping |= Map.USER_JDBC;
    return mapping;
  }

  public int getNumberTypes()
  {
    String n = value("numbertypes", "objectjdbc");
    // Any name other than the first three maps to NUMBER_ORACLE; the value was already checked
    // against the choice list.
    return n.equals("jdbc") ? NUMBER_JDBC : n.equals("objectjdbc") ? NUMBER_OBJECTJDBC
         : n.equals("bigdecimal") ? NUMBER_BIGDECIMAL : NUMBER_ORACLE;
  }

  public int getCompatible()
  {
    String c = value("compatible", "oradata");
    String[] values = choice("compatible");
    // Answers the position of the value in the compatible list. "8i" is position 3, which is
    // COMPATIBLE_8I.
    for (int i = 0; i < values.length; i++)
      if (values[i].equals(c))
        return i;
    return COMPATIBLE_ORADATA;
  }

  public boolean is8iCompatible()
  {
    return getCompatible() == COMPATIBLE_8I || getCompatible() == COMPATIBLE_BOTH8I;
  }

  public boolean is9iCompatible()
  {
    return getCompatible() == COMPATIBLE_9I;
  }

  public boolean isSqljCompatible()
  {
    return getCompatible() == COMPATIBLE_SQLJ;
  }

  /** The access modifier of generated accessors, with its trailing space: "public ", "" ... */
  public String getJavaAccess()
  {
    String access = value("access", "public");
    // "-access=protected" gives "protected "; package access gives "", so callers can prepend the
    // result directly.
    return access.equals("package") ? "" : access + " ";
  }

  public String getJavaUserAccess()
  {
    return getJavaAccess();
  }

  public boolean getOmitSchemaNames()
  {
    return isTrue("omit_schema_names");
  }

  public boolean getSchemaNames()
  {
    return !getOmitSchemaNames();
  }

  public boolean getGenerateBean()
  {
    return isTrue("generatebean");
  }

  public boolean getSerializable()
  {
    return isTrue("serializable");
  }

  public int getGenerateSubclass()
  {
    String g = value("gensubclass", "true");
    // A value not named here, including the default "true", answers GENSUB_TRUE.
    return g.equals("false") ? GENSUB_FALSE : g.equals("force") ? GENSUB_FORCE
         : g.equals("call-super") ? GENSUB_CALL_SUPER : GENSUB_TRUE;
  }

  public int getDefaultArgs()
  {
    String d = value("defaultargs", "single");
    return d.equals("multiple") ? DEFAULTARGS_MULTIPLE : d.equals("null") ? DEFAULTARGS_NULL
         : d.equals("holder") ? DEFAULTARGS_HOLDER : DEFAULTARGS_SINGLE;
  }

  public boolean isDefaultArgsNull()
  {
    return getDefaultArgs() == DEFAULTARGS_NULL;
  }

  public boolean isDefaultArgsHolder()
  {
    return getDefaultArgs() == DEFAULTARGS_HOLDER;
  }

  /** The prefix of the SQL holder types that -defaultargs=holder[:prefix] writes. */
  public String getHolderPrefix()
  {
    // "HOLDER_" when -defaultargs had no prefix after holder:.
    return value("holderprefix", "HOLDER_").toUpperCase();
  }

  public boolean jdbcCodegen()
  {
    return value("codegen", "jdbc").equals("jdbc");
  }

  /* ---- PL/SQL wrappers ---- */

  public String getPlsqlPackage()
  {
    return value("plsqlpackage", "PLSQL_WRAPPER").toUpperCase();
  }

  /** The wrapper script: the first name of -plsqlfile. */
  public String getPlsqlFile()
  {
    // Only the first name is used here: "-plsqlfile=w.sql" gives the wrapper w.sql, while the drop
    // script keeps its default.
    return value("plsqlfile", "plsql_wrapper.sql,plsql_dropper.sql").split(",")[0].trim();
  }

  /** The drop script: the second name of -plsqlfile. */
  public String getPlsqlDropFile()
  {
    String[] files = value("plsqlfile", "plsql_wrapper.sql,plsql_dropper.sql").split(",");
    return files.length > 1 ? files[1].trim() : "plsql_dropper.sql";
  }

  /** false, true or dropfirst. */
  public String getPlsqlLoad()
  {
    return value("plsqlload", "false");
  }

  /** 0 with -plsqlmap=true, 2 with false, 3 with always. */
  public int getTypeMapMode()
  {
    String map = value("plsqlmap", "true");
    // Only these three values are accepted, so the default "true" maps to 0.
    return map.equals("false") ? 2 : map.equals("always") ? 3 : 0;
  }

  public String getTypeMapLog()
  {
    return (String) m_values.get("typemaplog");
  }

  /** A conversion function, qualified with the wrapper package when it names none. */
  public String getPlsqlWrapperProcedure(String conversion)
  {
    // "TO_X" becomes "PLSQL_WRAPPER.TO_X" under the default package; "PKG.TO_X" is returned
    // unchanged.
    return conversion.indexOf('.') < 0 ? getPlsqlPackage() + "." + conversion : conversion;
  }

  /**
   * A SQL type as a PL/SQL declaration needs it: VARCHAR2 and the other character and RAW types
   * get the default length of JPubMessages.defaultTypeLen.
   */
  public String printTypeWithLength(String type)
  {
    // The test ignores case but the answer keeps the caller's spelling: "varchar2" gives
    // "varchar2(4000)". Other types come back as given.
    String t = type.toUpperCase();
    if (t.equals("VARCHAR2") || t.equals("VARCHAR") || t.equals("NVARCHAR2"))
      return type + "(4000)";
    if (t.equals("CHAR") || t.equals("NCHAR") || t.equals("RAW"))
      return type + "(1000)";
    return type;
  }

  /** USER_ARGUMENTS or ALL_ARGUMENTS. */
  public String getPlsqlView()
  {
    String view = value("plsqlview", "user");
    // Both "all" and "all_arguments" select ALL_ARGUMENTS; everything else selects USER_ARGUMENTS.
    return view.startsWith("all") ? "ALL_ARGUMENTS" : "USER_ARGUMENTS";
  }

  public void setPlsqlView(String view)
  {
    // Unlike -plsqlview on the command line, this value is not checked against the list.
    m_values.put("plsqlview", view.toLowerCase());
  }

  /* ---- styles ---- */

  public String getStyle()
  {
    return (String) m_values.get("style");
  }

  /** Loads the -style file into the style map that the accessors and rewriters read. */
  public void processStyle(Map map)
  {
    StyleMapFactory.loadStyle(getStyle(), map, m_mesg);
  }

  /* ---- the compile step ---- */

  public boolean noCompile()
  {
    // The three compile tests split the values: noCompile only for false, noTranslate only for
    // notranslate, and doCompile only for an explicit true.
    return value("compile", "true").equals("false");
  }

  public boolean noTranslate()
  {
    return value("compile", "true").equals("notranslate");
  }

  /** True only when -compile=true was given, as 8i and 9i compatible runs need it. */
  public boolean doCompile()
  {
    // Reads the table directly, so the default "true" of the two methods above does not count
    // here.
    return "true".equals(m_values.get("compile"));
  }

  public String getCompilerExecutable()
  {
    return value("compiler-executable", "javac");
  }

  /* ---- the view cache ---- */

  public boolean getViewCache()
  {
    // "clear" counts as on as well; only "false" turns the cache off.
    return !value("viewcache", "true").equals("false");
  }

  /** -viewcache=clear: a command that empties the view cache instead of publishing. */
  public boolean isViewCacheClear()
  {
    return value("viewcache", "true").equals("clear");
  }

  public boolean isViewCacheInMemory()
  {
    // True until a caller sets it otherwise; the options themselves never change it.
    return m_viewCacheInMemory;
  }

  public void setViewCacheInMemory(boolean inMemory)
  {
    m_viewCacheInMemory = inMemory;
  }
}
