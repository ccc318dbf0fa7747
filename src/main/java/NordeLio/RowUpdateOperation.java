package NordeLio;

/**
 * excelonlineadoUpdate: the UPDATE of the sheet row whose Id the WHERE clause gives. The SET
 * values are written over that row with one PATCH of its range; cells not set stay as they are.
 */
public class RowUpdateOperation extends SchemaBuilderBase implements RequestSource {
    @Override
    public void process(RequestContext context) throws ContextException {
        initialize(context);
        setExternalToken(requestParams, tableInfo);
        // values must be set before findIdValue and buildRowsJson run.
        values = whereParser.buildFilter();
        int id = findIdValue();
        validateId(id);
        requestParams.set("postdata", buildRowsJson(id));
        requestParams.set("requesttype", "PATCH");
        // The range address of that row is the target, so the PATCH touches only that row.
        requestParams.set("url", driveUrl(null) + "/items/" + workbookId + "/workbook/worksheets/" + sheetId
            + "/range(address='" + address + "')");
        context.execute(new ExcelTableQuery(), requestParams);
        // Always reports one affected row once the request returns without an exception.
        UpdateResult.setAffectedCount(context, 1);
    }

    @Override
    public String getDescription() {
        return null;
    }
}
