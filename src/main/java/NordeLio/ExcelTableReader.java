/*
 * Builds the column schema of a spreadsheet table and writes it as rows into connectionContext.
 * process first reads the table definition and the sheet's used range. It then requests cell data
 * through ExcelTableQuery when there is a header, or SheetRequest when there is not, and picks a
 * column builder by typeDetectionScheme: ColumnFormat types columns from number formats and value
 * types, RowScan infers types from scanned rows, and None makes every column text. The returned
 * rows form four equal blocks, one per repeat element, which indexRepeatElements locates.
 * addColumns then commits an Id key row followed by one row per column.
 */
package NordeLio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * ExcelTableReader provides the logic to read the schema of an excel
 * spreadsheet.
 */
public class ExcelTableReader extends SchemaBuilderBase implements RequestSource
{
	/**
	 * Shared by every uniqueName call here, starting with the Id column's, so names given earlier
	 * are available when later ones are chosen.
	 */
	private Hashtable usedNames = new Hashtable();
	/**
	 * Index in matrixRows of the row read as the header. skipHeaderRows sets it, the row-scan
	 * builders add the render-option block's start to it, and fixRowScanTypes starts scanning from
	 * it.
	 */
	private int repeatRowIndex = 0;
	/**
	 * Both start at -1, meaning unread; initDimensions fills them once from the first returned
	 * row, and addIdColumn reports them.
	 */
	private int columnCount = -1;
	private int rowCount = -1;
	/**
	 * Start column of the used range, set by readUsedRange. addColumnsFromRows types positions
	 * below headerOffset - 1 as text with format @.
	 */
	private int headerOffset = 0;
	/**
	 * Schema name of the defined table, copied into every committed row.
	 */
	private String baseSchemaName;

