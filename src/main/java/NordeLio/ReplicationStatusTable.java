/*
 * Stores replication run status as rows of a fixed eleven-column table and reads and writes them
 * through a statement executor. The static column array fixes names, types and positional order
 * for every operation: createTable builds DDL from it, find selects those columns and wraps the
 * row in a StatusRecord tied back to this table, insert and update bind one parameter per column
 * in array order, and getValue reads record values by the same positions. create acts as a
 * factory, returning a fresh instance bound to a connection, executor, table and entity.
 */
package NordeLio;

import java.sql.Types;

class ReplicationStatusTable extends StatusTableBase
{
	/******************************************************************************************
	 * Column definitions of the status table entity.
	 *****************************************************************************************/
	protected static TableColumn[] columns = {
			new TableColumn("_id", Types.VARCHAR, 255),
			new TableColumn("ReplicateId", Types.VARCHAR, 255),
			new TableColumn("Source", Types.VARCHAR, 4000),
			new TableColumn("Destination", Types.VARCHAR, 4000),
			new TableColumn("Query", Types.VARCHAR, 4000),
			new TableColumn("LastModTime", Types.TIMESTAMP, 20),
			new TableColumn("LastRunTime", Types.TIMESTAMP, 20),
			new TableColumn("Status", Types.VARCHAR, 1),
			new TableColumn("Info", Types.VARCHAR, 4000),
			new TableColumn("AffectedRows", Types.INTEGER, 11),
			new TableColumn("Other", Types.VARCHAR, 4000)
	};

	/******************************************************************************************
	 * The connection reference.
	 *****************************************************************************************/
	private ConnectionSource connection;

	/******************************************************************************************
	 * The executor to be used for queries.
	 *****************************************************************************************/
	private SqlStatementExecutor executor;

	/******************************************************************************************
	 * The entity instance.
	 *****************************************************************************************/
	private EntityInfo entity;

