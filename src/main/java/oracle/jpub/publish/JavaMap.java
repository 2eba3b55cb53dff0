package oracle.jpub.publish;

import oracle.jpub.Options;
import oracle.jpub.sqlrefl.Map;
import oracle.jpub.sqlrefl.SqlCollectionType;
import oracle.jpub.sqlrefl.SqlObjectType;
import oracle.jpub.sqlrefl.SqlReflector;
import oracle.jpub.sqlrefl.SqlType;
import oracle.jpub.sqlrefl.Type;

/**
 * The Java types that generated code writes for SQL types: a built-in type as the mapping
 * options choose, a user type as the class generated for it.
 */
public class JavaMap extends Map
{
  /** With null options, the reflector's are used. */
  public JavaMap(Options options, SqlReflector reflector)
  {
    super(options, reflector);
  }

  public String writeTypeName(Type type)
  {
    if (!(type instanceof SqlType))
      return null;
    SqlType sqlType = (SqlType) type;
    if (sqlType instanceof SqlObjectType || sqlType instanceof SqlCollectionType)
      return sqlType.getSqlName().getQualifiedUseClassName();
    return builtinJavaType(sqlType);
  }
}
