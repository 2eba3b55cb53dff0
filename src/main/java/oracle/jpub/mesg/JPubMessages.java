/*
 * Builds the tool's user-facing texts: option help lines, notes and numbered error messages. Most
 * are looked up by key in a locale-dependent resource bundle and filled with arguments through
 * MessageFormat; a few are written out as fixed strings. Instance methods produce error texts and
 * pass exceptions and error lines to an AbstractMessages delegate, printing a stack trace first
 * when the jpub.debug.internal system property is "true". Both instance and static texts go
 * through the private msg(key, args), which adds the error prefix to keys not starting with "m"
 * before the shared static bundle lookup. Registered progress observers are told of each update
 * with the counts and state kept by one Progress object.
 */
package oracle.jpub.mesg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import oracle.jpub.JpubErrorLog;

/**
 * The class <b>JPubMessages</b> contains helper methods for getting strings
 * from the properties file JPubMessagesText.properties depending on the locale
 * and keys.
 */
public class JPubMessages extends Messages implements ProgressMaker
{
   /**
    * Delegate that actually reports exceptions and error lines; the constructor makes it non-null,
    * so handleException and printError can call it without a check.
    */
   AbstractMessages amessages=null;

   /**
    * Passing null makes the two-argument constructor pick the default delegate from JpubErrorLog.
    */
   public JPubMessages() { this(null); } 
   public JPubMessages(AbstractMessages amsgs) 
   {
     // Hands the superclass the prefix that the private msg(key, args) later puts in front of
     // every numbered (non-"m") key.
     super("J2T-"); 
     // A caller-supplied delegate wins; null falls back to the shared default, so both
     // constructors end with a usable amessages.
     amessages=amsgs==null?
               JpubErrorLog.getDefaultAbstractMessages():
               amsgs;
   }

   /*
    * Progress state and the registered progress observers
   */
   private Progress m_progress = new Progress();
   /**
    * Raw list of ProgressObserver instances in registration order; addProgressObserver only
    * accepts that type, which is what makes the cast in updateProgress hold.
    */
   private ArrayList m_progressObserver = new ArrayList();
   /**
    * Only ever read, never set here, so the debug prints in addProgressObserver and updateProgress
    * stay off unless a subclass or later change sets it.
    */
   private boolean m_debug=false;

   /* JPub messages */
   public void handleException(Exception ex) 
   {
     // The property is re-read on each call and must equal "true" exactly; "TRUE", "yes" or an
     // unset property all give false.
     boolean debug = "true".equals(System.getProperty("jpub.debug.internal"));
     if (debug)
     {
       ex.printStackTrace();
     }
     // Runs whether or not the trace was printed, so debug mode adds output but never replaces
     // normal reporting.
     amessages.handleException(ex);
   }

   public void printError(String err) 
   {
     boolean debug = "true".equals(System.getProperty("jpub.debug.internal"));
     if (debug)
     {
       // A fresh Exception is created only to print the current call stack, showing which code
       // path raised the error text.
       new Exception(err).printStackTrace();
     }
     amessages.printError(err);
   }

    /**
     * Loads the bundle lazily on the first call and formats the pattern stored under key with
     * args. Neither step throws to the caller: failures come back as readable text instead of a
     * message.
     */
    protected static String msg(String bundleName, String key, Object[] args)
    {
      // The bundle is cached in a static field after the first successful load, whatever
      // bundleName later callers pass.
      if (bundle == null)
      {
        try
        {
          bundle = ResourceBundle.getBundle(bundleName);
        }
        catch (Exception e)
        {
          // The field stays null after a failed load, so every later call tries getBundle again.
          return "Error: file '"+bundleName+"' is missing.";
        }
      }

      try
      {
        String pattern = bundle.getString(key);
        // Arguments fill the pattern's {0}, {1}, ... slots in array order; an empty array leaves a
        // pattern without slots unchanged.
        return MessageFormat.format(pattern, args);
      }
      catch (Exception e)
      {
        // Covers both a key absent from the bundle and a pattern MessageFormat cannot parse.
        return "Message ["+key+"] not found in file '"+bundleName+"'.";
      }
    }