	/**
	 * Default constructor.
	 */
	public ExcelTableReader()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(RequestContext requestContext) throws ContextException
	{
		initialize(requestContext);
		loadTableName();

		// headerIndex counts the rows that skipHeaderRows passes over. addColumnsFromRows adds it
		// to each block start, so types, formulas and formats are read at the same row offset as
		// the header.
		headerIndex = 0;
		Vector columns = new Vector();
		// tableName is set by loadTableName just above, so these calls must stay in this order.
		ExcelTableInfo tableInfo = TableLoader.loadTableInfo(requestContext, tableName, true);
		applyDefinedTable(tableInfo);
		baseSchemaName = tableInfo.getSchema();

		// Sheet and workbook ids come from the table's other: properties; without a workbook id no
		// URL can be built, hence the error below.
		String sheetId = tableInfo.get("other:sheetid");
		String workbookId = tableInfo.get("other:workbookid");
		if (Strings.isEmpty(workbookId))
			throw ErrorFactory.create("500", "A worksheet could not be found that matches the definition of the define table [{0}]", tableName);

		// Worksheets collection URL; the sheet id plus a range or usedRange path are appended to
		// it later, so it must end with a slash.
		String url = driveUrl(tableInfo.get("other:driveid")) + "/items/" + workbookId + "/workbook/worksheets/";
		Boolean useSimpleNames = Strings.toBoolean(connection.getProperty("UseSimpleNames"), false);
		String culture = requestParams.get("culture");
		// Header defaults to true when absent; readUsedRange reads hasHeader, so it must be set
		// before that call.
		hasHeader = Strings.toBoolean(requestParams.get("Header"), true);
		int firstRowCount = 0;
		int rowScanDepth = 0;
		// ColumnFormat and None ask for text, numberFormat, valueTypes and formulas in slots 0 to
		// 3. With a header 100 rows are fetched, without one a single row.
		if (Strings.equalsIgnoreCase("ColumnFormat", typeDetectionScheme) || Strings.equalsIgnoreCase("None", typeDetectionScheme))
		{
			requestParams.setAt("repeatelementxpath", "/json/text[i]", 0);
			requestParams.setAt("repeatelementxpath", "/json/numberFormat[i]", 1);
			requestParams.setAt("repeatelementxpath", "/json/valueTypes[i]", 2);
			requestParams.setAt("repeatelementxpath", "/json/formulas[i]", 3);
			if (hasHeader)
				firstRowCount = 100;
			else
				firstRowCount = 1;
		}
		else if (Strings.equalsIgnoreCase("RowScan", typeDetectionScheme))
		{
			// RowScanDepth defaults to 0. This scheme asks for raw values first instead of text,
			// then numberFormat, text and formulas.
			rowScanDepth = Strings.toInt(requestParams.get("RowScanDepth"), 0);
			requestParams.setAt("repeatelementxpath", "/json/values[i]", 0);
			requestParams.setAt("repeatelementxpath", "/json/numberFormat[i]", 1);
			requestParams.setAt("repeatelementxpath", "/json/text[i]", 2);
			requestParams.setAt("repeatelementxpath", "/json/formulas[i]", 3);
			// A depth of 0 reads the first row only, and later row-scan typing is skipped.
			if (rowScanDepth > 0)
				firstRowCount = rowScanDepth;
			else
				firstRowCount = 1;
		}

		// Always add column, row, and index counts.
		requestParams.set("elementpath#", "json/columnCount");
		// The three rss: names set here are the ones initDimensions reads from the first returned
		// row.
		requestParams.set("elementname#", "rss:colcount");
		requestParams.set("elementpath#", "json/rowCount");
		requestParams.set("elementname#", "rss:rowcount");
		requestParams.set("elementpath#", "json/rowIndex");
		requestParams.set("elementname#", "rss:rowindex");

		requestParams.set("useIndexParentNodes", "true");
		requestParams.set("requesttype", "GET");
		requestParams.set("pushprefix", "excel");
		requestParams.set("pushRepeatElementName", "true");
		setExternalToken(requestParams, tableInfo);
		// Also sets endRow, lastColumnName, headerOffset and startRow, which the range building and
		// addIdColumn below read.
		String lastColumn = readUsedRange(url, sheetId);
		RequestSource request;
		if (hasHeader)
		{
			String rangeParameter = "";
			// Row scan with a depth limits the header request to that many rows, e.g. lastColumn F
			// and depth 50 give Range(address='A1:F50'). With a defined range, its end row becomes
			// start row plus depth, which changes definedRange itself.
			if (rowScanDepth > 0 && Strings.equalsIgnoreCase("RowScan", typeDetectionScheme))
			{
				if (definedRange == null)
					rangeParameter = rangeParameter + "Range(address='A1:" + lastColumn + rowScanDepth + "')";
				else
				{
					definedRange.setEndRow(definedRange.getStartRow() + rowScanDepth);
					rangeParameter = rangeParameter + definedRange.getRangeSegment();
				}
			}
			else if (isDefinedTable && definedRange != null)
			{
				// A defined table that is not row-scanned requests exactly its own range.
				rangeParameter = rangeParameter + definedRange.getRangeSegment();
			}
			else
			{
				// Otherwise rows 1 to firstRowCount are fetched from column A, e.g. A1:F100 for
				// ColumnFormat with a header.
				rangeParameter = rangeParameter + "Range(address='A1:" + lastColumn + firstRowCount + "')";
			}

			url = url + sheetId + "/" + rangeParameter;
			requestParams.set("url", url);
			request = new ExcelTableQuery();
		}
		else
		{
			// Without a header the rows come through SheetRequest; with no defined range, only
			// maxrow limits them, to firstRowCount rows.
			if (definedRange == null)
			{
				requestParams.set("maxrow", Strings.valueOf((firstRowCount)));
			}
			else if (isDefinedTable)
			{
				// The address is built with startRow and column 1 as its start. The saved start
				// row and column are then put back, so definedRange keeps its own corners.
				int savedStartRow = definedRange.getStartRow();
				int savedStartColumn = definedRange.getStartColumn();
				definedRange.setStartRow(startRow);
				definedRange.setStartColumn(1);
				requestParams.set("range", definedRange.getAddress());
				definedRange.setStartRow(savedStartRow);
				definedRange.setStartColumn(savedStartColumn);
			}
			else if ((rowScanDepth > 0 && Strings.equalsIgnoreCase("RowScan", typeDetectionScheme)) || Strings.equalsIgnoreCase("ColumnFormat", typeDetectionScheme))
			{
				// Reached only when definedRange is set and is not a defined table.
				requestParams.set("range", definedRange.getAddress());
			}

			requestParams.set("url", url);

			// Row scan gets no start row number; every other scheme starts at the row
			// readUsedRange computed.
			if (!Strings.equalsIgnoreCase("RowScan", typeDetectionScheme))
				requestParams.set("other:startrownumber", startRow + "");

			requestParams.set("lastColumn", lastColumn);
			requestParams.set("isListColumns", "true");
			requestParams.set("sheetname", sheetId);
			request = new SheetRequest();
		}

		// Holds the repeat-element blocks stacked in one array; how columns are built from them
		// depends on the detection scheme.
		ExcelRowData[] matrixRows = connectionContext.execute(request, requestParams);
		if (Strings.equalsIgnoreCase("ColumnFormat", typeDetectionScheme))
			addColumnsFromRows(matrixRows, columns);
		else if (Strings.equalsIgnoreCase("RowScan", typeDetectionScheme))
		{
			Hashtable lookup = indexRepeatElements(matrixRows);
			// Distance from the render-option block to the formulas block. With 40 rows the blocks
			// start at 0, 10, 20 and 30. If the render option maps to values at 0 and formulas
			// start at 30, this gives 30, so fixRowScanTypes reads the formula for row i at row i
			// + 30.
			int formulaRowIndexBase = ((Integer) lookup.get("formulas")).intValue() - ((Integer) lookup.get(mapRenderOption(renderOption))).intValue();
			if (hasHeader)
				addRowScanColumns(matrixRows, columns, lookup);
			else
				addRowScanAllColumns(matrixRows, columns, lookup);
			fixRowScanTypes(culture, typeDetectionScheme, rowScanDepth, matrixRows, columns, formulaRowIndexBase);
		}
		else if (Strings.equalsIgnoreCase("None", typeDetectionScheme))
			addSimpleColumns(matrixRows, columns);
		addColumns(useSimpleNames, columns);
	}

