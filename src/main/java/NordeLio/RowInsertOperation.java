package NordeLio;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class RowInsertOperation extends SchemaBuilderBase implements DataOperation, RequestSource {

    private boolean useBatch = false;
    private Vector<ExcelRowData> rowResults = new Vector<>();
    private int nextRowId = -1;

    @Override
    public void execute(RequestContext requestContext) throws ContextException {
        initialize(requestContext);

        // An INSERT with an explicit range is refused before any request parameters are set.
        if (this.definedRange != null) {
            throw ErrorFactory.create("500", "[{0}] statement with range is not supported", "INSERT");
        }
        requestParams.set("repeatelementxpath", "/json/values[i]");
        requestParams.set("pushprefix", "excel");
        requestParams.set("requesttype", "PATCH");
        requestParams.set("elementpath#", "json/rowIndex");
        requestParams.set("elementname#", "rss:rowIndex");

        prepareRequest(requestParams, tableInfo);

        if (query.getInsert() != null && query.getInsert().getSource() != null) {
            useBatch = true;
            try {
                this.executeBatch();
            } catch (Exception e) {
                throw new ContextException("500", Strings.format("Batch {0} failed.","Insert") + " " + Strings.errorMessage(e));
            }
            return;
        }

        if (!RequestRunner.isRunner(requestContext.getHandler())) {
            requestContext.setHandler(new RequestRunner(this));
            return;
        }

        String urlstr = driveUrl((String) null) + "/items/" + workbookId + "/workbook/worksheets/";
        // New rows start just below the current last row. For example, with 10 rows present,
        // writing begins at row 11.
        int startRow = fetchRowCount(connectionContext, requestParams, urlstr, sheetId) + 1;
        validateId(startRow);
        String postData = buildRowsJson(startRow);
        String u1 = driveUrl((String)null) + "/items/" + workbookId + "/workbook/worksheets/" + sheetId + "/" + this.address;
        requestParams.set("url", u1);
        requestParams.set("postdata", postData);
        connectionContext.execute(new ExcelTableQuery(), requestParams, this);
    }

    /**
     * Reads all rows from the temp source table and writes them as one range starting after the
     * last row. It then rebuilds LastResultInfo with an id, Success and ErrorMessage for each row
     * and drops the temp table.
     */
    private void executeBatch() throws Exception {
        String tempTable = this.query.getInsert().getSource().getTempTableName();
        DataEngine dataEngine = this.connection.getDataEngine();
        DataTable sourceTable = dataEngine.getTable(new TableName(tempTable));

        StringBuilder payload = new StringBuilder();
        // When the source is empty, the payload is sent empty and the address is left as it was.
        if (sourceTable != null && sourceTable.getRowCount() > 0) {
            SortedMap<Integer, SchemaBuilderBase.RowData> rowMap = new TreeMap<>();
            RowEvaluator evaluator = new RowEvaluator(sourceTable, this.query.getInsert().getSource().getColumns(), this.query.getInsert().getColumns(), this.query.getInsert().getParameters(), this.connection);
            int i = 0;

            while(sourceTable.next()) {
                SchemaBuilderBase.RowData row = this.buildRowFromValues(evaluator, sourceTable, -1);
                rowMap.put(i, row);
                ++i;
            }

            String sheetsUrl = this.driveUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/";
            int startRow = this.fetchRowCount(this.connectionContext, this.requestParams, sheetsUrl, this.sheetId) + 1;
            SchemaBuilderBase.RangeAddress rangeAddress = new SchemaBuilderBase.RangeAddress(rowMap);
            // The range covers rowCount rows from startRow, so the end offset is rowCount - 1.
            this.address = rangeAddress.toAddress(startRow, sourceTable.getRowCount() - 1);
            String allData = this.buildRangeJson(rangeAddress);
            payload.append("{");
            payload.append(Strings.quoteJson("values", true)).append(":");
            payload.append(allData);
            payload.append("}");
        }

        String u1 = this.driveUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/range(address='" + this.address + "')";
        this.requestParams.set("url", u1);
        this.requestParams.set("postdata", payload.toString());
        this.connectionContext.execute(new ExcelTableQuery(), this.requestParams, this);
        ColumnInfo[] columns = new ColumnInfo[1];
        String[] idColumnNames = new String[]{"id"};
        ColumnInfo idColumn = new ColumnInfo("id", 4, 7);
        columns[0] = idColumn;

        try {
            // The result table is recreated on every batch, so it only ever holds the last batch's
            // results.
            dataEngine.dropTable("LastResultInfo");
            dataEngine.createResultTable(columns);
        } catch (Exception e) {
            throw new ContextException("", Strings.errorMessage(e));
        }

        int i;
        for(i = 0; i < this.rowResults.size(); ++i) {
            ExcelRowData resultRow = (ExcelRowData)this.rowResults.get(i);
            ExcelRowData row = this.connectionContext.newRow();
            String errorMsg = resultRow.getValue("message");
            row.setValue("ErrorMessage", errorMsg);
            // A row counts as a success exactly when the response carries no message.
            row.setValue("Success", Strings.isEmpty(errorMsg) ? "True" : "False");

            for(int j = 0; j < idColumnNames.length; ++j) {
                String name = idColumnNames[j];
                if (!Strings.isEmpty(name)) {
                    row.setValue(columns[j].getName(), resultRow.getValue(name));
                }
            }

            try {
                dataEngine.insertRow("LastResultInfo", row);
            } catch (Exception e) {
                throw new ContextException("", Strings.errorMessage(e));
            }
        }

        try {
            dataEngine.dropTable(tempTable);
        } catch (Exception e) {
            throw new ContextException("", Strings.errorMessage(e));
        }
    }

    @Override
    public void onRow(ExcelRowData row) throws ContextException {
        // The first row seeds the id counter from the returned row index plus one. Later rows
        // increment it without reading the index again.
        if (this.nextRowId < 0) {
            this.nextRowId = Strings.toInt(row.getValue("rss:rowIndex"), 0) + 1;
        }

        this.connectionContext.setValue("Id", this.nextRowId++ + "");
        // In batch mode, rows are copied into buffers and collected in rowResults instead of being
        // emitted.
        if (this.useBatch) {
            ExcelRowData newRow = this.connectionContext.newRow();
            newRow.setBuffered(true);
            Strings.copyValues(this.connectionContext.getCurrentRow(), newRow, false);
            this.rowResults.add(newRow);
        } else {
            this.connectionContext.emitRow();
        }
    }

    @Override
    public String getNextLink() {
        return null;
    }
}
