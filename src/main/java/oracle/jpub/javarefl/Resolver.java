package oracle.jpub.javarefl;

import java.sql.Connection;
import java.util.Hashtable;

/**
 * Finds Java classes by name: on the class path by reflection, or, with a connection, among the
 * classes loaded in the database schema. A name may be given as name:targetName#targetInterface.
 */
public class Resolver
{
  private JavaClassFactory m_factory;
  private Connection m_conn;
  private String m_owner;
  private Hashtable m_classes = new Hashtable();

  /** Classes on the class path. */
  public Resolver(JavaClassFactory factory)
  {
    m_factory = factory;
  }

  /** Classes loaded in the database, in the owner's schema. */
  public Resolver(JavaClassFactory factory, Connection conn, String owner)
  {
    m_factory = factory;
    m_conn = conn;
    m_owner = owner;
  }

  public JavaClass getClass(String name) throws ClassNotFoundException
  {
    String target = null;
    if (name.indexOf(':') > 0)
    {
      target = name.substring(name.indexOf(':') + 1);
      name = name.substring(0, name.indexOf(':'));
    }
    JavaBaseClass clazz = (JavaBaseClass) m_classes.get(name);
    if (clazz == null)
    {
      if (m_conn == null)
        clazz = m_factory.reflect(this, Class.forName(name));
      else
      {
        try
        {
          clazz = m_factory.describe(this, m_conn, m_owner, name);
        }
        catch (java.sql.SQLException e)
        {
          throw new ClassNotFoundException(name, e);
        }
        if (clazz == null)
          throw new ClassNotFoundException(name);
      }
      m_classes.put(name, clazz);
    }
    if (target != null)
    {
      int hash = target.indexOf('#');
      clazz.setTargetName(hash < 0 ? target : target.substring(0, hash));
      if (hash >= 0)
        clazz.setTargetInterface(target.substring(hash + 1));
    }
    return clazz;
  }
}