	/* Reads the used range of the sheet and returns its last column. */
	private String readUsedRange(String url, String sheetId) throws ContextException
	{
		// The usedRange url and the xpath below are set on this new item, not on requestParams.
		ExcelRowData requestValues = connectionContext.createItem();
		Strings.copyItems(requestParams, requestValues, false);
		requestValues.set("url", url + sheetId + "/usedRange/address");
		requestValues.setAt("repeatelementxpath", "/json", 0);
		ExcelRowData[] matrixRows  = connectionContext.execute(new ExcelTableQuery(), requestValues);
		// The address comes back as sheet!range, e.g. Sheet1!B2:F20, and only the part after the !
		// is parsed.
		String[] sheetRangeDiv = Strings.split(matrixRows[0].get("excel:value"), "!");
		String usedRangeAddress = sheetRangeDiv[1];

		CellAddress range = new CellAddress(usedRangeAddress);
		// A range with no end row or end column falls back to 100 rows and last column C.
		if (range.getEndRow() > 0)
			endRow = range.getEndRow();
		else
			endRow = 100;

		if (range.getEndColumn() > 0)
			lastColumnName = range.getEndColumnName();
		else
			lastColumnName = "C";

		headerOffset = range.getStartColumn();
		// For B2:F20, endRow is 20 and lastColumnName is F. startRow is the range's start row plus
		// one with a header, skipping the header row, and the start row itself without one.
		if (hasHeader)
			startRow = range.getStartRow() + 1;
		else
			startRow = range.getStartRow();

		return lastColumnName;
	}

