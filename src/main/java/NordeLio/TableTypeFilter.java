/*
 * Decides, by TableType, how each table reference is rebuilt and whether it is kept. Simple tables
 * and join parts keep server, catalog, schema and name; nested joins keep name and alias; nested
 * queries keep subquery and name; any other type keeps only schema and name. Pivot tables and
 * unresolved derived tables are rejected. When skipNested is set, named nested joins are rejected
 * too and are referenced by their alias.
 */
package NordeLio;

final class TableTypeFilter implements TableNameMapper {
   private boolean skipNested = false;

   public TableTypeFilter(boolean skipNested) {
      this.skipNested = skipNested;
   }

   @Override
   public TableReference mapName(TableReference table, TableType tableType) {
      if (TableType.SimpleTable == tableType) {
         return new TableReference(table.getServer(), table.getCatalog(), table.getSchema(), table.getName());
      } else if (TableType.NestedJoin == tableType) {
         return TableReference.withAlias(table.getName(), table.getAlias());
      } else if (TableType.NestedQuery == tableType) {
         return new TableReference(table.getSubquery(), table.getName());
      } else {
         return TableType.JoinPart == tableType ? new TableReference(table.getServer(), table.getCatalog(), table.getSchema(), table.getName()) : new TableReference(null, table.getSchema(), table.getName());
      }
   }

   @Override
   public boolean accepts(TableReference table, TableType tableType) {
      if (TableType.NestedJoin == tableType && this.skipNested && hasText(table.getName())) {
         return false;
      } else if (tableType == TableType.Pivot) {
         return false;
      } else {
         // A derived table passes only once it is resolved; every non-derived table passes.
         return table.isDerived() && !table.isResolved() ? false : true;
      }
   }

   @Override
   public boolean usesAlias(TableReference table, TableType tableType) {
      // Uses the same condition as the first rejection in accepts.
      return TableType.NestedJoin == tableType && this.skipNested && hasText(table.getName());
   }

   private static boolean hasText(String text) {
      return !Strings.isEmpty(text);
   }
}
