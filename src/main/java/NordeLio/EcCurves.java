package NordeLio;

/**
 * The named EC curves by id (0 P-256, 1 P-384, 2 P-521): JDK name, OID (the curve's identifier),
 * key size and SSH name.
 */
final class EcCurves
{
  /**
   * Columns: 0 JDK name, 1 OID, 2 key size, 3 SSH name. An id is the row index, so reordering rows
   * changes the ids.
   */
  private static final String[][] CURVES = {
    { "secp256r1", "1.2.840.10045.3.1.7", "256", "nistp256" },
    { "secp384r1", "1.3.132.0.34", "384", "nistp384" },
    { "secp521r1", "1.3.132.0.35", "521", "nistp521" },
  };

  private EcCurves()
  {
  }

  private static String field(int id, int column)
  {
    // An id out of range gives null, which ends the loop in getIdentifier.
    return id >= 0 && id < CURVES.length ? CURVES[id][column] : null;
  }

  private static int find(String value, int column)
  {
    for (int id = 0; id < CURVES.length; id++) {
      // Matched without case. A null value matches no row and gives -1.
      if (CURVES[id][column].equalsIgnoreCase(value)) {
        return id;
      }
    }
    return -1;
  }

  static String curveName(int id)
  {
    return field(id, 0);
  }

  static String identifierOf(int id)
  {
    return field(id, 1);
  }

  static int keySize(int id)
  {
    String size = field(id, 2);
    // An unknown id gives a key size of 0.
    return size == null ? 0 : Integer.parseInt(size);
  }

  static String sshName(int id)
  {
    return field(id, 3);
  }

  /** The id of a JDK or SSH curve name, -1 when unknown. */
  static int idOfName(String name)
  {
    int id = find(name, 0);
    // The JDK name is tried before the SSH name.
    return id >= 0 ? id : find(name, 3);
  }

  static int idOfIdentifier(String identifier)
  {
    return find(identifier, 1);
  }
}
