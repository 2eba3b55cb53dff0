/*
 * Runs one JPublisher pass from a command line. main parses the arguments into JavaOptions,
 * installs the message sink, and then takes one of three paths: a reflectively loaded WSDL
 * publisher, a client check, or mainSql. mainSql connects through doConnect when the options call
 * for it and reuses or creates the SqlReflector kept in m_reflector. It then parses the input file
 * and -types text twice (first into the options, then into the publisher), installs method filters
 * and collects generated file names from the J2J rewriter, GenProxy and the publisher. Those names
 * go to processJavac or processSqlj for compilation, then GenProxy loads its proxies and the
 * connection is closed.
 */
package oracle.jpub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jpub.genproxy.GenProxy;
import oracle.jpub.j2j.J2JRewriter;
import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.mesg.JPubProgressObserver;
import oracle.jpub.mesg.Messages;
import oracle.jpub.publish.IntypeParser;
import oracle.jpub.publish.JavaMap;
import oracle.jpub.publish.JavaOptions;
import oracle.jpub.publish.JavaPublisher;
import oracle.jpub.publish.MethodModeFilter;
import oracle.jpub.publish.MethodTypeFilter;
import oracle.jpub.publish.ParseException;
import oracle.jpub.publish.Publisher;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.Method;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.util.Util;

import sqlj.tools.Sqlj;
import sqlj.util.io.UCode_CharStream;

// Internal implementation of doit

/**
 * It owns a SqlReflector instance during a single long running JPublisher
 * session that may invoke the main() method multiple times.
 */
public class DoitImpl
{
  /**
   * Kept across main calls: mainSql resets it with each call's connection and options instead of
   * building a new one, and setReflector can supply one from outside.
   */
  private SqlReflector m_reflector;

  // -1 means default size
  private int m_viewCachePoolCapacity = -1;

  /**
   * Connection helper routine
   */
  public static Konnection doConnect(boolean connectionRequired,
                                     JavaOptions options,
                                     Messages amessages)
  {
    String user;
    // An empty user name means no connection is attempted; the error is only printed when a
    // connection is required, so optional callers just get null.
    if ((user = options.getUser()).length() <= 0)
    {
      if (connectionRequired)
        amessages.printError(amessages.noUser());
      return null;
    }
    String driver = options.getDriver();
    String url = options.getUrl();
    String password = options.getPassword();
    String database = options.getDatabase();
    // A non-empty database name is appended directly to the URL with nothing in between, so any
    // separator has to be part of the URL already.
    if (database.length() > 0)
      url = url + database;
    Konnection konn = null;
    // Any exception from the constructor is reported and leaves konn null, which then also prints
    // the cantConnect error; callers receive null both when no user is given and when connecting
    // fails.
    try
    {
      konn = new Konnection(url, user, password, driver);
    }
    catch (Exception e)
    {
      amessages.handleException(e);
    }
    if (konn == null)
    {
      amessages.printError(amessages.cantConnect(user));
    }
    return konn;
  }

  /**
   * Returns the reflector kept from the last mainSql call, or null before the first one unless
   * setReflector was used.
   */
  public SqlReflector getReflector()
  {
    return m_reflector;
  }

  /**
   * Main entry point for command line interface
   *
   * @param  cmdline  command line arguments.
   *
   * @return          files
   */
  public String[] main(String[] cmdline, AbstractMessages amessages)
  {
    // Returned empty when option parsing fails or when only the client check runs.
    String[] files = new String[0];
    // Static state is reset once before options are parsed and again with the parsed options,
    // since a session may call main repeatedly.
    Doit.initStaticVariables();
    // A null sink gets a default JPubMessages and any other kind is wrapped in one, so everything
    // after this point works with a JPubMessages.
    if (amessages == null)
      amessages = new JPubMessages();
    else if (!(amessages instanceof JPubMessages))
      amessages = new JPubMessages(amessages);
    // amessages is a JPubMessages after the branch above, which is what lets this cast and the one
    // before addProgressObserver succeed.
    Messages.setMessages((Messages)amessages);
    Options options = null;

    try
    {
      // A parse failure is reported and ends the call with the empty array; nothing is published
      // or compiled.
      options = new JavaOptions(cmdline, amessages);
    }
    catch (Exception e)
    {
      amessages.handleException(e);
      return files;
    }

    if (amessages instanceof JPubMessages && options.reportProgress())
      ((JPubMessages)amessages).addProgressObserver(new JPubProgressObserver());

    Doit.initStaticVariables(options);

    // Exactly one path runs: a WSDL option wins over the client check, which wins over the SQL
    // path, and the client check returns no files.
    if (options.getWsdl() != null)
      files = mainWsdl(options, (Messages)amessages);
    else if (options.checkDbwsclient())
    {
      Util.checkDbwsclient("javax/xml/rpc/Call", options, amessages);
    }
    else
      files = mainSql(options, (Messages)amessages);

    return files;
  }

