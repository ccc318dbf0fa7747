package NordeLio;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfoParser
{
  private String[] tokens = null;
  private String rawFilter = null;
  
  private boolean finished = false;
  
  private long fileSize = 0L;
  private String fileTimeText = "";
  private String fileName = "";
  
  FileInfoParser(String filter)
  {
    setFilter(filter);
  }
  
  public String getRawFilter()
  {
    return this.rawFilter;
  }
  
  /**
   * Tokens are split on spaces and semicolons; their positions must match the fields passed to
   * parseFileInfo.
   */
  public void setFilter(String filter)
  {
    Vector<String> list = new Vector();
    StringTokenizer st = new StringTokenizer(filter, " ;");
    while (st.hasMoreTokens())
    {
      String name = st.nextToken();
      list.add(name.trim());
    }
    this.tokens = list.toArray(new String[0]);
    this.rawFilter = filter;
  }
  
  public boolean isFinished()
  {
    return this.finished;
  }
  
  public long getFileSize()
  {
    return this.fileSize;
  }
  
  public String getFileTimeText()
  {
    return this.fileTimeText;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  /**
   * Fields are matched to tokens by position, and parsing stops when either list runs out. A
   * filetime token may appear more than once; the pieces are joined with spaces. A filesize value
   * that is not a number throws NumberFormatException.
   */
  public void parseFileInfo(String data)
  {
    this.fileTimeText = "";
    StringTokenizer st = new StringTokenizer(data, " ;");
    for (int index = 0; (index < this.tokens.length) && (st.hasMoreTokens()); index++)
    {
      String value = st.nextToken();
      String token = this.tokens[index];
      if (token.equalsIgnoreCase("filename")) {
        this.fileName = value;
      } else if (token.equalsIgnoreCase("filetime")) {
        if (this.fileTimeText.length() > 0) {
          this.fileTimeText = (this.fileTimeText + " ");
        }
        this.fileTimeText = (this.fileTimeText + value);
      } else if (token.equalsIgnoreCase("filesize")) {
        this.fileSize = Long.parseLong(value);
      }
    }
  }
}
