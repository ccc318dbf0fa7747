package NordeLio;

/**
 * The header of a batch INSERT's source rows: the position of each column the source selects is
 * named after the insert column it fills (the first select item fills the first insert column).
 */
public class RowEvaluator extends ResultHeader {
    public RowEvaluator(DataTable source, NodeList<Expression> sourceColumns, NodeList<Expression> insertColumns) {
        super(new String[source.getColumnCount()]);
        // Pairs stop at the shorter list. A source column that is not found leaves its position's
        // name null.
        for (int i = 0; i < sourceColumns.size() && i < insertColumns.size(); i++) {
            int at = source.indexOf(sourceColumns.get(i).getName());
            if (at >= 0) {
                columnNames[at] = insertColumns.get(i).getName();
            }
        }
    }
}
