package NordeLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ResultData: columns first, then rows, or only a count of changed rows.
 */
public class ResultBuilder {
    private final List<TableColumn> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    /**
     * -1 means no count was set, as for a result of rows.
     */
    private int count = -1;

    /** The context and the source are the ones of the task that builds the result. */
    public ResultBuilder(Object context, Object source) {
    }

    public ResultBuilder addColumn(String name, int sqlType) {
        columns.add(new TableColumn(name, sqlType));
        return this;
    }

    /** Columns named by a spec "NAME NAME:i ...": text, or :i an integer, :s small, :l long, :b boolean. */
    public ResultBuilder addColumns(String spec) {
        // Split on single spaces, so a double space gives an empty column name. "ID:i NAME" gives
        // INTEGER ID and VARCHAR NAME. An unknown letter falls back to VARCHAR.
        for (String column : spec.split(" ")) {
            String[] parts = column.split(":");
            String type = parts.length > 1 ? parts[1] : "";
            addColumn(parts[0], type.equals("i") ? Types.INTEGER : type.equals("s") ? Types.SMALLINT
                : type.equals("l") ? Types.BIGINT : type.equals("b") ? Types.BOOLEAN : Types.VARCHAR);
        }
        return this;
    }

    public ResultBuilder addRow(Object... values) {
        // The values array is kept as given, not copied.
        rows.add(values);
        return this;
    }

    public ResultBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ResultData build() {
        // The columns are copied into an array, but the rows list is shared, so rows added after
        // build appear in the result.
        return new ResultData(columns.toArray(new TableColumn[0]), rows, count);
    }
}