    private static final String fileName = "oracle.jpub.mesg.JPubMessagesText";
    /**
     * Shared by all instances and static callers; reached only through msg(bundleName, key, args).
     */
    private static ResourceBundle bundle;

    /**
     * For example, badArrayEltType calls this with "130": the result is the superclass prefix,
     * then "130, ", then the formatted bundle text. A key like "m1132" returns only the bundle
     * text.
     */
    private static String msg(String key, Object[] args)
    {
      // keys starting with "m" are plain texts; all others get the error prefix
      if (key.startsWith("m"))
        return msg(fileName, key, args);
      else
        return m_errorPrefix+key+
                  ", "+msg(fileName, key, args);
    }

    /**
     * Add the observer if you're interested in progress updates
     */
    public void addProgressObserver(ProgressObserver observer)
    {
      if (m_debug) System.out.println("jpub.messages.progress.add.observer: "+
                                      observer);
      // Duplicates are not filtered: adding the same observer twice makes it notified twice per
      // update.
      m_progressObserver.add(observer);
    }

   /*
    * Registred observers are notified with progress updates
   */
    public void updateProgress(int event, String subject) 
    {
      if (m_debug) System.out.println("jpub.messages.progress.update: "+
                                      event+", "+subject);
      // The shared Progress state is advanced only while someone is listening; with no observers
      // the event is dropped and later counts do not include it.
      if (!m_progressObserver.isEmpty()) m_progress.update(event, subject);
      // Note, one may register several observers
      for (int i = 0; i < m_progressObserver.size(); i++)
      {
        ((ProgressObserver)m_progressObserver.get(i)).
         observe(m_progress.getProcessedTypes(),
                 m_progress.getTotalTypes(),
                 m_progress.getState(),
                 m_progress.getSubject());
      }
    }

   /*** JPub Messages ***/

  public String badArrayEltType(String arrayEltType)
  {
    // Instance error builders like this one wrap each argument in an Object[] and use a numbered
    // key, so their texts carry the error prefix and key number.
    return msg("130", new Object[] { arrayEltType });
  }

  public String badUserTypes(String userTypes)
  {
    return msg("119", new Object[] { userTypes });
  }

  public String propRead(String pfn)
  {
    return msg("121", new Object[] { pfn });
  }

  public String cannotReg(String driver)
  {
    return msg("132", new Object[] { driver });
  }

  public String regErr(String message, String driver)
  {
    return msg("131", new Object[] { message, driver });
  }

  public String badImplements(String implementedInterface)
  {
    return msg("109", new Object[] { implementedInterface });
  }

  public String badBuiltinTypes(String builtinTypes)
  {
    return msg("114", new Object[] { builtinTypes });
  }

  public String badMethods(String methods)
  {
    return msg("107", new Object[] { methods });
  }

  public String badLobTypes(String lobTypes)
  {
    return msg("113", new Object[] { lobTypes });
  }

  public String badContext(String context)
  {
    return msg("153", new Object[] { context });
  }

  public String badNumberTypes(String numberTypes)
  {
    return msg("112", new Object[] { numberTypes });
  }

  public String badCase(String kase)
  {
    return msg("108", new Object[] { kase });
  }

  public String badMapping(String mapping)
  {
    return msg("110", new Object[] { mapping });
  }

  public String badGenerateSubclass(String genSubclass)
  {
    return msg("154", new Object[] { genSubclass });
  }

  public String needParamNameAndType(String paramString)
  {
    return msg("155", new Object[] { paramString });
  }

  public String badCompatibility(String compat)
  {
    return msg("150", new Object[] { compat });
  }

  public String badAccess(String access)
  {
    return msg("151", new Object[] { access });
  }

  public String methodNotGenerated(String method)
  {
    // The key is numbered, so msg adds the prefix before the bundle text.
    String mes=msg("105", new Object[] { method });
    // If the resulting text begins with "ERROR", a fixed warning naming the method replaces it;
    // any other text is returned as is.
    if (mes.startsWith("ERROR"))
      mes="WARNING: method \""+method+"\" was not generated" +
          " because it uses a type that is not currently supported";
    return mes;
  }

