/*
 * A field-only sheet record; index starts at -1 and every flag starts false.
 */
package NordeLio;

class SheetConfig {

  int index = -1;
  String name = null;
  String label = null;
  String type = null;
  boolean enabled = false;
  String format = null;
  String value = null;
  boolean visible = false;
  boolean selected = false;
}
