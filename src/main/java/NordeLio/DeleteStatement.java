/*
 * Deletes worksheet rows for a DELETE statement by posting range-delete requests with shift=up.
 * process runs initialize before reading inherited fields and rejects ranged statements. It then
 * either deletes the single row whose id is in the WHERE clause or, when the statement has a FROM
 * source, calls deleteRowsById, which reads ids from a table staged in the data engine. Both paths
 * put the url and POST type into requestParams and send them through connectionContext.
 */
package NordeLio;

import java.sql.Types;
import java.util.Collections;
import java.util.Vector;

public class DeleteStatement extends SchemaBuilderBase implements RequestSource
{
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public void process(final RequestContext context) throws ContextException {
        this.initialize(context);
        if (this.definedRange != null) {
            throw ErrorFactory.create("500", "[{0}] statement with range is not supported", "DELETE");
        }
        this.setExternalToken(this.requestParams, this.tableInfo);
        if (this.query.getSource() == null || this.query.getSource().getFrom() == null) {
            this.values = this.whereParser.buildFilter();
            // The single-row path needs an id key in the parsed WHERE filter; the affected count
            // is later set to 1 without reading the response.
            if (!this.values.containsKey("id")) {
                throw ErrorFactory.create("500", "[{0}] column is required in the WHERE clause in order to perform this operation", "id");
            }
            final int rowId = Strings.parseInt((String)this.values.get("id"));
            final String address = this.buildRangeAddress(rowId);
            final String url = this.driveUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/Range(address='" + address + "')/delete?shift=up";
            this.requestParams.set("requesttype", "POST");
            this.requestParams.set("url", url);
            this.connectionContext.execute(new ExcelTableQuery(), this.requestParams);
            UpdateResult.setAffectedCount(context, 1);
        }
        else {
            // Any batch failure, including a ContextException raised inside, is rewrapped with the
            // Batch Delete failed. prefix.
            try {
                this.deleteRowsById();
            }
            catch (Exception ex) {
                throw new ContextException("500", Strings.format("Batch {0} failed.", "Delete") + " " + Strings.errorMessage(ex));
            }
        }
    }
    
    private void deleteRowsById() throws Exception {
        final String tableName = this.query.getSource().getFrom().getName();
        final DataEngine dataEngine = this.connection.getDataEngine();
        final DataTable rs = dataEngine.getTable(tableName);
        // An absent or empty staged table ends the call without any request or result rows.
        if (rs == null || rs.getRowCount() == 0) {
            return;
        }
        final Vector<Integer> ids = new Vector<Integer>();
        while (rs.next()) {
            if (rs.indexOf("id") > -1) {
                ids.add(Strings.parseInt(rs.getValue(rs.indexOf("id"))));
            }
        }
        // With ids staged in ascending order this sends the highest rows first, so each shift=up
        // delete only moves rows below it and the lower addresses still pending stay valid.
        Collections.reverse(ids);
        // each run of consecutive row ids is deleted with a single range request
        final Vector<Integer> batchIds = new Vector<Integer>();
        for (int i = 0; i < ids.size(); ++i) {
            batchIds.add(ids.get(i));
            // A run ends at the last id or where the next id is not one less; reversed ids 8,5,4,3
            // give A8:..8 then A3:..5, as fId is the run's lowest id and lId its highest.
            if (i >= ids.size() - 1 || ids.get(i) - 1 != ids.get(i + 1)) {
                final int fId = batchIds.get(batchIds.size() - 1);
                final int lId = batchIds.get(0);
                // The last column's name comes from the other:columncount attribute of the first
                // column.
                this.address = "range(address='A" + fId + ":" + CellAddress.columnName(Integer.parseInt(this.columns.get(0).getAttribute("other:columncount"))) + lId + "')";
                final String url = this.driveUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/" + this.address + "/delete?shift=up";
                this.requestParams.set("url", url);
                this.requestParams.set("requesttype", "POST");
                this.connectionContext.execute(new ExcelTableQuery(), this.requestParams);
                batchIds.clear();
            }
        }
        // Afterwards LastResultInfo is rebuilt with one Success row per id, then the staged source
        // table is dropped.
        final TableColumn[] columns = { new TableColumn("Id", Types.INTEGER) };
        try {
            dataEngine.dropTable("LastResultInfo");
            dataEngine.createResultTable(columns);
        }
        catch (Exception ex) {
            throw new ContextException("", Strings.errorMessage(ex));
        }
        for (int j = 0; j < ids.size(); ++j) {
            final ExcelRowData lastResultInfoRow = this.connectionContext.createItem();
            lastResultInfoRow.set("Success", "True");
            lastResultInfoRow.set("Id", ids.get(j) + "");
            try {
                dataEngine.insertRow("LastResultInfo", lastResultInfoRow);
            }
            catch (Exception ex2) {
                throw new ContextException("", Strings.errorMessage(ex2));
            }
        }
        try {
            dataEngine.dropTable(tableName);
        }
        catch (Exception ex3) {
            throw new ContextException("", Strings.errorMessage(ex3));
        }
    }
    
    private String buildRangeAddress(final int rowId) throws ContextException {
        // With the header property set, ids below 2 are refused, otherwise ids below 1; rowId 5
        // yields A5: then the column name for the column count and 5.
        if (this.hasHeaderRow() && rowId < 2) {
            throw ErrorFactory.create("500", "[Id] column must be an integer value greater than [{0}] when header connection property is set to true.", "2");
        }
        if (rowId < 1) {
            throw ErrorFactory.create("500", "[Id] column must be an integer value greater than [{0}] when header connection property is set to false.", "1");
        }
        return "A" + rowId + ":" + CellAddress.columnName(this.whereParser.getColumnCount()) + rowId;
    }
}