  public String methodIndexMismatch(String typename, int actual, int found)
  {
    // The int counts are boxed because MessageFormat takes an Object[].
    return msg("126", new Object[] {typename, new Integer(actual), new Integer(found)});
  }

  public String methodsFalse(String packageName)
  {
    return msg("117", new Object[] { packageName });
  }

  public String nonPortableSQLDataNotUsed()
  {
    // An empty array works for a pattern without placeholders.
    return msg("122", new Object[] { });
  }

    public static String noDatasourceScopeMethod()
    {
           // Fixed English text that skips the bundle, so locale has no effect on it; the same
           // holds for the other methods that return literals.
           return "J2T-162, ERROR: -datasource must be true for -connscope=method.";
     }

     public static String defaultUrl()
     {
        // Static help texts use "m" keys, so they come back as bundle text without any error
        // prefix.
        return msg("m1132", new Object[] {});
     }

     public static String builtintypes()
     {
        return msg("m1134", new Object[] {});
     }

     public static String numbertypes()
     {
        return msg("m1136", new Object[] {});
     }

     public static String lobtypes()
     {
        return msg("m1135", new Object[] {});
     }

     public static String usertypes()
     {
        return msg("m1137", new Object[] {});
     }

     public static String context()
     {
        return msg("m1152", new Object[] {});
     }

     public static String mappings()
     {
        return msg("m1138", new Object[] {});
     }

     public static String mappings2()
     {
        return msg("m1139", new Object[] {});
     }

     public static String access()
     {
        return msg("m1151", new Object[] {});
     }

    public static String compatibility()
    {
        return msg("m1150", new Object[] {});
    }

    public static String caise()
    {
        return msg("m1112", new Object[] {});
    }

    public static String methods()
    {
        return msg("m1133", new Object[] {});
    }

    public static String stmtcache()
    {
        return msg("m1184", new Object[] {});
    }

    public static String querytimeout()
    {
        // Built in, not looked up, so it can't be missing from the properties file.
        return "   -querytimeout=<integer>  Timeout in seconds for SQL statements.  ";
    }


    public static String defaultDriver()
    {
        return msg("m1131", new Object[] {});
    }

    public static String compile()
    {
        return msg("m1192", new Object[] {});
    }

    public static String javaClasses()
    {
        // Keys may carry a letter suffix after the number; msg only checks the leading "m".
        return msg("m1159d", new Object[] {});
    }

    public static String sqlstatement_class()
    {
        return "   -sqlstatement.class=<class name> Publish SQL statements into Class <class name>";
    }

    public static String sqlstatement_method()
    {
        return "   -sqlstatement.<method name>=<a sql statement> Publish the SQL statement as Method <method name>";
    }

    public static String sqlstatement_return()
    {
        return "   -sqlstatement.return=beans|resultset|both A query is published into a method returning beans, or a method returning ResultSet, or both methods";
    }

    public static String proxyClasses()
    {
        return msg("m1159a", new Object[] {});
    }

    public static String proxyOptions()
    {
        return msg("m1159c", new Object[] {});
    }

    public static String j2jClasses()
    {
        return msg("m1159i", new Object[] {});
    }

    public static String dbwsclientLoaded()
    {
        return "The database web-service client is loaded in the database.";
    }

    public static String viewCacheCleared(int queries)
    {
        // Plain concatenation; a count of 0 still gives a full sentence.
        return "The view cache is cleared: it held the rows of " + queries + " queries.";
    }

    public static String dbJava()
    {
        return msg("m1159h", new Object[] {});
    }

    public static String compilerExecutable()
    {
        return msg("m1195", new Object[] {});
    }

    public static String classpath()
    {
        return msg("m1194", new Object[] {});
    }

    public static String inputfile3()
    {
        return msg("m1123", new Object[] {});
    }

    public static String inputfile4()
    {
        return msg("m1124", new Object[] {});
    }

    public static String inputfile5()
    {
        return msg("m1125", new Object[] {});
    }

