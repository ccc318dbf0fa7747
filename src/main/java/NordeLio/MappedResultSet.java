/*
 * Wraps another query result and exposes a chosen set of its columns by name. On the first
 * getColumns call, the callback may set target columns on the mapping. Each exposed column is then
 * mapped to its source index, and value reads translate the 1-based index through that map to the
 * parent. Navigation is forward-only and delegated to the parent.
 */
package NordeLio;

class MappedResultSet implements QueryResult
{
	private Query query;
	private MetadataCallback callback;
	private QueryResult parentRs;
	private TableColumn[] columns;
	private ColumnMapping metadata;
	private Integer[] mapping;

	public MappedResultSet(MetadataCallback callback, Query query, QueryResult parent)
		throws Exception
	{
		this.query = query;
		this.callback = callback;
		this.parentRs = parent;
		this.metadata = new ColumnMapping(this.query, parentRs.getColumns());
	}

	@Override
	public boolean previous()
		throws Exception
	{
		// Backward and absolute moves are not supported, so they report false.
		return false;
	}

	@Override
	public boolean next()
		throws Exception
	{
		return parentRs.next();
	}

	@Override
	public boolean absolute(int start)
		throws Exception
	{
		return false;
	}

	@Override
	public void close()
		throws Exception
	{
		parentRs.close();
	}

	@Override
	public TableColumn[] getColumns()
		throws Exception
	{
		// Columns and mapping are built once and then cached; getObject and getValue rely on them.
		if (columns == null)
		{
			callback.onMetadata(metadata);
			// The map has one entry per exposed column, which may be more than the source has.
			mapping = new Integer[metadata.targetColumns == null ? metadata.sourceColumns.length : metadata.targetColumns.length];

			if (metadata.targetColumns == null)
			{
				// With no target columns, the parent's columns pass through with an identity map.
				columns = parentRs.getColumns();

				for (int i = 0; i < metadata.sourceColumns.length; ++i)
				{
					mapping[i] = i;
				}
			}
			else
			{
				columns = metadata.targetColumns;

				// map each requested column to its position in the source columns
				for (int i = 0; i < metadata.targetColumns.length; ++i)
				{
					String name = metadata.targetColumns[i].getName();

					for (int j = 0; j < metadata.sourceColumns.length; ++j)
					{
						// Names match case-insensitively, and the first matching source column
						// wins.
						if (Strings.equalsIgnoreCase(name, metadata.sourceColumns[j].getName()))
						{
							mapping[i] = j;
							break;
						}
					}
				}
			}
		}

		return columns;
	}

	@Override
	public Object getObject(int i)
		throws Exception
	{
		// Valid only after getColumns has built the mapping; columns count from 1.
		return parentRs.getObject(mapping[i - 1].intValue() + 1);
	}

	@Override
	public Object getValue(int i, int size)
		throws Exception
	{
		return parentRs.getValue(mapping[i - 1].intValue() + 1, size);
	}

	@Override
	public int getColumnCount()
	{
		// Any failure while building the columns is reported as zero columns.
		try
		{
			return getColumns().length;
		}
		catch (Exception e)
		{
		}

		return 0;
	}

	@Override
	public int getRowCount()
		throws Exception
	{
		return parentRs.getRowCount();
	}

	@Override
	public void setRowFilter(RowFilter rowsToKeep)
	{
	}
}