	/**
	 * Every column gets type string and format text. With a header, names come from the header
	 * row's cells, a blank cell taking its column letter. Without one, names are the first row's
	 * excel: field names, uppercased with the six-character prefix cut off, so excel:b becomes B;
	 * the _ field is dropped.
	 */
	private void addSimpleColumns(ExcelRowData[] matrixRows, Vector columns) throws ContextException
	{
		initDimensions(matrixRows);
		if (hasHeader)
		{
			Hashtable lookup = indexRepeatElements(matrixRows);
			skipHeaderRows(matrixRows, lookup);

			// Local count of header cells; it hides the columnCount field, which keeps the
			// sheet-wide count from initDimensions.
			int columnCount = matrixRows[repeatRowIndex].count("excel:_");
			for (int col = 0; col < columnCount; col++)
			{
				String columnName = matrixRows[repeatRowIndex].getAt("excel:_", col);
				if (Strings.isEmpty(columnName))
					columnName = columnLetter(col);

				columns.add(new WorkbookRef(columnName, "string", "text"));
			}
		}
		else
		{
			// Sort the column names.
			String[] columnNames = matrixRows[0].getNames("excel:*");
			// Sorted with ColumnNameComparator, so columns follow its order rather than the row's
			// field order.
			Strings.sort(columnNames, new ColumnNameComparator());

			for (String colName : columnNames)
			{
				colName = colName.toUpperCase().substring(6);
				if (!"_".equals(colName))
					columns.add(new WorkbookRef(colName, "string", "text"));
			}
		}
	}

	/**
	 * ColumnFormat typing. With a header, each header cell's type, formula and number format are
	 * read from the valueTypes, formulas and numberFormat blocks at the same column, offset by
	 * headerIndex. Without one, names are the numberFormat row's fields, and the three values are
	 * looked up by an excel: key built from each column's position.
	 */
	private void addColumnsFromRows(ExcelRowData[] matrixRows, Vector v) throws ContextException
	{
		initDimensions(matrixRows);
		String[] typeArray;
		String[] formatArray;
		String[] columnArray;
		String[] valueArray;

		if (hasHeader)
		{
			Hashtable<String, Integer> lookup = indexRepeatElements(matrixRows);
			skipHeaderRows(matrixRows, lookup);
			int columnCount = matrixRows[repeatRowIndex].count("excel:_");

			typeArray   = new String[columnCount];
			formatArray = new String[columnCount];
			valueArray  = new String[columnCount];
			columnArray = new String[columnCount];
			for (int i = 0; i < columnCount; ++i)
			{
				String columnName = matrixRows[repeatRowIndex].getAt("excel:_", i);
				if (Strings.isEmpty(columnName))
				{
					// Defined tables shift the fallback letter by headerOffset.
					if (isDefinedTable)
						columnName = columnLetter(i + headerOffset);
					else
						columnName = columnLetter(i);
				}

				columnArray[i] = columnName;
				typeArray[i] = matrixRows[lookup.get("valueTypes").intValue() + headerIndex].getAt("excel:_", i);
				valueArray[i] = matrixRows[lookup.get("formulas").intValue() + headerIndex].getAt("excel:_", i);
				formatArray[i] = matrixRows[lookup.get("numberFormat").intValue() + headerIndex].getAt("excel:_", i);
			}

			// Create column objects
			for (int c = 0; c < columnArray.length; ++c)
			{
				String valueFormat = formatArray[c];
				String valueType = typeArray[c];
				String columnName = columnArray[c];

				// Positions before the used range's start column are typed as text with format @.
				if (c < headerOffset - 1)
				{
					v.add(new WorkbookRef(columnName, DataTypeMapper.getFormatType("@"), "@"));
				}
				else
				{
					String type;
					// A formula counts as text only when allowFormula is set. General format falls
					// back to the value type, e.g. General with Double gives decimal; any other
					// format is mapped by DataTypeMapper.
					if (valueArray[c].startsWith("=") && allowFormula)
						type = DataTypeMapper.getFormatType("@");
					else if (Strings.equalsIgnoreCase(valueFormat, "General"))
					{
						if (Strings.equalsIgnoreCase(valueType, "Double"))
							type = "decimal";
						else if (Strings.equalsIgnoreCase(valueType, "Boolean"))
							type = "boolean";
						else
							type = "string";
					}
					else
						type = DataTypeMapper.getFormatType(valueFormat);

					v.add(new WorkbookRef(columnName, type, valueFormat));
				}
			}
		}
		else
		{
			// The first rows of the numberFormat, formulas and valueTypes blocks.
			Hashtable<String, Integer> lookup = indexRepeatElements(matrixRows);
			int formatRowIndex = lookup.get("numberFormat");
			int formulaRowIndex = lookup.get("formulas");
			int typeRowIndex = lookup.get("valueTypes");

			// Column names come from the numberFormat row, sorted.
			String[] currentFormats = matrixRows[formatRowIndex].getNames("excel:*");
			Strings.sort(currentFormats, new ColumnNameComparator());
			for (int i = 0; i < currentFormats.length; ++i)
			{
				// Strips the excel: prefix, e.g. excel:c becomes C; the _ field is skipped.
				String columnName = currentFormats[i].toUpperCase().substring(6);
				if (!"_".equals(columnName))
				{
					if (i < headerOffset - 1)
					{
						v.add(new WorkbookRef(columnName, DataTypeMapper.getFormatType("@"), "@"));
					}
					else
					{
						String formatKey = "excel:" + CellAddress.columnName(i).toLowerCase();
						String type;
						// A formula with allowFormula gives string, and a String value type gives
						// the text type; anything else is typed from the number format.
						if (Strings.startsWith(matrixRows[formulaRowIndex].get(formatKey), "=", true) && allowFormula)
							type = "string";
						else if (Strings.equalsIgnoreCase(matrixRows[typeRowIndex].get(formatKey), "String"))
							type = DataTypeMapper.getFormatType("@"); // Stringified
						else
							type = DataTypeMapper.getFormatType(matrixRows[formatRowIndex].get(formatKey));

						v.add(new WorkbookRef(columnName, type, matrixRows[formatRowIndex].get(formatKey)));
					}
				}
			}
		}
	}

