package NordeLio;

final class TableTypeFilter implements TableNameMapper {
   private boolean skipNested = false;

   public TableTypeFilter(boolean skipNested) {
      this.skipNested = skipNested;
   }

   @Override
   public TableName mapName(TableName l, TableType tableType) {
      if (TableType.SimpleTable == tableType) {
         return new TableName(l.getServer(), l.getCatalog(), l.getSchema(), l.getTable());
      } else if (TableType.NestedJoin == tableType) {
         return new TableName(l.getTable(), l.getAlias());
      } else if (TableType.NestedQuery == tableType) {
         return new TableName(l.getSubquery(), l.getTable());
      } else {
         return TableType.JoinPart == tableType ? new TableName(l.getServer(), l.getCatalog(), l.getSchema(), l.getTable()) : new TableName(l.getSchema(), l.getTable());
      }
   }

   @Override
   public boolean accepts(TableName l, TableType tableType) {
      if (TableType.NestedJoin == tableType && this.skipNested && hasText(l.getTable())) {
         return false;
      } else if (tableType == TableType.Pivot) {
         return false;
      } else {
         return l.isDerived() && !l.isResolved() ? false : true;
      }
   }

   @Override
   public boolean usesAlias(TableName l, TableType tableType) {
      return TableType.NestedJoin == tableType && this.skipNested && hasText(l.getTable());
   }

   private static boolean hasText(String text) {
      return !Strings.isEmpty(text);
   }
}
