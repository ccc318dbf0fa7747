package NordeLio;

/**
 * Pairs an integer type code with a Java class. NULL_TYPE (code 0) and BOOLEAN_TYPE (code 1) are
 * shared static instances with a null class.
 */
public class TypeTag {

  public static TypeTag NULL_TYPE = new TypeTag(0, null);
  public static TypeTag BOOLEAN_TYPE = new TypeTag(1, null);
  public final int code;
  public final Class javaType;

  public TypeTag(int code, Class javaType) {
    this.code = code;
    this.javaType = javaType;
  }
}