	/* Maps each repeat element name to the first row of its block. */
	private Hashtable<String, Integer> indexRepeatElements(ExcelRowData[] matrixRows) throws ContextException
	{
		int textRow = 0;
		// The returned rows are four equal blocks; with 40 rows they start at 0, 10, 20 and 30.
		// Each block's first row carries its repeat element name, which becomes the key, so
		// callers find blocks by name whatever order they were requested in.
		int numberFormatRow = matrixRows.length / 4;
		int formatsRow = (matrixRows.length / 4) * 2;
		int valuesRow = (matrixRows.length / 4) * 3;

		String items0 = matrixRows[textRow].get("json:repeatElementName");
		String items1 = matrixRows[numberFormatRow].get("json:repeatElementName");
		String items2 = matrixRows[formatsRow].get("json:repeatElementName");
		String items3 = matrixRows[valuesRow].get("json:repeatElementName");

		Hashtable<String, Integer> lookup = new Hashtable<String, Integer>();
		lookup.put(items0, textRow);
		lookup.put(items1, numberFormatRow);
		lookup.put(items2, formatsRow);
		lookup.put(items3, valuesRow);
		return lookup;
	}

	/**
	 * Row-scan columns with a header. The header is the first non-empty row of the render-option
	 * block, stopping at the last row of the array. Each header cell gives a cleaned name, or its
	 * column letter if blank. A later row in the same block with more cells adds columns named by
	 * letter, e.g. a 3-cell header and a 5-cell row add columnLetter(3) and columnLetter(4).
	 */
	private void addRowScanColumns(ExcelRowData[] matrixRows, Vector v, Hashtable<String, Integer> lookup) throws ContextException
	{
		initDimensions(matrixRows);
		repeatRowIndex += lookup.get(mapRenderOption(renderOption)).intValue();
		while (repeatRowIndex < matrixRows.length - 1 && isRowEmpty(matrixRows[repeatRowIndex]))
			repeatRowIndex++;
		int columnCount = matrixRows[repeatRowIndex].count("excel:_");
		int returnedFieldCount = columnCount;

		// Add the header row's columns in index order.
		for (int col = 0; col < columnCount; col++)
		{
			String columnHeader = matrixRows[repeatRowIndex].getAt("excel:_", col).trim();
			if (Strings.isEmpty(columnHeader))
				columnHeader = columnLetter(col);

			addColumn(v, Strings.cleanName(columnHeader));
		}

		// Find the widest row.
		for (int j = repeatRowIndex; j < lookup.get(mapRenderOption(renderOption)).intValue() + matrixRows.length / 4; j++)
		{
			if (matrixRows[j].count("excel:_") > returnedFieldCount)
				returnedFieldCount = matrixRows[j].count("excel:_");
		}

		// Add columns for cells beyond the header row.
		for (int j = columnCount; j < returnedFieldCount; j++)
			addColumn(v, columnLetter(j));
	}