    public static String types3()
    {
        return msg("m1127", new Object[] {});
    }

    public static String types4()
    {
        return msg("m1128", new Object[] {});
    }

    public static String types4NotUsed()
    {
        return msg("m1094", new Object[] {});
    }

    public static String types5()
    {
        return msg("m1129", new Object[] {});
    }

    public static String types5NotUsed()
    {
        return msg("m1095", new Object[] {});
    }

    public static String types6()
    {
        return msg("m1130", new Object[] {});
    }

    public static String types6NotUsed()
    {
        return msg("m1096", new Object[] {});
    }

    public static String types7NotUsed()
    {
        return msg("m1097", new Object[] {});
    }

    public static String types8NotUsed()
    {
        return msg("m1098", new Object[] {});
    }

    public static String encoding()
    {
        return msg("m1099", new Object[] {});
    }

    public static String overwritedbtypes()
    {
        return msg("m1190", new Object[] {});
    }

    public static String overwriteNumbertypesJdbc()
    {
        // Fixed note text; it does not go through msg and gets no prefix.
        return "The settings -defaultargs=null and -numbertypes=jdbc conflict. Proceed with -numbertypes=objectjdbc.";
    }

    public static String version()
    {
        return "JPub: Java Object Type Publisher, version 11.1.0.1.0 Production\nCopyright (c) 1997, 2004, Oracle Corporation. All Rights Reserved.";
    }

    public static String typeDotJava()
    {
        return msg("m1103", new Object[] {});
    }

    public static String unableWritePlsqlGrant(String grantFile, String loadFile, String message)
    {
        // The number and severity are written into the literal instead of coming from the
        // constructor prefix and the bundle.
        return "J2T-139, ERROR: Unable to write PL/SQL " + grantFile + " and " + loadFile + ": " + message;
    }

    public static String writePlsqlGrant(String grantFile, String loadFile)
    {
        return "J2T-138, NOTE: Wrote PL/SQL files " + grantFile + " and " + loadFile;
    }

    public static String defaultTypeLen()
    {
        // A String[] is a valid Object[] here; its three entries fill slots {0}, {1} and {2} of
        // the m1205 pattern in this order.
        String str[] = new String[3];
        str[0]="4000";
        str[1]="1000";
        str[2]="32767";
        return msg("m1205", str);
    }

    /**
     * Arguments are passed in the order the bundle pattern's slots expect: method first, then
     * mapping.
     */
    public static String inError(String method, String mapping)
    {
        return msg("m1173", new Object[] {method, mapping });
    }

    public static String outError(String method, String mapping)
    {
        return msg("m1174", new Object[] {method, mapping });
    }

    public static String setterInError(String method, String mapping)
    {
        return msg("m1176", new Object[] {method, mapping });
    }

    public static String getterOutError(String type, String mapping)
    {
        return msg("m1177", new Object[] {type, mapping });
    }

    public static String returnError(String method, String mapping1, String mapping2)
    {
        // Three arguments map to slots {0} to {2}; a pattern with fewer slots ignores the extras.
        return msg("m1175", new Object[] {method, mapping1, mapping2 });
    }

    public static String sqljObjMapping(String key, String value)
    {
        return msg("m1169", new Object[] { key, value });
    }

    public static String noPlsqlTypes()
    {
        return msg("m1182", new Object[] {});
    }

    public static String allTypesAccess()
    {
        return msg("m1183", new Object[] {});
    }

    public static String dbinterfaceNotUsed()
    {
        return msg("m1114", new Object[] {});
    }

    public static String dbinterface2NotUsed()
    {
        return msg("m1115", new Object[] {});
    }

    public static String types2NotUsed()
    {
        return msg("m1092", new Object[] {});
    }

    public static String types3NotUsed()
    {
        return msg("m1093", new Object[] {});
    }

    public static String refDotJava()
    {
        return msg("m1104", new Object[] {});
    }

    public static String whatAreYouTalkingAbout()
    {
        return msg("m1165", new Object[] {});
    }


