/*
 * A mutable holder that pairs a name with a list of result columns; the setters store what they
 * are given without checks.
 */
package NordeLio;

import java.util.List;

class ResultHolder {

  private List<ResultBase> columns;
  private String name;

  public List<ResultBase> getColumns() {
    return columns;
  }

  public void setColumns(List<ResultBase> columns) {
    this.columns = columns;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
