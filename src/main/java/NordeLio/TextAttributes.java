/*
 * Holds a table name, schema name and options table as children 0, 1 and 2 of a tagged element
 * with tag 29 and flags 192, plus two flag bits read through hasBit. fromValue copies an existing
 * element into this type.
 */
package NordeLio;

import java.util.Hashtable;

class TextAttributes extends TaggedElement {

  public TextAttributes() {
    setTag(makeTag(29L));
    setFlags(193 - 1);
  }

  public TextAttributes(String tablename, String schemaname) {
    setTag(makeTag(29L));
    setFlags(193 - 1);

    setTableName(tablename);
    setSchemaName(schemaname);
  }

  public String getTableName() {
    // An absent table name reads as null, while an absent schema name reads as "".
    return readString(child(0), null);
  }

  public String getSchemaName() {
    return readText(child(1), "");
  }

  public Hashtable getOptions() {
    return readTable(child(2));
  }

  public boolean isReadOnly() {
    return hasBit(1);
  }

  public boolean isFlagged() {
    return hasBit(2);
  }

  public void setTableName(String tablename) {
    setChild(encodeString(tablename), 0);
  }

  public void setSchemaName(String schemaname) {
    setChild(encodeText(schemaname), 1);
  }

  public static TextAttributes fromValue(TaggedElement val) {
    // Returns null for a null reference or a null-valued element; otherwise returns a new instance
    // filled by copyFrom.
    if (val == null || val.isNull()) {
      return null;
    } else {
      TextAttributes attribs = new TextAttributes();
      attribs.copyFrom(val);
      return attribs;
    }
  }

}