    public static String defaultclause(String prefix)
    {
        // Returns the same fixed line whatever prefix is passed.
        return "   -defaultargs=null|holder[:prefix]|multiple|single. Default: single";
    }

    public static String jndiprefix()
    {
        return "   -jndiprefix=no|<prefix>. Default: java:comp/env/";
    }

    public static String sqlDir()
    {
        return "   -sqldir=<base direcotry for generated SQL files>. Default: -dir setting";
    }


    public static String plsqlOnly()
    {
        return "   -plsqlonly=true|false. Only generate PL/SQL wrapper. Default: false";
    }

    public static String typemaplog()
    {
        return msg("m1181", new Object[] {});
    }

    public static String dbwsclient()
    {
        return "   -dbwsclient=<list of jar files>. Specify database webservice client runtime jar files separated with \",\". Default: dbwsclient.jar.";
    }

    public static String viewcache()
    {
        return "   -viewcache=true|false. Whether or not cache database metadata. Turn off viewcache to save memory. Default: true";
    }

    public static String plsqlviewprefetch()
    {
        return "   -plsqlviewprefetch=<int>. Specify prefetch row number when accessing PL/SQL metadata. Default: 200.";
    }


    public static String plsqlLoad()
    {
        return "   -plsqlload[=true|false|dropfirst]. Load SQL types and the PL/SQL wrapper generated during SQL publishing. Default: false";
    }

    public static String plsqlview()
    {
        return "   -plsqlview=user|all. Specify the PL/SQL package being published is defined in the present schema (user) or other schema (all). Default: user unless -sql specify a package prefixed with a schema different from the present one. ";
    }

    public static String status()
    {
        return "   -status. JPublisher reports progress during publishing";
    }

    public static String unableWriteTypeMapLog(String file, String msg)
    {
        // The parameter named msg shadows nothing that matters here, because the call resolves to
        // the static msg(String, Object[]) by its argument list.
        return msg("m1180", new Object[] {file, msg });
    }

    public static String addTypeMapOpaque()
    {
      return msg("m1155", new Object[] {});
    }

    public static String addJavaTypeForOut(String sqlTypesName)
    {
        return msg("m1179", new Object[] { sqlTypesName });
    }

    public static String addTypeMapPLSQL()
    {
      return msg("m1156", new Object[] {});
    }

    public static String overrideCollectionType(String collectionType)
    {
      return msg("m1154", new Object[] {collectionType});
    }

    public static String invalidTypeMapEntry(String entry, String message)
    {
      return msg("m1153", new Object[] {entry, message});
    }

    public static String installPackage(String sqlTypesName)
    {
        return msg("m1166", new Object[] { sqlTypesName });
    }

    public static String executePlsqlPackage(String type)
    {
      // Unlike most texts here, this has no key and no prefix; a null type gives "Executing null".
      return "Executing "+type;
    }

    public static String unableExecutePlsqlPackage(String type)
    {
        // Fixed error text that carries its own number, independent of the prefix passed to the
        // superclass.
        return "J2T-161, ERROR: Unable to load PL/SQL "+type;
    }

    
    public static String d()
    {
        // Method name kept as it stands; it returns the help text stored under m1193.
        return msg("m1193", new Object[] {});
    }
    public static String invocation()
    {
        return msg("m1101", new Object[] {});
    }

    public static String types()
    {
        return msg("m1110", new Object[] {});
    }

    public static String proxyWsdl()
    {
        return msg("m1159e", new Object[] {});
    }

    public static String inputfile()
    {
        return msg("m1109", new Object[] {});
    }

    public static String driver()
    {
        return msg("m1108", new Object[] {});
    }

    /**
     * Help lines for related options are spread over separate keys, so changing one option's text
     * means editing just its key in the properties file.
     */
    public static String connscope()
    {
        return msg("m1202", new Object[] {});
    }

    public static String aqconnfactorylocation()
    {
        return msg("m1204", new Object[] {});
    }

    public static String aqconnlocation()
    {
        return msg("m1203", new Object[] {});
    }

    public static String datasource()
    {
        return msg("m1201", new Object[] {});
    }

