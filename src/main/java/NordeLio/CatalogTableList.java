/*
 * Keeps a NamedItemList of ExcelTableInfo entries and adds typed lookup by index or name, a search
 * by catalog, schema and table, an ordering, field reads and filtering. The Object-typed overrides
 * at the end cast each item to ExcelTableInfo and hand it to the typed overloads, so generic calls
 * through the base class use the rules defined here. The ordering from compareTables serves both
 * indexOfTable and compare, and a table filter on TableName also tries the internal table name.
 */
package NordeLio;

public class CatalogTableList extends NamedItemList
{
  public CatalogTableList(ExcelTableInfo[] tables)
  {
    super(tables);
  }

  public CatalogTableList()
  {
    super(new ExcelTableInfo[0]);
  }

  public ExcelTableInfo getTable(int index) throws ContextException
  {
    return (ExcelTableInfo)itemAt(index);
  }

  public ExcelTableInfo getTable(String name) throws ContextException
  {
    return (ExcelTableInfo)itemNamed(name);
  }

  public ExcelTableInfo[] getTables()
  {
    // Builds a new array sized to the current items, so changing that array leaves the list
    // unchanged.
    return items.toArray(new ExcelTableInfo[items.size()]);
  }

  public int indexOfTable(String catalog, String schema, String table)
  {
    int count = count();
    // The marker carries only the three names and serves as a comparison key.
    ExcelTableInfo marker = new ExcelTableInfo(catalog, schema, table, new ExcelRowData());
    for (int i = 0; i < count; i++)
    {
      // An exception from getTable or the comparison skips that index rather than ending the
      // search.
      try
      {
        // Scans in list order, so the first equal entry wins even when later ones also match.
        if (compareTables(marker, getTable(i)) == 0)
        {
          return i;
        }
      }
      catch (Exception e) {}
    }
    // -1 means no entry matched, including on an empty list.
    return -1;
  }

  @Override
  public String fieldValue(int index, String field)
    throws ContextException
  {
    return ((ExcelTableInfo)itemAt(index)).get(field);
  }

  @Override
  public String fieldValue(String name, String field)
    throws ContextException
  {
    return ((ExcelTableInfo)itemNamed(name)).get(field);
  }

  // orders by catalog, then schema, then table name; null sorts first
  public int compareTables(ExcelTableInfo tableInfo1, ExcelTableInfo tableInfo2)
  {
    // Null is flagged so that compareTables(null, t) gives -1, compareTables(t, null) gives 1 and
    // two nulls give 0.
    int tableInfo1Null = tableInfo1 == null ? 1 : 0;
    int tableInfo2Null = tableInfo2 == null ? 1 : 0;
    if (tableInfo1Null == 0)
    {
      if (tableInfo2Null == 0)
      {
        // Each level breaks the tie left by the previous one, so tables in the same catalog and
        // schema are ordered by table name alone.
        int order = compareNames(tableInfo1.getCatalog(), tableInfo2.getCatalog());
        if (order != 0)
        {
          return order;
        }
        order = compareNames(tableInfo1.getSchema(), tableInfo2.getSchema());
        if (order != 0)
        {
          return order;
        }
        return compareNames(tableInfo1.getTableName(), tableInfo2.getTableName());
      }
      return 1;
    }
    if (tableInfo2Null == 0)
    {
      return -1;
    }
    return 0;
  }

  protected String tableNameOf(ExcelTableInfo tableInfo)
  {
    return tableInfo.getTableName();
  }

  protected String fieldOf(ExcelTableInfo tableInfo, String field)
  {
    // Field names are matched ignoring case, so "catalogname" works as well as "CatalogName".
    if (Strings.equalsIgnoreCase("CatalogName", field))
    {
      return tableInfo.getCatalog();
    }
    if (Strings.equalsIgnoreCase("SchemaName", field))
    {
      return tableInfo.getSchema();
    }
    if (Strings.equalsIgnoreCase("TableName", field))
    {
      return tableInfo.getTableName();
    }
    if (Strings.equalsIgnoreCase("InternalTableName", field))
    {
      // The internal name is not a getter but a value read from the table's row data by key.
      return tableInfo.get("InternalTableName");
    }
    if (Strings.equalsIgnoreCase("TableType", field))
    {
      return tableInfo.getTableType();
    }
    // Any unrecognised field falls back to the table name rather than null.
    return tableInfo.getTableName();
  }

  protected boolean matchesFilter(ExcelTableInfo tableInfo, int typecode, String filter, String field)
  {
    // For typecode 1001 the filter text and field are ignored and the table passes only when it is
    // not flagged.
    if (typecode == 1001)
    {
      return !tableInfo.isFlagged();
    }
    // a table name filter also matches the internal table name
    if (field != null && field.equals("TableName"))
    {
      String internalName = tableInfo.get("InternalTableName");
      // A missing or empty internal name is skipped, so those tables are judged on the table name
      // only.
      if (internalName != null && internalName.length() > 0)
      {
        if (super.matchesFilter(tableInfo, typecode, filter, "InternalTableName"))
        {
          return true;
        }
      }
    }
    return super.matchesFilter(tableInfo, typecode, filter, field);
  }

  @Override
  protected void invalidIndex(int index)
    throws ContextException
  {
    // The index is placed in the message, e.g. 5 gives "Invalid table index [5].".
    throw new ContextException("SqlException", Strings.format("Invalid table index [{0}].", Integer.valueOf(index)));
  }

  @Override
  protected void invalidName(String name)
    throws ContextException
  {
    throw new ContextException("SqlException", Strings.format("Invalid table name '{0}'", new Object[] { name }));
  }

  @Override
  protected boolean matchesFilter(Object obj, int typecode, String filter, String field)
  {
    // Items that are not ExcelTableInfo would fail this cast with ClassCastException.
    return matchesFilter((ExcelTableInfo)obj, typecode, filter, field);
  }

  @Override
  protected String fieldOf(Object obj, String field)
  {
    return fieldOf((ExcelTableInfo)obj, field);
  }

  @Override
  protected String tableNameOf(Object obj)
  {
    return tableNameOf((ExcelTableInfo)obj);
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    // Sorting through this comparator follows the catalog, schema, table order of compareTables.
    return compareTables((ExcelTableInfo)obj1, (ExcelTableInfo)obj2);
  }
}