	/******************************************************************************************
	 * The table to query for.
	 *****************************************************************************************/
	private TableReference table;

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#isActive()
	 *****************************************************************************************/
	@Override
	public boolean isActive()
	{
		// Active only when the factory's current status table is a ReplicationStatusTable,
		// whichever instance that is.
		return StatusTableFactory.getCurrent() instanceof ReplicationStatusTable;
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#matches(NordeLio.TableColumn[])
	 *****************************************************************************************/
	@Override
	public boolean matches(TableColumn[] otherColumns)
	{
		// Compares the given columns with this table's definitions using the base class helper.
		return sameColumns(columns, otherColumns);
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#create(NordeLio.ConnectionSource, NordeLio.SqlStatementExecutor, NordeLio.TableReference, NordeLio.EntityInfo)
	 *****************************************************************************************/
	@Override
	public StatusTableBase create(ConnectionSource pConnection, SqlStatementExecutor queryExecutor, TableReference table, EntityInfo pEntity)
	{
		// The receiver serves as a prototype and its own fields are not touched; the new instance
		// carries the dependencies that every query method uses.
		ReplicationStatusTable instance = new ReplicationStatusTable();
		instance.connection = pConnection;
		instance.executor = queryExecutor;
		instance.table = table;
		instance.entity = pEntity;

		return instance;
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#createTable()
	 *****************************************************************************************/
	@Override
	public void createTable()
		throws Exception
	{
		// Each column definition becomes a column node, in array order, for the CREATE TABLE
		// statement.
		NodeList columnElements = new NodeList<>();

		for (TableColumn column : columns)
		{
			columnElements.add(SchemaHelper.toColumnDefinition(column));
		}

		CreateTableStatement query = new CreateTableStatement();
		query.setColumns(columnElements);
		query.setTable(table);

		// The DDL text is generated for the Sqlite dialect and then parsed back into a query for
		// the executor.
		String queryStr = SqlGenerator.forDialect("Sqlite").generate(query);

		PreparedQuery preparedQuery = null;
		QueryResult results = null;

		try
		{
			preparedQuery = executor.prepare(new QueryRequest(Query.parse(queryStr), 1));
			results = executor.execute(preparedQuery, null, 0);
		}
		finally
		{
			// The results and the prepared query are closed in turn, each in its own try, so a
			// close failure neither hides an error from execute nor stops the other close.
			if (results != null)
			{
				try
				{
					results.close();
				}
				catch (Exception e)
				{
				}
			}

			if (preparedQuery != null)
			{
				try
				{
					preparedQuery.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#dropTable()
	 *****************************************************************************************/
	@Override
	public void dropTable()
		throws Exception
	{
		SchemaHelper.dropTable(executor, table, false);
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#find(NordeLio.PipelineContext, java.lang.String, java.lang.String)
	 *****************************************************************************************/
	@Override
	public StatusRecord find(PipelineContext ctx, String entityId, String value)
		throws Exception
	{
		// The key column named by the entity goes into the WHERE clause, with its value bound as
		// @p1; e.g. keyName ReplicateId gives SELECT <columns> FROM <table> WHERE ReplicateId =
		// @p1.
		String query = Strings.format("SELECT {0} FROM {1} WHERE {2} = @p1",
			new String[]{columnList(columns), table.toSql(), entity.keyName});
		// The replicate id is derived from the context's pipeline id plus the entity id and the
		// key value.
		String pipelineId = ReplicationKeys.getPipelineId(ctx);
		String replicateId = ReplicationKeys.buildReplicateId(pipelineId, entityId, value);

		ParameterList parameters = new ParameterList();

		// The bound value depends on the entity's key name, compared case-insensitively:
		// ReplicateId binds the pipeline id, and any other key binds the derived replicate id.
		if(Strings.equalsIgnoreCase(entity.keyName, "ReplicateId"))
		{
			parameters.add(new QueryParameter("@p1", Types.VARCHAR, pipelineId));
		}
		else
		{
			parameters.add(new QueryParameter("@p1", Types.VARCHAR, replicateId));
		}

		// No matching row yields null; a found row is wrapped with the same column array, so its
		// values line up with the positions getValue uses.
		Object[] row = fetchRow(executor, query, parameters);

		if (row != null)
		{
			StatusRecord record = new StatusRecord(columns, row);
			record.setTable(this);
			record.setContext(ctx);

			return record;
		}

		return null;
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#insert(NordeLio.StatusRecord)
	 *****************************************************************************************/
	@Override
	public void insert(StatusRecord record)
		throws Exception
	{
		NodeList columnElements = new NodeList<>();
		ParameterList parameters = new ParameterList();

		// Column i is set from the literal @p(i+1) and bound by a parameter named p(i+1) that
		// carries the column's type and the record's value, so the eleven columns use @p1 to @p11.
		for (int i = 0, l = columns.length; i < l; i++)
		{
			TableColumn column = columns[i];
			columnElements.add(new ColumnRef(column.getName(), new Literal("@p" + (i+1))));

			parameters.add(new QueryParameter("p" + (i+1),
				column.getDataType(),
				record.getValue(column.getName())));
		}

		// The insert text is produced with the standard flavor rather than the dialect used for
		// table creation.
		SqlGenerator generator = SqlGenerator.create();
		generator.setFlavor(SqlFlavor.STANDARD);

		InsertStatement insertQuery = new InsertStatement();
		insertQuery.setTable(table);
		insertQuery.setColumns(columnElements);

		PreparedQuery preparedQuery = null;
		QueryResult results = null;

		try
		{
			// The generated text is parsed into a query, prepared and executed with the bound
			// parameters; cleanup follows the same close-and-ignore pattern as createTable.
			QueryRequest request = new QueryRequest(Query.parse(generator.generate(insertQuery)), 1);

			preparedQuery = executor.prepare(request);
			results = executor.execute(preparedQuery, parameters, 0);
		}
		finally
		{
			if (results != null)
			{
				try
				{
					results.close();
				}
				catch (Exception e)
				{
				}
			}

			if (preparedQuery != null)
			{
				try
				{
					preparedQuery.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#update(NordeLio.StatusRecord)
	 *****************************************************************************************/
	@Override
	public void update(StatusRecord record)
		throws Exception
	{
		NodeList columnElements = new NodeList<>();
		ParameterList parameters = new ParameterList();

		// Every column, the key columns included, is rewritten from the record using @p1 to @p11,
		// as in insert.
		for (int i = 0, l = columns.length; i < l; i++)
		{
			TableColumn column = columns[i];
			columnElements.add(new ColumnRef(column.getName(), new Literal("@p" + (i+1))));

			parameters.add(new QueryParameter("p" + (i+1),
				column.getDataType(),
				record.getValue(column.getName())));
		}

		// The WHERE parameter takes the next free index, which is @p12 with eleven columns. Its
		// name is computed before the add, so the literal and the parameter agree.
		Comparison whereClause = null;
		TableColumn idColumn = columns[0];
		TableColumn replicateIdColumn = columns[1];

		// An entity keyed by ReplicateId matches rows on the second column; any other key name
		// matches on _id, the first column.
		if(Strings.equalsIgnoreCase(entity.keyName, "ReplicateId"))
		{
			whereClause = new Comparison(new ColumnRef(replicateIdColumn.getName()), CompareOperator.EQUAL,
				new Literal("@p" + (parameters.size() + 1)));

			parameters.add(new QueryParameter("p" + (parameters.size() + 1),
				replicateIdColumn.getDataType(),
				record.getValue(replicateIdColumn.getName())));
		}
		else
		{
			whereClause = new Comparison(new ColumnRef(idColumn.getName()), CompareOperator.EQUAL,
				new Literal("@p" + (parameters.size() + 1)));

			parameters.add(new QueryParameter("p" + (parameters.size() + 1),
				idColumn.getDataType(),
				record.getValue(idColumn.getName())));
		}

		SqlGenerator generator = SqlGenerator.create();
		generator.setFlavor(SqlFlavor.STANDARD);

		UpdateStatement updateQuery = new UpdateStatement();
		updateQuery.setTable(table);
		updateQuery.setColumns(columnElements);
		updateQuery.setWhere(whereClause);

		PreparedQuery preparedQuery = null;
		QueryResult results = null;

		try
		{
			QueryRequest request = new QueryRequest(Query.parse(generator.generate(updateQuery)), 1);

			preparedQuery = executor.prepare(request);
			results = executor.execute(preparedQuery, parameters, 0);
		}
		finally
		{
			if (results != null)
			{
				try
				{
					results.close();
				}
				catch (Exception e)
				{
				}
			}

			if (preparedQuery != null)
			{
				try
				{
					preparedQuery.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/******************************************************************************************
	 * (non-Javadoc)
	 * @see NordeLio.StatusTableBase#getValue(java.lang.String, NordeLio.StatusRecord)
	 *****************************************************************************************/
	@Override
	public Object getValue(String name, StatusRecord record)
		throws Exception
	{
		// Each field name maps to a fixed index into the record's values, which must follow the
		// order of the columns array; names match case-sensitively.
		if (name.equals("_id"))
		{
			return record.values[0];
		}

		if (name.equals("ReplicateId"))
		{
			return record.values[1];
		}

		if (name.equals("Source"))
		{
			return record.values[2];
		}

		if (name.equals("Destination"))
		{
			return record.values[3];
		}

		if (name.equals("Query"))
		{
			return record.values[4];
		}

		if (name.equals("LastModTime"))
		{
			return record.values[5];
		}

		if (name.equals("LastRunTime"))
		{
			return record.values[6];
		}

		if (name.equals("Status"))
		{
			return record.values[7];
		}

		if (name.equals("Info"))
		{
			return record.values[8];
		}

		if (name.equals("AffectedRows"))
		{
			return record.values[9];
		}

		if (name.equals("Other"))
		{
			return record.values[10];
		}

		// Any name not among the eleven columns raises an error rather than returning null.
		throw new Exception("Unknown status table field.");
	}
}
