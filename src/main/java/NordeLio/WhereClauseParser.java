/*
 * Turns a parsed query into simple maps for a resource request. buildFilter collects equality
 * conditions from the WHERE clause as lowercase column name to value and, for SELECT with
 * useFilter on, gathers the real names of the selected columns. buildValues collects INSERT and
 * UPDATE column values. The statement type, schema and query must be set first, and resourceType,
 * allowAllOperators and useFilter decide which conditions are accepted or rejected.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.Hashtable;

public class WhereClauseParser
{
	private boolean allowAllOperators = true;
	private StatementType statementType;
	private ColumnList schema;
	private Query query;
	/**
	 * Taken from the other:columncount attribute of the last accepted equality column, with -1 as
	 * the fallback.
	 */
	private int columnCount;
	/**
	 * Real column names gathered for SELECT, with no duplicates or empty names.
	 */
	private ArrayList<String> columnNames = new ArrayList<String>();
	private boolean useFilter = false;
	private String resourceType;

	public void setAllowAllOperators(boolean allowAllOperators)
	{
		this.allowAllOperators = allowAllOperators;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public void setStatementType(StatementType statementType)
	{
		this.statementType = statementType;
	}

	public void setSchema(ColumnList schema)
	{
		this.schema = schema;
	}

	public void setQuery(Query query)
	{
		this.query = query;
	}

	public Hashtable buildFilter()
		throws ContextException
	{
		Hashtable filter = new Hashtable();

		// Only SELECT, DELETE and UPDATE read the WHERE clause; other statement types yield an
		// empty filter.
		if (statementType == StatementType.SELECT ||
			statementType == StatementType.DELETE ||
			statementType == StatementType.UPDATE)
		{
			collectCondition(query.getWhere(), filter);
		}

		if (useFilter && statementType == StatementType.SELECT)
		{
			collectSelectColumns(query.getColumns());
		}

		return filter;
	}

	private void collectSelectColumns(NodeList<Expression> selectedItems)
		throws ContextException
	{
		for (Expression node : selectedItems)
		{
			// A * selection adds the real name of every schema column and stops, ignoring any
			// items after it.
			if (node instanceof AllColumns)
			{
				TableColumn[] columns = schema.getColumns();

				for (TableColumn column : columns)
				{
					addColumnName(column.getAttribute("other:realname"));
				}

				break;
			}

			// Named items are looked up in the schema for their other:realname property.
			String columnName = node.getName();
			addColumnName(schema.getColumnProperty(columnName, "other:realname"));
		}
	}

	private void addColumnName(String name)
	{
		if (!Strings.isEmpty(name) && !columnNames.contains(name))
		{
			columnNames.add(name);
		}
	}

	protected Hashtable buildValues()
		throws ContextException
	{
		Hashtable values = new Hashtable();

		//Insert/Update
		if (statementType == StatementType.INSERT || statementType == StatementType.UPDATE)
		{
			NodeList<Expression> list = query.getColumns();

			if (list != null)
			{
				for (Expression node : list)
				{
					String name = node.getName();

					//The Id field is skipped.
					if (!name.equalsIgnoreCase("Id"))
					{
						try
						{
							// Keys are upper-cased names and values are the text form of each
							// value expression; any failure here becomes a ContextException with
							// code 500.
							values.put(name.toUpperCase(), node.getValue().toText(""));
						}
						catch (Exception e)
						{
							throw new ContextException("500", Strings.errorMessage(e));
						}
					}
				}
			}
		}

		return values;
	}

	// collects equality conditions. AND clauses are followed only for some resource types.
	// other conditions are not supported.
	private void collectCondition(Expression condition, Hashtable filter)
		throws ContextException
	{
		if (condition != null)
		{
			if (condition instanceof LogicalExpression)
			{
				LogicalExpression logical = (LogicalExpression)condition;

				// AND branches are descended only for the two listed resource types; for any other
				// type, the sides are not collected.
				if (Strings.contains(new String[]{"sharepointsites", "workbooks"}, resourceType, true))
				{
					if (logical.getOperator() == LogicalOperator.And)
					{
						collectCondition(logical.getLeft(), filter);
						collectCondition(logical.getRight(), filter);
					}
				}

				// With allowAllOperators off, every logical expression raises an error, even after
				// its sides were collected.
				if (!allowAllOperators)
				{
					throw new ContextException("500",
						logical.getOperator().toString()
							+ " operator is not supported in the WHERE clause");
				}
			}
			else if (condition instanceof Comparison)
			{
				Comparison expr = (Comparison)condition;
				String operator = expr.getOperator();

				OperandInfo columnOperand = new DefaultOperandInfo();
				OperandInfo valueOperand = new DefaultOperandInfo();

				// Comparisons whose column and value can't be resolved against the schema are
				// skipped without error.
				if (!QueryAnalyzer.resolveOperands(expr, columnOperand, valueOperand, schema, expr.getRight(), null))
				{
					return;
				}

				TableColumn col = columnOperand.getColumn();

				// On worksheets, an = or IN condition on workbookid is recorded regardless of the
				// filterable attribute; e.g. IN with values a and b stores a,b.
				if ( query.getTableName().toLowerCase().equals("worksheets") )
				{
					String columnName = col.getName().toLowerCase();

					if ( columnName.equals("workbookid") )
					{
						if ( operator.equals( "=" ) )
						{
							filter.put( columnName, valueOperand.getValue() );
						}
						else if ( operator.toLowerCase().equals("in") )
						{
							ArrayList<String> items = valueOperand.getValues();
							StringBuilder sb = new StringBuilder();

							for ( String item : items )
							{
								sb.append( sb.length() == 0 ? item : "," + item );
							}

							filter.put( columnName, sb.toString() );
						}
					}
				}

				if (operator.equals("="))
				{
					// Only columns marked other:filterable, or the Id column, become filter
					// entries; equalities on other columns are dropped without error.
					if ((Strings.toBoolean(col.getAttribute("other:filterable"), false))
						|| (Strings.equalsIgnoreCase(col.getName(), "Id")))
					{
						filter.put(col.getName().toLowerCase(), valueOperand.getValue());
						columnCount = Strings.toInt(col.getAttribute("other:columncount"), -1);
					}
				}
				else
				{
					// Any non-equal operator is rejected outside SELECT, and inside SELECT only
					// when allowAllOperators is off.
					if (!statementType.equals(StatementType.SELECT))
					{
						throw ErrorFactory.create("500",
							"[{0}] statement supports only equal(=) operator.",
							QueryAnalyzer.getStatementName(statementType));
					}
					else if (!allowAllOperators)
					{
						throw ErrorFactory.create("500",
							"[{0}] statement supports only equal(=) operator.",
							QueryAnalyzer.getStatementName(statementType));
					}
				}
			}
		}
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public ArrayList<String> getColumnNames()
	{
		return columnNames;
	}

	public void setUseFilter(boolean useFilter)
	{
		this.useFilter = useFilter;
	}
}
