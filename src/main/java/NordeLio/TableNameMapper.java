package NordeLio;

/**
 * Decides how the SQL generator names a FROM item of a given type: the name parts it keeps,
 * whether it can be written at all, and whether it is referred to by its alias.
 */
interface TableNameMapper {
    TableReference mapName(TableReference table, TableType type);

    boolean accepts(TableReference table, TableType type);

    boolean usesAlias(TableReference table, TableType type);
}