  /**
   * Internal implementation of main method.
   *
   * It owns a SqlReflector instance during a single long running
   * JPublisher session that may invoke the main() method multiple times.
   *
   * @param  options  parsed options.
   * @param  amessages
   *
   * @return          files
   */
  private String[] mainSql(Options options, Messages amessages)
  {
    // Stays empty on the early fatal path and on any generation failure; otherwise replaced by the
    // names collected in filesV.
    String[] files = new String[0];
    // Filled only when the publisher runs, and handed to the compile step so files left in place
    // from an earlier session are still compiled.
    String[] unOverwrittenFiles = null;
    // Created only when Java or proxy classes are requested; later supplies the WSDL classes
    // output directory to the compile step and runs loadProxy.
    GenProxy genProxy = null;
    Konnection konn = null;

    try
    {
      // When options are fatal, generation is skipped and processSqlj gets an empty file list, so
      // only source files named among the SQLJ arguments can be handled.
      if (options == null || (options != null && options.isFatal()))
      {
        processSqlj(new String[0], unOverwrittenFiles, options, genProxy, amessages);
        return new String[0];
      }

      // If any of this is set then a database connection is required.
      boolean connectionRequired =
          (options.getTypes() != null && options.getTypes().length() > 0 ||
           options.getSql() != null && options.getSql().length() > 0 ||
           options.getSqlStatements() !=
           null && options.getSqlStatements().length() > 0 ||
           options.getInputfile() != null ||
           options.getProxyClassesAtServer() !=
           null || options.getJavaClasses() !=
           null || (options.getUser() != null && options.getUser().length() > 0 &&
                    options.getPassword() != null && options.getPassword().length() > 0) ||
           (options.sqljArgs() == null || options.sqljArgs().size() == 0) &&
           (options.getProxyClasses() == null || options.getProxyClasses().length() == 0) &&
           (options.getProxyWsdl() == null || options.getProxyWsdl().length() == 0));
      // doConnect only reports a missing user when connectionRequired is true. The last
      // alternative above makes a bare invocation (no SQLJ arguments, no proxy classes, no proxy
      // WSDL) require a connection. A null konn is tolerated: the reflector then receives a null
      // connection.
      konn = doConnect(connectionRequired, (JavaOptions)options, amessages);


      // Reusing the reflector keeps its state across main calls; the pool capacity is applied only
      // when a new reflector is built, so a capacity set after the first call does not reach an
      // existing reflector.
      if (m_reflector != null)
      {
        m_reflector.reset(konn == null ? null : konn.getConnection(),
                          options, amessages);
      }
      else
      {
        m_reflector =
            new SqlReflector(konn == null ? null : konn.getConnection(),
                             options, amessages);

        if (m_viewCachePoolCapacity > -1)
        {
          m_reflector.setViewCachePoolCapacity(m_viewCachePoolCapacity);
        }
      }

      try
      {
        //
        // Check for jdbc2 when that information is now possible.
        //
        if (konn != null && !konn.supportsJdbc2())
        {
          // When the driver lacks JDBC 2, the USER_JDBC and LOB_JDBC mapping bits each print an
          // error, but processing continues.
          int mapping = options.getMapping();
          if((mapping & Map.USER_JDBC) == Map.USER_JDBC)
          {
            amessages.printError(amessages.noSQLData());
          }
          if((mapping & Map.LOB_JDBC) == Map.LOB_JDBC)
          {
            amessages.printError(amessages.noLobTypes());
          }
        }

        String encoding = options.getEncoding();

        String inputFile = options.getInputfile();
        // The three inputs are joined with single spaces, so a length of at most 2 means none of
        // them contributed text; that test is used several times below to mean no -types, -sql or
        // -sqlstatements input was given.
        String types =
            options.getTypes() + " " + options.getSql() + " " + options.getSqlStatements();

        Publisher publisher = null;
        if (m_reflector != null)
        {
          try
          {
            // A view-cache command runs on its own only when there is nothing else to publish;
            // publisher then stays null, the filter and publish steps are skipped, and only J2J or
            // proxy generation can still add files.
            if (m_reflector.isViewCacheCommand() &&
                types.length() <= 2 && inputFile == null)
              m_reflector.doViewCacheCommand();
            else
            {
              // The view cache and all type names are loaded before JavaPublisher is built; a
              // failure here returns an empty array without compiling, while the outer finally
              // still closes the connection.
              m_reflector.loadViewCache();
              m_reflector.loadAllTypeNames();
              publisher = new JavaPublisher(options, m_reflector, amessages);
            }
          }
          catch (Exception e)
          {
            amessages.handleException(e);
            return new String[0];
          }
        }

        boolean foundError = false;
        boolean fileNotFoundError = false;
        if (publisher != null)
        {
          // With every publish source absent, the publisher takes all types and packages from the
          // schema instead of a named list, and the view cache is not kept in memory.
          if (inputFile == null && types.length() <= 2 &&
              options.getJavaClasses() == null && options.getJ2JClasses() == null &&
              options.getProxyClasses() == null&&
              options.getProxyClassesAtServer() ==
              null && options.getProxyWsdl() == null)
          {
            // -types omitted
            options.setViewCacheInMemory(false);
            publisher.addAllTypes();
            publisher.addAllPackages();
          }
          else
          {
            // Slot 0 holds the file stream of the first parse pass and slot 1 that of the second,
            // so the finally block can close both.
            InputStream[] inputStreams = new InputStream[2];
            try
            {
              IntypeParser inputFileParser = null;
              IntypeParser typesParser = null;
              // First pass: the file, read with the encoding option, and the -types text are
              // parsed into the options object; the schema list checked below is read from options
              // after this pass.
              if (inputFile != null)
                inputFileParser =
                    new IntypeParser(new UCode_CharStream(new LFInputStream(inputStreams[0] = new FileInputStream(inputFile)),
                                                          encoding, new JpubErrorLog(amessages)));
              if (types.length() > 2)
                typesParser =
                    new IntypeParser(new UCode_CharStream(new StringReader(types),
                                                          new JpubErrorLog(amessages)));

              if (inputFileParser != null)
              {
                inputFileParser.initParser(inputFile, amessages);
                inputFileParser.CompilationUnit(options);
              }
              if (typesParser != null)
              {
                typesParser.initParser(inputFile, amessages);
                typesParser.CompilationUnit(options);
              }

              // figure out if there are any defined types from a schema other
              // than user's own schema
              ArrayList sqlDeclTypeSchema = options.getSqlDeclSchema();
              // If any declared schema is non-empty and differs from the user name, ignoring case,
              // the PL/SQL view switches to ALL_ARGUMENTS, stopping at the first such schema.
              // Example: user APPUSER with schemas [null, appuser, OTHER] skips null and appuser
              // and switches on OTHER.
              if (sqlDeclTypeSchema != null &&
                  options.getUser() != null)
              {
                String user = options.getUser();
                for (int i = 0; i < sqlDeclTypeSchema.size(); i++)
                {
                  String schema = (String)sqlDeclTypeSchema.get(i);
                  if (schema != null && schema.length() != 0 &&
                      !schema.equalsIgnoreCase(user))
                  {
                    options.setPlsqlView("ALL_ARGUMENTS");
                    break;
                  }
                }
              }

              // Second pass: the first parsers have consumed their input, so new parsers over a
              // reopened file and the same string are built, this time feeding the publisher,
              // after the view choice above.
              if (inputFile != null)
                inputFileParser =
                    new IntypeParser(new UCode_CharStream(new LFInputStream(inputStreams[1] = new FileInputStream(inputFile)),
                                                          encoding, new JpubErrorLog(amessages)));
              if (types.length() > 2)
                typesParser =
                    new IntypeParser(new UCode_CharStream(new StringReader(types),
                                                          new JpubErrorLog(amessages)));

              if (inputFileParser != null)
              {
                inputFileParser.initParser(inputFile, amessages);
                inputFileParser.CompilationUnit(publisher);
              }
              if (typesParser != null)
              {
                typesParser.initParser(inputFile, amessages);
                typesParser.CompilationUnit(publisher);
              }
            }
            catch (FileNotFoundException e)
            {
              // A missing input file sets foundError, which later suppresses every generation step
              // in this call.
              amessages.printError(amessages.inputfileNotFound(inputFile));
              fileNotFoundError = true;
              foundError = true;
            }
            catch (ParseException e)
            {
              // A parse error is reported with the input file name in front and also suppresses
              // generation.
              amessages.printError(inputFile + ": " + e.getMessage());
              foundError = true;
            }
            catch (Exception e)
            {
              // Other exceptions are reported but leave foundError false, so generation still goes
              // ahead.
              amessages.handleException(e);
            }
            finally
            {
              // The file streams of both passes are closed, also after a parse error.
              for (int i = 0; i < inputStreams.length; i++)
                try { if (inputStreams[i] != null) inputStreams[i].close(); } catch (IOException e) { }
            }
          }

          // parseFilter returns [names, on flags, modes, default]; the mode filter takes all but
          // the int modes, the type filter all four. A null result installs nothing, and both
          // filters are added through the static Publisher method.
          Vector modeFilterParsed = parseFilter(options.getFilterModes());
          if (modeFilterParsed != null && modeFilterParsed.elementAt(0) != null)
          {
            Publisher.addMethodFilter(new MethodModeFilter((String[])modeFilterParsed.elementAt(0),
                                                           (boolean[])modeFilterParsed.elementAt(1),
                                                           (Boolean)modeFilterParsed.elementAt(3)));
          }
          Vector filterParsed = parseFilter(options.getFilterTypes());
          if (filterParsed != null && filterParsed.elementAt(0) != null)
          {
            Publisher.addMethodFilter(new MethodTypeFilter((String[])filterParsed.elementAt(0),
                                                           (boolean[])filterParsed.elementAt(1),
                                                           (int[])filterParsed.elementAt(2),
                                                           (Boolean)filterParsed.elementAt(3)));
          }
        }
        // Generation runs only when the intype parse was not fatal and no input error was recorded
        // above.
        if (!options.isIntypeFatal() && !foundError)
        {
          java.util.Vector filesV = new java.util.Vector();

          // J2J output goes into filesV first, then proxy output, then publisher output; that
          // order is kept in the returned array and in the compile arguments.
          if (options.getJ2JClasses() != null)
          {
            J2JRewriter j2j = new J2JRewriter(options, m_reflector, amessages);
            Map map = new JavaMap(null, m_reflector);
            options.processStyle(map);
            String[] files1 = j2j.generate();
            if (files1 != null && files1.length > 0)
            {
              for (int i = 0; i < files1.length; i++)
                filesV.addElement(files1[i]);
            }
          }

          // GenProxy is also built for proxy classes meant for the server, but its files are only
          // added when Java classes, proxy classes or a proxy WSDL were requested.
          if (options.getJavaClasses() != null || options.getProxyClassesAtServer() != null ||
              options.getProxyClasses() != null || options.getProxyWsdl() != null)
          {
            Map map = new JavaMap(null, m_reflector);
            options.processStyle(map);
            String[] files2;
            genProxy = new GenProxy(options, m_reflector, amessages);
            files2 = genProxy.generateProxy();
            if (files2 != null && files2.length > 0 &&
                (options.getJavaClasses() != null || options.getProxyClasses() != null ||
                 options.getProxyWsdl() != null))
            {
              for (int i = 0; i < files2.length; i++)
                filesV.addElement(files2[i]);
            }
          }

          if (publisher != null)
          {
            // The publisher runs when no Java-side input was requested at all, when an input file
            // or -types text was given, or when the reflector found user types; the next check
            // turns it off when GenProxy reports no Java client for proxy or Java-class requests.
            boolean publishSql = (options.getJ2JClasses() == null &&
                                   options.getJavaClasses() == null &&
                                   options.getProxyClassesAtServer() == null &&
                                  options.getProxyClasses() == null && options.getProxyWsdl() == null) ||
                                 (files != null && (inputFile != null || types.length() > 2)) ||
                                 !publisher.getReflector().noUserTypes();

            if ((options.getProxyWsdl() != null || options.getProxyClasses() != null ||
                 options.getJavaClasses() != null || options.getDBJava() != null) &&
                !genProxy.genJavaClient())
              publishSql = false;

            if (publishSql)
            {
              // unOverwrittenFiles is read right after publish so the compile step can include
              // files kept from an earlier run.
              String[] files3 = publisher.publish(true);
              unOverwrittenFiles = publisher.getUnOverwrittenFiles();
              if (files3 != null && files3.length > 0)
              {
                for (int i = 0; i < files3.length; i++)
                  filesV.addElement(files3[i]);
              }

              // The view cache is flushed only after a publish, not after a view-cache command or
              // a proxy-only run.
              m_reflector.flushViewCache();
            }
         }

          files = new String[filesV.size()];
          for (int i = 0; i < filesV.size(); i++)
            files[i] = (String)filesV.elementAt(i);
        }
      }
      catch (Exception e)
      {
        // Any failure during generation is reported as an internal error; files stays empty unless
        // the copy above completed, and compilation below still runs.
        amessages.printError(amessages.internalError(e));
      }

      // jdbcCodegen chooses an external javac run over SQLJ translation. processSqlj rewrites
      // .sqlj names in files to .java in place, and that same array is returned.
      if (options.jdbcCodegen())
        processJavac(files, unOverwrittenFiles, options, genProxy, amessages);
      else
        processSqlj(files, unOverwrittenFiles, options, genProxy, amessages);

      try
      {
        // Proxies are loaded after compilation, and their errors are reported separately from
        // compile output.
        if (genProxy != null)
          genProxy.loadProxy();
      }
      catch (Exception e)
      {
        amessages.printError(amessages.internalError(e));
      }


    }
    finally
    {
      // The connection is closed on every exit from the try, including the early returns above.
      if (konn != null)
        konn.close();
    }

    return files;
  }

