/*
 * Runs an INSERT against a workbook worksheet through a web API, writing rows after the sheet's
 * current last row with a PATCH to a range address. A statement with a source query is sent as one
 * batch built from a temporary table, and the per-row results are written to a LastResultInfo
 * table. Without a source query, the first call installs a RequestRunner and returns, and a later
 * call posts the rows directly. processRow receives each response row and assigns ids counting up
 * from the returned row index.
 */
package NordeLio;

import java.sql.Types;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class RowInsertOperation extends SchemaBuilderBase implements RequestSource, RowConsumer {

    /**
     * Tells processRow whether to keep response rows for the batch result table or to commit them
     * straight away.
     */
    private boolean useBatch = false;
    private Vector<ExcelRowData> rowResults = new Vector<>();
    /**
     * -1 means no response row has been seen yet; processRow seeds it from the first row.
     */
    private int nextRowId = -1;

    @Override
    public void process(RequestContext requestContext) throws ContextException {
        initialize(requestContext);

        if (this.definedRange != null) {
            throw ErrorFactory.create("500", "[{0}] statement with range is not supported", "INSERT");
        }
        // These settings make the query handler repeat over each entry of the JSON values array
        // and map the response rowIndex to rss:rowIndex, which processRow reads.
        requestParams.set("repeatelementxpath", "/json/values[i]");
        requestParams.set("pushprefix", "excel");
        requestParams.set("requesttype", "PATCH");
        requestParams.set("elementpath#", "json/rowIndex");
        requestParams.set("elementname#", "rss:rowIndex");

        setExternalToken(requestParams, tableInfo);

        // With a source query, all rows go in one batch request, and any failure there is rethrown
        // as a ContextException with code 500.
        if (query.getSource() != null) {
            useBatch = true;
            try {
                this.executeBatch();
            } catch (Exception e) {
                throw new ContextException("500", Strings.format("Batch {0} failed.","Insert") + " " + Strings.errorMessage(e));
            }
            return;
        }

        // When the handler is not yet a RequestRunner, one wrapping this operation is installed,
        // and no insert request is sent on this call.
        if (!RequestRunner.isRunner(requestContext.getHandler())) {
            requestContext.setHandler(new RequestRunner(this));
            return;
        }

        String worksheetsUrl = driveUrl(null) + "/items/" + workbookId + "/workbook/worksheets/";
        // The worksheet's row count plus one is the first empty row; for example, 10 used rows
        // give a startRow of 11.
        int startRow = fetchRowCount(connectionContext, requestParams, worksheetsUrl, sheetId) + 1;
        validateId(startRow);
        String postData = buildRowsJson(startRow);
        String rangeUrl = driveUrl(null) + "/items/" + workbookId + "/workbook/worksheets/" + sheetId + "/range(address='" + this.address + "')";
        requestParams.set("url", rangeUrl);
        requestParams.set("postdata", postData);
        connectionContext.execute(new ExcelTableQuery(), requestParams, this);
    }

    private void executeBatch() throws Exception {
        String tempTable = this.query.getSource().getFrom().getName();
        DataEngine dataEngine = this.connection.getDataEngine();
        DataTable sourceTable = dataEngine.getTable(tempTable);

        StringBuilder payload = new StringBuilder();
        // With a missing or empty source table, the payload stays empty and the request still goes
        // out with the address as it was.
        if (sourceTable != null && sourceTable.getRowCount() > 0) {
            SortedMap<Integer, SchemaBuilderBase.RowData> rowMap = new TreeMap<>();
            RowEvaluator evaluator = new RowEvaluator(sourceTable, this.query.getSource().getColumns(), this.query.getColumns());
            int i = 0;

            // Source rows are keyed 0, 1, 2 and so on in read order; the TreeMap keeps that order
            // for the range builder.
            while(sourceTable.next()) {
                SchemaBuilderBase.RowData row = this.buildRowFromValues(evaluator, sourceTable, -1);
                rowMap.put(i, row);
                ++i;
            }

            String sheetsUrl = this.driveUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/";
            int startRow = this.fetchRowCount(this.connectionContext, this.requestParams, sheetsUrl, this.sheetId) + 1;
            SchemaBuilderBase.RangeAddress rangeAddress = new SchemaBuilderBase.RangeAddress(rowMap);
            this.address = rangeAddress.toAddress(startRow, sourceTable.getRowCount() - 1);
            String allData = this.buildRangeJson(rangeAddress);
            payload.append("{");
            payload.append(Strings.quoteJson("values", true)).append(":");
            payload.append(allData);
            payload.append("}");
        }

        String rangeUrl = this.driveUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/range(address='" + this.address + "')";
        this.requestParams.set("url", rangeUrl);
        this.requestParams.set("postdata", payload.toString());
        // The execute call passes response rows to processRow, which fills rowResults because
        // useBatch is set, so the result rows below can only be built after this call.
        this.connectionContext.execute(new ExcelTableQuery(), this.requestParams, this);
        TableColumn[] columns = new TableColumn[1];
        String[] idColumnNames = new String[]{"id"};
        TableColumn idColumn = new TableColumn("id", Types.INTEGER);
        columns[0] = idColumn;

        try {
            // LastResultInfo is dropped before the result table is created from the single integer
            // id column, and each response row is then inserted into LastResultInfo.
            dataEngine.dropTable("LastResultInfo");
            dataEngine.createResultTable(columns);
        } catch (Exception e) {
            throw new ContextException("", Strings.errorMessage(e));
        }

        int i;
        for(i = 0; i < this.rowResults.size(); ++i) {
            ExcelRowData resultRow = this.rowResults.get(i);
            ExcelRowData row = this.connectionContext.createItem();
            String errorMsg = resultRow.get("message");
            row.set("ErrorMessage", errorMsg);
            // Success is "True" only when the response row carries no message.
            row.set("Success", Strings.isEmpty(errorMsg) ? "True" : "False");

            for(int j = 0; j < idColumnNames.length; ++j) {
                String name = idColumnNames[j];
                if (!Strings.isEmpty(name)) {
                    row.set(columns[j].getName(), resultRow.get(name));
                }
            }

            try {
                dataEngine.insertRow("LastResultInfo", row);
            } catch (Exception e) {
                throw new ContextException("", Strings.errorMessage(e));
            }
        }

        try {
            // The temporary source table is dropped only after every result row is stored, so any
            // earlier exception leaves it in place.
            dataEngine.dropTable(tempTable);
        } catch (Exception e) {
            throw new ContextException("", Strings.errorMessage(e));
        }
    }

    @Override
    public void processRow(ExcelRowData row) throws ContextException {
        if (this.nextRowId < 0) {
            // The first response row seeds the counter with its rss:rowIndex plus one, with 0 used
            // if the index does not parse; a rowIndex of 10 gives ids 11, 12 and so on.
            this.nextRowId = Strings.toInt(row.get("rss:rowIndex"), 0) + 1;
        }

        this.connectionContext.set("Id", this.nextRowId++ + "");
        if (this.useBatch) {
            ExcelRowData newRow = this.connectionContext.createItem();
            // A copy is stored so that the kept results do not share the context's current row
            // object.
            Strings.copyItems(this.connectionContext.currentRow(), newRow, false);
            this.rowResults.add(newRow);
        } else {
            this.connectionContext.commitRow();
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
