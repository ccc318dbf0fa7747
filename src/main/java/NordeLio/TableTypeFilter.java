package NordeLio;

final class TableTypeFilter implements TableNameMapper {
   private boolean skipNested = false;

   public TableTypeFilter(boolean skipNested) {
      this.skipNested = skipNested;
   }

   @Override
   public TableReference mapName(TableReference l, TableType tableType) {
      if (TableType.SimpleTable == tableType) {
         return new TableReference(l.getServer(), l.getCatalog(), l.getSchema(), l.getName());
      } else if (TableType.NestedJoin == tableType) {
         return TableReference.withAlias(l.getName(), l.getAlias());
      } else if (TableType.NestedQuery == tableType) {
         return new TableReference(l.getSubquery(), l.getName());
      } else {
         return TableType.JoinPart == tableType ? new TableReference(l.getServer(), l.getCatalog(), l.getSchema(), l.getName()) : new TableReference(null, l.getSchema(), l.getName());
      }
   }

   @Override
   public boolean accepts(TableReference l, TableType tableType) {
      if (TableType.NestedJoin == tableType && this.skipNested && hasText(l.getName())) {
         return false;
      } else if (tableType == TableType.Pivot) {
         return false;
      } else {
         return l.isDerived() && !l.isResolved() ? false : true;
      }
   }

   @Override
   public boolean usesAlias(TableReference l, TableType tableType) {
      return TableType.NestedJoin == tableType && this.skipNested && hasText(l.getName());
   }

   private static boolean hasText(String text) {
      return !Strings.isEmpty(text);
   }
}
