package NordeLio;

/**
 * A Lookup whose queries also take a file name.
 */
public interface ItemLookup extends Lookup
{
  /**
   * @param table the name of the table
   * @param col   the name of the column
   * @param filename the file name
   */
  ExcelTableInfo findItem( String table, String col,String filename ) throws Exception;

    /**
     * @param table the name of the table
     * @param col the name of the column
     * @param filename the file name
     */
 public LookupItem[] findItems(String table, String col, String filename) throws Exception;
}