	/**
	 * Row-scan columns without a header: the field names of each row in the first quarter of the
	 * array, sorted and with the excel: prefix cut. addColumn drops repeats because there is no
	 * header.
	 */
	private void addRowScanAllColumns(ExcelRowData[] matrixRows, Vector v, Hashtable<String, Integer> lookup) throws ContextException
	{
		initDimensions(matrixRows);
		repeatRowIndex += lookup.get(mapRenderOption(renderOption)).intValue();

		// Add the columns of every row.
		for (int j = 0; j < matrixRows.length / 4; j++)
		{
			// Sort the column names.
			String[] returnedFields = matrixRows[j].getNames("excel:*");
			Strings.sort(returnedFields, new ColumnNameComparator());
			for (String fieldname : returnedFields)
				addColumn(v, fieldname.toUpperCase().substring(6));
		}
	}

	/**
	 * Starts at the text block's first row and moves past empty rows while the next row is still
	 * text, counting each one in headerIndex. If another text row follows, headerIndex grows
	 * again. repeatRowIndex stays where the first pass left it, because the second result is not
	 * stored.
	 */
	private void skipHeaderRows(ExcelRowData[] matrixRows, Hashtable<String, Integer> lookup) throws ContextException
	{
		int matrixLength = matrixRows.length;
		repeatRowIndex = lookup.get("text").intValue();
		repeatRowIndex = advancePastRepeats(matrixRows, repeatRowIndex, matrixLength);

		// Skip one more text row if one follows.
		if (hasHeader && hasNextTextRow(matrixRows, repeatRowIndex, matrixLength))
		{
			headerIndex++;
			advancePastRepeats(matrixRows, repeatRowIndex + 1, matrixLength);
		}
	}

	/**
	 * Stops at the first non-empty row, or at the last row of the text block, so an index that
	 * starts inside that block never leaves it.
	 */
	private int advancePastRepeats(ExcelRowData[] matrixRows, int repeatIx, int len) throws ContextException
	{
		while (isRowEmpty(matrixRows[repeatIx]) && hasNextTextRow(matrixRows, repeatIx, len))
		{
			repeatIx++;
			headerIndex++;
		}

		return repeatIx;
	}

	private boolean hasNextTextRow(ExcelRowData[] matrixRows, int repeatIx, int len) throws ContextException
	{
		// False at the end of the array; the block name is compared without regard to case.
		int nextRepeat = repeatIx + 1;
		return nextRepeat < len && Strings.equalsIgnoreCase(matrixRows[nextRepeat].get("json:repeatelementname"), "text");
	}

	private void initDimensions(ExcelRowData[] matrixRows) throws ContextException
	{
		if (columnCount < 0)
			columnCount = Strings.parseInt((matrixRows[0].get("rss:colcount")));
		// rowCount adds rss:rowindex to rss:rowcount, e.g. 20 rows from index 1 give 21.
		if (rowCount < 0)
			rowCount = Strings.parseInt((matrixRows[0].get("rss:rowcount"))) + Strings.parseInt(matrixRows[0].get("rss:rowindex"));

		// Verify there are columns on this sheet.
		if (matrixRows.length == 1 && columnCount == 1 && rowCount == 1)
		{
			// A single returned row on a 1 by 1 sheet whose cell A is empty means the sheet has no
			// columns.
			if (Strings.isEmpty(matrixRows[0].get("excel:a")))
				throw ErrorFactory.create("500", "No columns exist on this worksheet.");
		}
	}

	private void addColumn(Vector v, String columnName)
	{
		// With a header every column is kept, even a repeated name; without one, a column already
		// in v by ColumnModel equality is skipped.
		ColumnModel col = new ColumnModel(columnName);
		if (!v.contains(col) || hasHeader)
			v.add(col);
	}

