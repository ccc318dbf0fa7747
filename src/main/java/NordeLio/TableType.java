package NordeLio;

/**
 * Where a FROM item stands, for naming it (TableNameMapper): the table of a statement, a nested
 * join, a derived table, a side of a join, or a pivot.
 */
public enum TableType {
    SimpleTable, NestedJoin, NestedQuery, JoinPart, Pivot
}