    public static String codegen()
    {
        return msg("m1206", new Object[] {});
    }

    public static String outtypes()
    {
        return msg("m1118", new Object[] {});
    }

    public static String pakkage()
    {
        return msg("m1119", new Object[] {});
    }

    public static String dir()
    {
        return msg("m1117", new Object[] {});
    }

    public static String omitSchemaNames()
    {
        return msg("m1120", new Object[] {});
    }

    public static String user()
    {
        return msg("m1122", new Object[] {});
    }

    public static String url()
    {
        return msg("m1121", new Object[] {});
    }

    public static String requiredOption()
    {
        return msg("m1106", new Object[] {});
    }

    public static String props()
    {
        return msg("m1107", new Object[] {});
    }

    public static String otherOptions()
    {
        return msg("m1111", new Object[] {});
    }

    public static String errors()
    {
        return msg("m1113", new Object[] {});
    }

    public static String jpubOptions()
    {
        return msg("m1102", new Object[] {});
    }

    public static String mappingNotUsed()
    {
        return msg("m1116", new Object[] {});
    }

    public static String types2()
    {
        return msg("m1126", new Object[] {});
    }

    public static String sysuser()
    {
        // Literal help line; keep it in step with any bundle text describing the same option.
        return "   -sysuser=<user>/<password>  User name and password who has SYSDBA privileges, used for running certain PL/SQL scripts generated. ";
    }

    public static String inputfile2()
    {
        return msg("m1105", new Object[] {});
    }

    public static String proxyLoadLog()
    {
        return msg("m1159f", new Object[] {});
    }

    public static String proxyClassesAtServer()
    {
        return msg("m1159b", new Object[] {});
    }

    public static String plsqlPackage()
    {
        return msg("m1159", new Object[] {});
    }

    public static String plsqlGrant()
    {
        return msg("m1159g", new Object[] {});
    }

    public static String plsqlFile()
    {
        return msg("m1158", new Object[] {});
    }

    public static String plsqlindextable()
    {
        return msg("m1199", new Object[] {});
    }

    public static String plsqlMap()
    {
        return msg("m1157", new Object[] {});
    }

    public static String sqlj()
    {
        return msg("m1191", new Object[] {});
    }

    public static String style()
    {
        return msg("m1170", new Object[] {});
    }

    public static String undefinedMacro(String macroName)
    {
        return msg("m1171", new Object[] { macroName });
    }

    public static String typeNotSupported()
    {
        return msg("m1164", new Object[] {});
    }

    public static String cannotDetermineSignature()
    {
        return msg("m1161", new Object[] {});
    }

    public static String cannotDetermineType(String s1, String s2, String s3)
    {
        return msg("m1167", new Object[] { s1, s2, s3 });
    }

    public static String errorDetermineType(String s1, String s2, String s3)
    {
        return msg("m1168", new Object[] { s1, s2, s3 });
    }

    public static String out()
    {
        return msg("m1178", new Object[] {});
    }

    public static String notORADataCompatible()
    {
        // Static but still a numbered key, so unlike its neighbours this result gets the error
        // prefix.
        return msg("152", new Object[] {});
    }

    public static String nomain()
    {
        return msg("m1200", new Object[] {});
    }

    public static String unableWritePlsqlPackage(String packageString, String specFile, String bodyFile, String message)
    {
        // Four arguments fill slots {0} to {3} in the order package, spec file, body file,
        // message.
        return msg("m1163", new Object[] { packageString, specFile, bodyFile, message });
    }

    public static String writePlsqlPackage(String type, String specFile, String bodyFile)
    {
        return msg("m1162", new Object[] { type, specFile, bodyFile });
    }

    public static String genPattern()
    {
        return msg("m1172", new Object[] {});
    }

    public static String cannotMigrate(String value)
    {
        return msg("m1207", new Object[] {value});
    }

    public static String nothingGenerated(String message)
    {
        // Any failure text is passed in as {0}; a null message is formatted by MessageFormat as
        // "null".
        return msg("m1160", new Object[] {message});
    }

}