	private String columnLetter(int col)
	{
		// Turns a zero-based position into a column name through CellAddress.columnName(col + 1).
		// A defined range that is not a defined table shifts it by its start column minus one, so
		// with start column 3, position 0 gives columnName(3).
		int columnOffset = 0;
		if (definedRange != null && !isDefinedTable)
			columnOffset = definedRange.getStartColumn() - 1;
		return CellAddress.columnName(col + columnOffset + 1);
	}

	private void fixRowScanTypes(String culture, String typeDetectionScheme,
		int rowScanDepth, ExcelRowData[] matrixRows, Vector columns, int formulaRowIndexBase) throws ContextException
	{
		// When user is performing a row scan, we need to retrieve the column types again for
		// each column based on the row data obtained from row scan. However, when user is not
		// performing a row scan, we don't need to retrieve column types again because we already
		// have them.
		if (rowScanDepth > 0 && typeDetectionScheme.equalsIgnoreCase("RowScan"))
		{
			// With a header the header row itself is skipped. The scan covers a quarter of the
			// rows, capped at the array length.
			int firstRow = (hasHeader ? repeatRowIndex + 1 : repeatRowIndex);
			int lastRow = firstRow + matrixRows.length / 4 - 1;
			if (lastRow > matrixRows.length)
				lastRow = matrixRows.length;
			for (int j = 0; j < columns.size(); j++)
			{
				ColumnModel col = (ColumnModel)columns.get(j);
				// Columns already typed String are left alone; the others are retyped from each
				// scanned row's cell.
				if (!Strings.equalsIgnoreCase(col.getDataType(), "String"))
				{
					for (int i = firstRow; i < lastRow; i++)
					{
						// The formula check needs formulaRowIndexBase above zero, that is, the
						// formulas block placed after the render-option block. With a header the
						// cell is read by column position j; without one it is read by the
						// column's excel: name.
						if (allowFormula && formulaRowIndexBase > 0 && Strings.startsWith(matrixRows[i + formulaRowIndexBase].getAt(hasHeader ? "excel:_" : "excel:" + col.getName().toLowerCase(), (hasHeader ? j : 0)), "=", true))
							col.setDataType("string");
						else
						{
							if (hasHeader)
								col.inferType(matrixRows[i].getAt("excel:_", j), culture);
							else
								col.inferTypeInvariant(matrixRows[i].getAt("excel:" + col.getName().toLowerCase(), 0));
						}
					}
				}
			}
		}
	}

	private void addIdColumn() throws ContextException
	{
		// Always the first committed row: a read-only int key that carries sheet metadata in
		// other: fields.
		String colName = uniqueName("Id", usedNames, false);
		connectionContext.set("ColumnName", colName);
		connectionContext.set("TableName", requestParams.get("TableName"));
		connectionContext.set("BaseSchemaName", baseSchemaName);
		connectionContext.set("IsKey", "true");
		connectionContext.set("DataTypeName", "int");
		connectionContext.set("SystemDataType", "int");
		connectionContext.set("IsReadOnly", "true");
		connectionContext.set("Description", "The primary key of the table.");

		// Defined tables report their range's start row as the header index; others report the
		// startRow from readUsedRange.
		if (isDefinedTable && definedRange != null)
			connectionContext.set("other:headerindex", definedRange.getStartRow() + "");
		else
			connectionContext.set("other:headerindex", startRow + "");

		connectionContext.set("other:columncount", columnCount + "");
		connectionContext.set("other:rowcount", rowCount + "");
		connectionContext.set("other:maxrow", endRow + "");
		connectionContext.set("other:lastColumn", lastColumnName);
		connectionContext.commitRow();
	}

