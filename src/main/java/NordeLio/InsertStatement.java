package NordeLio;

/**
 * INSERT INTO table (columns) VALUES (values); each column carries its value.
 */
public class InsertStatement extends Statement {
    @Override
    public String toSql() {
        NodeList<Expression> names = new NodeList<Expression>();
        NodeList<Expression> values = new NodeList<Expression>();
        // Names and values are collected in the same loop, so the nth name always pairs with the
        // nth value.
        for (ColumnRef c : columns) {
            // A fresh ColumnRef with only the name is used, so the column list prints names
            // without values.
            names.add(new ColumnRef(c.name));
            values.add(c.value);
        }
        return "INSERT INTO " + table.toSql() + " (" + join(names) + ") VALUES (" + join(values) + ")";
    }
}