  /**
   * Loads the WSDL publisher by class name and builds it through its (Options, AbstractMessages)
   * constructor. A missing class or any construction or publish failure is reported, and the empty
   * array is returned.
   */
  private String[] mainWsdl(Options options, Messages amessages)
  {
    String [] files = new String[0];
    try
    {
      Publisher publisher = null;
      Class wsdlPublisher = Class.forName("oracle.jpub.wsdl.WsdlPublisher");
      Constructor newWsdlPublisher =
          wsdlPublisher.getConstructor(new Class[] { Options.class, AbstractMessages.class });
      publisher = (Publisher)newWsdlPublisher.newInstance(new Object[] { options, amessages });
      files = publisher.publish(true);
    }
    catch (Exception e)
    {
      amessages.handleException(e);
    }
    return files;
  }

  /**
   * Splits a comma-separated filter into parallel lists of names, on/off flags and modes, plus a
   * default: 0 or none gives false, 1 or all gives true, and a later default token replaces an
   * earlier one. The result holds, in order, String[] names, boolean[] flags, int[] modes and the
   * Boolean default, which is null without a default token. Null input, or input with only default
   * tokens, returns null, so a filter of just all installs nothing.
   */
  private Vector parseFilter(String filterStr)
  {
    java.util.Vector typesOrModes = new java.util.Vector();
    java.util.Vector ons = new java.util.Vector();
    java.util.Vector modes = new java.util.Vector();
    Boolean theDefault = null;

    if (filterStr != null)
    {

      StringTokenizer tokens = new StringTokenizer(filterStr, ",", false);
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken();
        if (token.equals("0") || token.equals("none"))
        {
          theDefault = Boolean.FALSE;
          continue;
        }
        if (token.equals("1") || token.equals("all"))
        {
          theDefault = Boolean.TRUE;
          continue;
        }

        if (token.length() > 0)
        {
          // A minus is searched first, so a token with both signs splits at its first minus; a
          // plus counts only when there is no minus. Example: NUMBER-out gives name NUMBER, flag
          // false, mode out; CHAR+ gives name CHAR, flag true and no mode.
          int idx = token.indexOf("-");
          if (idx == -1)
            idx = token.indexOf("+");
          if (idx > -1)
          {
            if (token.charAt(idx) == '-')
            {
              typesOrModes.addElement(token.substring(0, idx));
              ons.addElement(Boolean.FALSE);
            }
            else if (token.charAt(idx) == '+')
            {
              typesOrModes.addElement(token.substring(0, idx));
              ons.addElement(Boolean.TRUE);
            }
            if (idx < token.length() - 1)
              modes.addElement(token.substring(idx + 1));
            else
              modes.addElement(null);
          }
          else if (idx < 0)
          {
            // A token without a sign is switched on with no mode.
            typesOrModes.addElement(token);
            ons.addElement(Boolean.TRUE);
            modes.addElement(null);
          }
        }
      }

      if (typesOrModes.size() > 0)
      {
        String[] typeOrModeArray = new String[typesOrModes.size()];
        boolean[] onArray = new boolean[typesOrModes.size()];
        int[] modeArray = new int[typesOrModes.size()];

        for (int i = 0; i < typesOrModes.size(); i++)
        {
          typeOrModeArray[i] = (String)typesOrModes.elementAt(i);
          onArray[i] = ((Boolean)ons.elementAt(i)).booleanValue();

          String mode = (String)modes.elementAt(i);
          // Unknown or missing modes keep Method.ALL; matching ignores case, so out and OUT both
          // give 2.
          modeArray[i] = Method.ALL;
          if (mode != null)
          {
            if (mode.equalsIgnoreCase("in"))
              modeArray[i] = 1;
            if (mode.equalsIgnoreCase("out"))
              modeArray[i] = 2;
            if (mode.equalsIgnoreCase("inout"))
              modeArray[i] = 3;
            if (mode.equalsIgnoreCase("return"))
              modeArray[i] = Method.RETURN;
          }
        }

        // mainSql reads these positions back by index, so their order must not change.
        java.util.Vector res = new java.util.Vector();
        res.addElement(typeOrModeArray);
        res.addElement(onArray);
        res.addElement(modeArray);
        res.addElement(theDefault);

        return res;
      }
      else
        return null;
    }
    else
      return null;

  }

  /**
   * Builds a javac command line from the SQLJ-style arguments in options plus the generated files
   * and runs it as a separate process, printing anything it writes as an error. Options without a
   * javac counterpart are dropped. Nothing runs when translation or compilation is off, in 8i or
   * 9i compatible mode without doCompile, or when no .java file reaches the command line.
   */
  private void processJavac(String[] files, String[] unOverwrittenFiles,
                            Options options, GenProxy genProxy,
                            Messages amessages)
  {
    try
    {
      // Either compatibility mode without doCompile ends the step, just like noTranslate.
      boolean noDoCompile =
          options.is8iCompatible() && !options.doCompile() ||
          options.is9iCompatible() && !options.doCompile();

      if (options.noTranslate() || noDoCompile)
        return;

      // Include non .java options
      java.util.Vector javacArgsV = options.sqljArgs();
      if (javacArgsV == null)
        javacArgsV = new java.util.Vector();
      java.util.Vector newJavacArgsV = new java.util.Vector();
      // Two passes reorder the user arguments so options come first and any .java arguments
      // follow, ahead of the generated files appended next.
      for (int ai = 0; ai < javacArgsV.size(); ai++)
      {
        String javacArg = (String)javacArgsV.elementAt(ai);
        if (!javacArg.endsWith(".java"))
          newJavacArgsV.addElement(javacArg);
      }

      // Include '.java' options (should only be '-' options)
      for (int ai = 0; ai < javacArgsV.size(); ai++)
      {
        String javacArg = (String)javacArgsV.elementAt(ai);
        if (javacArg.endsWith(".java"))
          newJavacArgsV.addElement(javacArg);
      }
      javacArgsV = newJavacArgsV;

      // Include files as arguments to javac
      for (int fi = 0; fi < files.length; fi++)
      {
        // Only .java names are passed; other generated files such as .sqlj are left out of a javac
        // run.
        if (files[fi].endsWith(".java"))
          javacArgsV.addElement(files[fi]);
      }

      // Include files not generated if same files were not
      // originally generated in a previous session.
      for (int fi = 0; unOverwrittenFiles != null &&
           fi < unOverwrittenFiles.length; fi++)
      {
        if (unOverwrittenFiles[fi].endsWith(".java"))
          javacArgsV.addElement(unOverwrittenFiles[fi]);
      }

      // With noCompile the argument list is built but nothing is run.
      if (options.noCompile() || noDoCompile)
        return;

      // Now convert -Clauguage options to meaningfull javac options.
      java.util.Vector compJavacArgsV = new java.util.Vector();
      String dDefined = null;
      // Each recognised option is rewritten into javac form; those taking a value read next and
      // skip it with vidx++, and next is null for the last argument. Anything matching no branch,
      // other than a .java file, is not passed on.
      for (int vidx = 0; vidx < javacArgsV.size(); vidx++)
      {
        String arg = (String)javacArgsV.elementAt(vidx);
        String next = null;

        if (vidx < javacArgsV.size() - 1)
          next = (String)javacArgsV.elementAt(vidx + 1);

        // All classpath spellings collapse into one -classpath pair whose value is replaced by
        // later ones. Example: -classpath a followed by -C-classpath=b yields -classpath b.
        if (arg.equals("-classpath"))
        {
          int ccpIdx = -1;
          for (int i = 0; i < compJavacArgsV.size(); i++)
            if ( ((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
              ccpIdx = i;

          if (ccpIdx > -1)
            compJavacArgsV.setElementAt(next, ccpIdx + 1);
          else
          {
            compJavacArgsV.addElement("-classpath");
            compJavacArgsV.addElement(next);
          }

          vidx++;
        }
        else if (arg.startsWith("-classpath="))
        {
          int ccpIdx = -1;
          for (int i = 0; i < compJavacArgsV.size(); i++)
            if ( ((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
              ccpIdx = i;

          if (ccpIdx > -1)
            compJavacArgsV.setElementAt(arg.substring("-classpath=".length()),
                                        ccpIdx + 1);
          else
          {
            compJavacArgsV.addElement("-classpath");
            compJavacArgsV.addElement(arg.substring("-classpath=".length()));
          }
        }
        else if (arg.equals("-e"))
        {
          compJavacArgsV.addElement("-encoding");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.startsWith("-e="))
        {
          compJavacArgsV.addElement("-encoding");
          compJavacArgsV.addElement(arg.substring("-e=".length()));
        }
        else if (arg.equals("-encoding"))
        {
          compJavacArgsV.addElement("-encoding");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.startsWith("-encoding="))
        {
          compJavacArgsV.addElement("-encoding");
          compJavacArgsV.addElement(arg.substring("-encoding=".length()));
        }
        else if (arg.equals("-d"))
        {
          dDefined = next;
          compJavacArgsV.addElement("-d");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.startsWith("-d="))
        {
          dDefined = arg.substring("-d=".length());
          compJavacArgsV.addElement("-d");
          compJavacArgsV.addElement(dDefined);
        }
        else if (arg.equals("-deprecation"))
        {
          compJavacArgsV.addElement("-deprecation");
        }
        else if (arg.equals("-C-bootpassword"))
        {
          compJavacArgsV.addElement("-bootpassword");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.equals("-C-classpath"))
        {
          int ccpIdx = -1;
          for (int i = 0; i < compJavacArgsV.size(); i++)
            if ( ((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
              ccpIdx = i;

          if (ccpIdx > -1)
            compJavacArgsV.setElementAt(next, ccpIdx + 1);
          else
          {
            compJavacArgsV.addElement("-classpath");
            compJavacArgsV.addElement(next);
          }

          vidx++;
        }
        else if (arg.startsWith("-C-classpath="))
        {
          int ccpIdx = -1;
          for (int i = 0; i < compJavacArgsV.size(); i++)
            if ( ((String)compJavacArgsV.elementAt(i)).equals("-classpath"))
              ccpIdx = i;

          if (ccpIdx > -1)
            compJavacArgsV.setElementAt(arg.substring("-C-classpath=".length()),
                                        ccpIdx + 1);
          else
          {
            compJavacArgsV.addElement("-classpath");
            compJavacArgsV.addElement(arg.substring("-C-classpath=".length()));
          }
        }
        else if (arg.equals("-C-extdirs"))
        {
          compJavacArgsV.addElement("-extdirs");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.equals("-C-target"))
        {
          compJavacArgsV.addElement("-target");
          compJavacArgsV.addElement(next);
          vidx++;
        }
        else if (arg.endsWith(".java"))
        {
          compJavacArgsV.addElement(arg);
        }
      }

      // Without an explicit -d, the WSDL classes directory from GenProxy is used first, then
      // Options.getD(); inserting the value and then -d at index 0 leaves -d <dir> at the front.
      if (dDefined == null && genProxy != null && genProxy.getWsdlClasses() != null &&
          genProxy.getWsdlClasses().length() > 0)
      {
        dDefined = genProxy.getWsdlClasses();
        compJavacArgsV.insertElementAt(dDefined, 0);
        compJavacArgsV.insertElementAt("-d", 0);
      }
      else if (dDefined == null && Options.getD() != null)
      {
        dDefined = Options.getD();
        compJavacArgsV.insertElementAt(dDefined, 0);
        compJavacArgsV.insertElementAt("-d", 0);
      }

      // The output directory, with its parents, is created up front when it does not exist.
      if (dDefined != null)
      {
        if (!new java.io.File(dDefined).exists())
          new java.io.File(dDefined).mkdirs();
      }

      // When askJPub4Dir returns a directory, it is appended to every -classpath value; without
      // any -classpath, one made of that directory and the current java.class.path is put at the
      // front.
      if (Doit.askJPub4Dir() != null)
      {
        boolean classpathAppended = false;
        for (int si = 0; Doit.askJPub4Dir() != null && si < compJavacArgsV.size(); si++)
        {
          String arg = (String)compJavacArgsV.elementAt(si);

          if (arg.equals("-classpath") && si + 1 < compJavacArgsV.size())
          {
            String arg1 = (String)compJavacArgsV.elementAt(si + 1);
            compJavacArgsV.setElementAt(arg1 + File.pathSeparator + Doit.askJPub4Dir(), si + 1);
            classpathAppended = true;
          }
        }

        if (!classpathAppended)
        {
          compJavacArgsV.insertElementAt(Doit.askJPub4Dir() + File.pathSeparator + System.getProperty("java.class.path"),
                                         0);
          compJavacArgsV.insertElementAt("-classpath", 0);
        }
      }

      boolean hasSourceFile = false;

      String[] javacArgs = new String[compJavacArgsV.size()];
      // The command is one space-joined string starting with the compiler executable;
      // hasSourceFile records whether any .java argument made it through.
      String javacArgsString = options.getCompilerExecutable() + " ";
      for (int si = 0; si < compJavacArgsV.size(); si++)
      {
        javacArgs[si] = (String)compJavacArgsV.elementAt(si);
        javacArgsString = javacArgsString + javacArgs[si] + " ";

        if (javacArgs[si].endsWith(".java"))
          hasSourceFile = true;
      }

      if (hasSourceFile)
      {
        Process proc = Runtime.getRuntime().exec(javacArgsString);

        // Standard error is read to its end first, then standard output, both into one buffer;
        // anything written is printed as a single error message before waiting for the process to
        // exit.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        InputStream procOut = proc.getErrorStream();
        int ch;
        while ( ( ch = procOut.read()) != -1)
          os.write(ch);

        procOut = proc.getInputStream();
        while ( ( ch = procOut.read()) != -1)
          os.write(ch);

        if (os.size() > 0)
          amessages.printError(os.toString());

        proc.waitFor();
      }
    }
    catch (Exception e)
    {
      // Any failure, including a failed exec, is reported as an internal error and does not reach
      // mainSql.
      amessages.printError(amessages.internalError(e));
    }
  }

  /**
   * Translates and compiles through SQLJ in this JVM: user arguments are rewritten into SQLJ's
   * -option=value form, generated .java and .sqlj files are appended, and Sqlj.statusMain runs
   * when at least one such file is present. Afterwards .sqlj names in files become .java in place,
   * and on success outside the compatibility modes the .sqlj sources are deleted.
   */
  private void processSqlj(String[] files, String[] unOverwrittenFiles,
                           Options options, GenProxy genProxy,
                           Messages amessages)
  {
    try
    {
      if (options.noTranslate() || options.is8iCompatible() && !options.doCompile() ||
          options.is9iCompatible() && !options.doCompile())
        return;

      try
      {
        // statusMain below runs in this JVM, so the Sqlj statics are reset before each run in a
        // session.
        Class.forName("sqlj.runtime.profile.DefaultLoader");
        Sqlj.resetStaticVariables();
      }
      catch (Exception e)
      {
        // SQLJ runtime not available; continue without resetting it.
      }

      // Include non .java or .sqlj options
      java.util.Vector sqljArgsV = options.sqljArgs();
      if (sqljArgsV == null)
        sqljArgsV = new java.util.Vector();
      java.util.Vector newSqljArgsV = new java.util.Vector();
      // As in processJavac, options are moved ahead of .java and .sqlj arguments, which precede
      // the generated files.
      for (int ai = 0; ai < sqljArgsV.size(); ai++)
      {
        String sqljArg = (String)sqljArgsV.elementAt(ai);
        if (!sqljArg.endsWith(".java") && !sqljArg.endsWith(".sqlj"))
          newSqljArgsV.addElement(sqljArg);
      }

      // Include '.java' and '.sqlj' options which should only be
      // '-' options.
      for (int ai = 0; ai < sqljArgsV.size(); ai++)
      {
        String sqljArg = (String)sqljArgsV.elementAt(ai);
        if (sqljArg.endsWith(".java") || sqljArg.endsWith(".sqlj"))
          newSqljArgsV.addElement(sqljArg);
      }
      sqljArgsV = newSqljArgsV;

      // Include files as arguments to sqlj
      for (int fi = 0; fi < files.length; fi++)
      {
        if (files[fi].endsWith(".java") ||
            files[fi].endsWith(".sqlj"))
          sqljArgsV.addElement(files[fi]);
      }

      // Include files not generated if same files were not
      // originally generated in a previous session.
      for (int fi = 0; unOverwrittenFiles != null &&
           fi < unOverwrittenFiles.length; fi++)
      {
        if (unOverwrittenFiles[fi].endsWith(".java") ||
            unOverwrittenFiles[fi].endsWith(".sqlj"))
          sqljArgsV.addElement(unOverwrittenFiles[fi]);
      }

      // Don't compile if told not to.
      if (options.noCompile() ||
          options.is8iCompatible() && !options.doCompile() ||
          options.is9iCompatible() && !options.doCompile())
        sqljArgsV.addElement("-compile=false");

      // Now convert -Clauguage options to meaningfull sqlj options.
      java.util.Vector compSqljArgsV = new java.util.Vector();
      String dDefined = null;
      // Each argument is rewritten into SQLJ form; those taking a separate value read next and
      // skip it with vidx++, and anything unmatched passes through unchanged.
      for (int vidx = 0; vidx < sqljArgsV.size(); vidx++)
      {
        String arg = (String)sqljArgsV.elementAt(vidx);
        String next = null;

        // This will be ok because last args are filenames.
        if (vidx < sqljArgsV.size() - 1)
          next = (String)sqljArgsV.elementAt(vidx + 1);

        // All classpath spellings collapse into one -C-classpath= entry whose value is replaced by
        // later ones. Example: -classpath a then -C-classpath b leaves the single entry
        // -C-classpath=b.
        if (arg.equals("-classpath"))
        {
          // Should never be a problem. -C-classpath should always be
          // identical.
          int ccpIdx = -1;
          for (int i = 0; i < compSqljArgsV.size(); i++)
            if ( ((String)compSqljArgsV.elementAt(i)).startsWith(
                "-C-classpath="))
              ccpIdx = i;

          if (ccpIdx > -1)
            compSqljArgsV.setElementAt("-C-classpath=" + next, ccpIdx);
          else
            compSqljArgsV.addElement("-C-classpath=" + next);

          vidx++;
        }
        else if (arg.startsWith("-classpath="))
        {
          // Should never be a problem. -C-classpath should always be
          // identical.
          int ccpIdx = -1;
          for (int i = 0; i < compSqljArgsV.size(); i++)
            if ( ((String)compSqljArgsV.elementAt(i)).startsWith(
                "-C-classpath="))
              ccpIdx = i;

          if (ccpIdx > -1)
            compSqljArgsV.setElementAt("-C" + arg, ccpIdx);
          else
            compSqljArgsV.addElement("-C" + arg);
        }
        else if (arg.equals("-h"))
        {
          // -h and -v map to single SQLJ flags, while -g, -O, -nowarn, -verbose and -depend each
          // expand into a SQLJ flag plus a matching -C- flag for the compiler.
          compSqljArgsV.addElement("-help");
        }
        else if (arg.equals("-v"))
        {
          compSqljArgsV.addElement("-status");
        }
        else if (arg.equals("-e"))
        {
          // -e with a separate value stays -e=value, while -e=value becomes -encoding=value.
          compSqljArgsV.addElement("-e=" + next);
          vidx++;
        }
        else if (arg.startsWith("-e="))
        {
          compSqljArgsV.addElement("-encoding=" + arg.substring("-e=".length()));
        }
        else if (arg.equals("-u"))
        {
          // -u and -p, short or long, become -user= and -password= entries.
          compSqljArgsV.addElement("-user=" + next);
          vidx++;
        }
        else if (arg.startsWith("-u="))
        {
          compSqljArgsV.addElement("-user=" + arg.substring("-u=".length()));
        }
        else if (arg.equals("-p"))
        {
          compSqljArgsV.addElement("-password=" + next);
          vidx++;
        }
        else if (arg.startsWith("-p="))
        {
          compSqljArgsV.addElement("-password=" + arg.substring("-p=".length()));
        }
        else if (arg.equals("-encoding"))
        {
          compSqljArgsV.addElement("-encoding=" + next);
          vidx++;
        }
        else if (arg.equals("-d"))
        {
          compSqljArgsV.addElement("-d=" + next);
          vidx++;
          // Recorded so no WSDL default directory is added below.
          dDefined = next;
        }
        else if (arg.equals("-g"))
        {
          compSqljArgsV.addElement("-C-g");
          compSqljArgsV.addElement("-linemap=true");
        }
        else if (arg.equals("-O"))
        {
          compSqljArgsV.addElement("-C-O");
          compSqljArgsV.addElement("-linemap=false");
        }
        else if (arg.equals("-nowarn"))
        {
          compSqljArgsV.addElement("-warn=none");
          compSqljArgsV.addElement("-C-nowarn");
        }
        else if (arg.equals("-verbose"))
        {
          compSqljArgsV.addElement("-status");
          compSqljArgsV.addElement("-C-verbose");
        }
        else if (arg.equals("-depend"))
        {
          compSqljArgsV.addElement("-checksource");
          compSqljArgsV.addElement("-C-depend");
        }
        else if (arg.equals("-deprecation"))
        {
          compSqljArgsV.addElement("-C-deprecation");
        }
        else if (arg.equals("-user"))
        {
          compSqljArgsV.addElement("-user="+next);
          vidx++;
        }
        else if (arg.equals("-password"))
        {
          compSqljArgsV.addElement("-password="+next);
          vidx++;
        }
        // passed through to javac
        else if (arg.equals("-C-bootpassword"))
        {
          compSqljArgsV.addElement("-C-bootpassword="+next);
          vidx++;
        }
        else if (arg.equals("-C-classpath"))
        {
          // Should never be a problem. -C-classpath should always be
          // identical.
          int ccpIdx = -1;
          for (int i = 0; i < compSqljArgsV.size(); i++)
            if ( ((String)compSqljArgsV.elementAt(i)).startsWith(
                "-C-classpath="))
              ccpIdx = i;

          if (ccpIdx > -1)
            compSqljArgsV.setElementAt("-C-classpath=" + next, ccpIdx);
          else
            compSqljArgsV.addElement("-C-classpath=" + next);

          vidx++;
        }
        else if (arg.startsWith("-C-classpath="))
        {
          // Should never be a problem. -C-classpath should always be
          // identical.
          int ccpIdx = -1;
          for (int i = 0; i < compSqljArgsV.size(); i++)
            if ( ((String)compSqljArgsV.elementAt(i)).startsWith(
                "-C-classpath="))
              ccpIdx = i;

          if (ccpIdx > -1)
            compSqljArgsV.setElementAt(arg, ccpIdx);
          else
            compSqljArgsV.addElement(arg);
        }
        else if (arg.equals("-C-extdirs"))
        {
          compSqljArgsV.addElement("-C-extdirs=" + next);
          vidx++;
        }
        else if (arg.equals("-C-target"))
        {
          compSqljArgsV.addElement("-C-target=" + next);
          vidx++;
        }
        else if (arg.equals("-dir"))
        {
          compSqljArgsV.addElement("-dir=" + next);
          vidx++;
        }
        else if (arg.equals("-driver"))
        {
          compSqljArgsV.addElement("-driver=" + next);
          vidx++;
        }
        else if (arg.equals("-u@"))
        {
          // Tagged options go to processSqljTags, which may consume next and returns the updated
          // index.
          vidx = processSqljTags(compSqljArgsV, arg, next, "u", "user", vidx);
        }
        else if (arg.equals("-user@"))
        {
          vidx = processSqljTags(compSqljArgsV, arg, next, "user", "user", vidx);
        }
        else if (arg.equals("-p@"))
        {
          vidx = processSqljTags(compSqljArgsV, arg, next, "p", "password", vidx);
        }
        else if (arg.equals("-password@"))
        {
          vidx = processSqljTags(compSqljArgsV, arg, next, "password", "password", vidx);
        }
        else if (arg.equals("-url@"))
        {
          vidx = processSqljTags(compSqljArgsV, arg, next, "url", "url", vidx);
        }
        else
        {
          // Unrecognised arguments, including source files, pass through; a -d= form given
          // directly also counts as the output directory.
          compSqljArgsV.addElement(arg);
          if (arg.startsWith("-d="))
            dDefined =
                arg.substring("-d=".length());
        }
      }

      // Without an output directory, the WSDL classes from GenProxy set -d and source and target
      // 1.4 for the compiler; unlike processJavac there is no fallback to Options.getD().
      if (dDefined == null && genProxy != null && genProxy.getWsdlClasses() != null &&
          genProxy.getWsdlClasses().length() > 0)
      {
        compSqljArgsV.addElement("-d=" + genProxy.getWsdlClasses());
        compSqljArgsV.addElement("-C-source=1.4");
        compSqljArgsV.addElement("-C-target=1.4");
      }

      // Remove all -sqlj options -- that would make it recursive
      java.util.Vector sqljArgsVTmp = new java.util.Vector();
      boolean hasSourceFile = false;
      for (int si = 0; si < compSqljArgsV.size(); si++)
      {
        if (!( (String) compSqljArgsV.elementAt(si)).equals("-sqlj"))
          sqljArgsVTmp.addElement(compSqljArgsV.elementAt(si));
      }

      // Now run it.
      String[] sqljArgs = new String[sqljArgsVTmp.size()];
      // hasSourceFile is set from the final list, so SQLJ only runs when a .java or .sqlj name
      // survived.
      for (int si = 0; si < sqljArgsVTmp.size(); si++)
      {
        sqljArgs[si] = (String)sqljArgsVTmp.elementAt(si);
        if (sqljArgs[si].endsWith(".java") ||
            sqljArgs[si].endsWith(".sqlj"))
          hasSourceFile = true;
      }

      int sqljStatus = 0;

      // Run SQLJ when there is something worth compiling.
      if (hasSourceFile)
        sqljStatus = Sqlj.statusMain(sqljArgs);

      // Each .sqlj name in the caller's array is replaced by the same path ending in .java by
      // cutting five characters; for example gen/Emp.sqlj becomes gen/Emp.java. The original names
      // are kept in sqljFiles for deletion.
      Vector sqljFiles = new Vector();
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].endsWith(".sqlj"))
        {
          sqljFiles.addElement(files[i]);
          files[i] = files[i].substring(0, files[i].length() - 5) + ".java";
        }
      }
      // The .sqlj sources are deleted only when SQLJ returned 0 and none of the 8i, 9i or SQLJ
      // compatibility modes is on; when SQLJ did not run, the status stays 0.
      if (!options.is8iCompatible() && !options.is9iCompatible() &&
          !options.isSqljCompatible() &&
          sqljStatus == 0 && sqljFiles.size() > 0)
      {
        for (int i = 0; i < sqljFiles.size(); i++)
        {
          java.io.File sqljFile = new java.io.File( (String) sqljFiles.elementAt(i));
          sqljFile.delete();
        }
      }
    }
    catch (Exception e)
    {
      // Failures, including those thrown by SQLJ, are reported as internal errors and do not reach
      // mainSql.
      amessages.printError(amessages.internalError(e));
    }
  }

  /**
   * Rewrites a tagged option into -<longName>@<tag>=<value>. The -<shortName>@ prefix is cut from
   * arg. Without an = in the rest, next becomes the value and the index moves past it; otherwise
   * the text after = goes before = and the text before = after it. Example: for arg -u@ the rest
   * is empty, so it adds -user@= followed by next and returns vidx + 1.
   */
  private int processSqljTags(java.util.Vector compSqljArgsV,
                              String arg, String next,
                              String shortName, String longName, int vidx)
  {
    String argText = arg.substring(("-" + shortName + "@").length());
    if (argText.indexOf("=") < 0)
    {
      compSqljArgsV.addElement("-" + longName + "@" + argText + "=" + next);
      vidx++;
    }
    else
    {
      String first =
          argText.substring(argText.indexOf("=") + 1);
      String second =
          argText.substring(0, argText.indexOf("="));
      compSqljArgsV.addElement("-" + longName + "@" + first + "=" + second);
    }
    return vidx;
  }

  /**
   * Lets a caller supply the reflector; mainSql then resets it instead of building one, so the
   * pool capacity field is not applied to it.
   */
  public void setReflector(SqlReflector reflector)
  {
    m_reflector = reflector;
  }

  /**
   * Only read when mainSql creates a reflector; -1 or below leaves the reflector's own default.
   */
  public void setViewCachePoolCapacity(int size)
  {
    m_viewCachePoolCapacity = size;
  }
}