	private void addColumns(Boolean useSimpleNames, Vector columns) throws ContextException
	{
		addIdColumn();
		// i stays the column's position in columns even when earlier ones are skipped, and
		// addColumnIndex turns it into other:ColumnIndex. For example, a defined table without a
		// header whose range starts at column 3 skips i = 0 and 1.
		for (int i = 0; i < columns.size(); i++)
		{
			// When users are using user defined table, skipping the columns
			// that are not included in the table range as data type detection
			// is restricted to only defined range.
			if (!isDefinedTable || hasHeader || definedRange == null || (i + 1) >= definedRange.getStartColumn())
			{
				String colFormat = "";
				Object columnObject = columns.get(i);
				String colName;
				String colType;
				// ColumnModel comes from the row-scan builders and has no format; WorkbookRef
				// comes from the other builders and also supplies its format.
				if (columnObject instanceof ColumnModel)
				{
					colName = uniqueName(((ColumnModel) columnObject).getName(), usedNames, useSimpleNames);
					colType = ((ColumnModel) columnObject).getDataType();

				}
				else
				{
					colName = uniqueName(((WorkbookRef) columnObject).getName(), usedNames, useSimpleNames);
					colType = ((WorkbookRef) columnObject).getDataType();
					colFormat = ((WorkbookRef) columnObject).getFormat();
				}

				// Skip the placeholder column named _.
				if (!Strings.equalsIgnoreCase(colName, "_"))
				{
					connectionContext.set("ColumnName", colName);
					connectionContext.set("TableName", requestParams.get("TableName"));
					connectionContext.set("BaseSchemaName", baseSchemaName);
					connectionContext.set("IsKey", "false");
					// Report columns as strings if IncludeValues flag
					// is set to FormattedValue and DetectionScheme is not row scan.
					if ((Strings.equalsIgnoreCase(renderOption, "FormattedValue") && !Strings.equalsIgnoreCase(typeDetectionScheme, "RowScan")) || Strings.equalsIgnoreCase(typeDetectionScheme, "None"))
						connectionContext.set("DataTypeName", "string");
					else if (colType.equalsIgnoreCase("unknown"))
						connectionContext.set("DataTypeName", "string");
					else if (colType.equalsIgnoreCase("currency"))
						connectionContext.set("DataTypeName", "decimal");
					else
						connectionContext.set("DataTypeName", colType);
					// Keeps the detected type even when DataTypeName was overridden to string or
					// decimal.
					connectionContext.set("other:calculateddatatype", colType);
					// sys_tablecolumns shows the type as SystemDataType
					connectionContext.set("SystemDataType", connectionContext.currentRow().get("DataTypeName"));

					addColumnIndex(i);
					setColumnFormat(typeDetectionScheme, colFormat);
					connectionContext.set("IsReadOnly", "false");
					connectionContext.set("Description", "This field is dynamic and maps to the corresponding spreadsheet column.");
					connectionContext.commitRow();
				}
			}
		}
	}

	/**
	 * With a defined range and no header, the index is made relative to the range, e.g. position 2
	 * with start column 3 gives 0. Row scan without a header subtracts one. All other cases write
	 * the position as is.
	 */
	private void addColumnIndex(int columnIndex) throws ContextException
	{
		if (isDefinedTable)
		{
			if (hasHeader)
				connectionContext.set("other:ColumnIndex", columnIndex + "");
			else if (definedRange == null)
				connectionContext.set("other:ColumnIndex", columnIndex + "");
			else
				connectionContext.set("other:ColumnIndex", columnIndex - definedRange.getStartColumn() + 1 + "");
		}
		else if (Strings.equalsIgnoreCase("RowScan", typeDetectionScheme))
		{
			if (!hasHeader)
				connectionContext.set("other:ColumnIndex", columnIndex -1 + "");
			else
				connectionContext.set("other:ColumnIndex", columnIndex + "");
		}
		else
			connectionContext.set("other:ColumnIndex", columnIndex + "");
	}

	/**
	 * Only ColumnFormat keeps the detected number format; every other scheme records @.
	 */
	private void setColumnFormat(String typeDetectionScheme, String colFormat) throws ContextException
	{
		if (Strings.equalsIgnoreCase("ColumnFormat", typeDetectionScheme))
			connectionContext.set("other:columnformat", colFormat);
		else
			connectionContext.set("other:columnformat", "@");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() 
	{
		return "";
	}
}
