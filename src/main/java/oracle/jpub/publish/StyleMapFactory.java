package oracle.jpub.publish;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import oracle.jpub.mesg.AbstractMessages;
import oracle.jpub.mesg.JPubMessages;
import oracle.jpub.sqlrefl.Map;

/**
 * Reads the -style file into the style map of the run. A style file holds MACRO and STYLE blocks;
 * a line starting with # is a comment:
 *
 *   MACRO name            the lines up to END_MACRO are the macro; ${name} uses it
 *   ...
 *   END_MACRO
 *   STYLE javaType        what the style says of javaType, up to END_STYLE:
 *   TARGET targetType       the type it becomes
 *   SUFFIX suffix           added to the names of methods that return it
 *   KEY                     one of the StyleMap keys (IN, OUT, RETURN, ...): the code up to END,
 *   code                    with %out%, %in%, %src% and %tgt% for the out variable, the in
 *   END                     variable and the two types
 *   END_STYLE
 *
 * An undefined macro is reported with undefinedMacro.
 */
public class StyleMapFactory
{
  private static StyleMap s_styleMap = new StyleMap(null);
  /** The file the style map of this run was read from. */
  private static String s_file;

  public static StyleMap getSubclassStyleMap()
  {
    return s_styleMap;
  }

  public static void initStaticVariables()
  {
    s_styleMap = new StyleMap(null);
    s_file = null;
  }

  /**
   * Loads a style file; with none, the style map is empty. A run reads its style file once: the
   * publisher and the Java wrappers of one run share it.
   */
  public static void loadStyle(String fileName, Map map, AbstractMessages mesg)
  {
    if (fileName != null && fileName.equals(s_file))
      return;
    StyleMap styleMap = new StyleMap(map);
    s_styleMap = styleMap;
    s_file = fileName;
    if (fileName == null)
      return;
    Hashtable macros = new Hashtable();
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      StyleMapEntry entry = null;
      String macro = null;
      String key = null;
      StringBuffer block = null;
      while ((line = in.readLine()) != null)
      {
        String trimmed = line.trim();
        String[] words = trimmed.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        if (block != null)
        {
          if (trimmed.equals(macro != null ? "END_MACRO" : "END"))
          {
            String text = block.length() > 0 ? block.substring(0, block.length() - 1) : "";
            if (macro != null)
              macros.put(macro, text);
            else
              entry.putProp(key, expand(text, macros, mesg));
            block = null;
            macro = null;
          }
          else
            block.append(line).append('\n');
        }
        else if (trimmed.length() == 0 || trimmed.startsWith("#"))
          continue;
        else if (words[0].equals("MACRO"))
        {
          macro = arg;
          block = new StringBuffer();
        }
        else if (words[0].equals("STYLE"))
        {
          entry = new StyleMapEntry(arg);
          styleMap.put(arg, entry);
        }
        else if (entry == null)
          continue;
        else if (words[0].equals("TARGET"))
          entry.setTargetType(arg);
        else if (words[0].equals("SUFFIX"))
          entry.setTargetSuffix(arg);
        else if (words[0].equals("END_STYLE"))
          entry = null;
        else
        {
          key = words[0];
          block = new StringBuffer();
        }
      }
      in.close();
    }
    catch (IOException e)
    {
      mesg.handleException(e);
    }
  }

  /** Replaces each ${name} with its macro; an undefined one is reported and left as it is. */
  private static String expand(String text, Hashtable macros, AbstractMessages mesg)
  {
    StringBuffer result = new StringBuffer();
    int i = 0;
    while (true)
    {
      int start = text.indexOf("${", i);
      int end = start < 0 ? -1 : text.indexOf('}', start);
      if (end < 0)
        return result.append(text.substring(i)).toString();
      String name = text.substring(start + 2, end);
      String macro = (String) macros.get(name);
      if (macro == null)
        mesg.printError(JPubMessages.undefinedMacro(name));
      result.append(text.substring(i, start)).append(macro == null ? "${" + name + "}" : macro);
      i = end + 1;
    }
  }
}
