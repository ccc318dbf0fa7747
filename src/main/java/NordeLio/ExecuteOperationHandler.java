package NordeLio;

import org.json.JSONObject;

/**
 * excelonlineadoExecuteOperation: runs the procedure that its operationName input names:
 * AddWorksheet, RefreshOAuthAccessToken (RefreshTokenHandler), or a sign-in action of handle.
 */
public class ExecuteOperationHandler extends RequestHandlerBase {

    @Override
    public void process(RequestContext context) throws ContextException {
        String operation = context.getProperty("operationName");
        // operationName must be present: switching on a null string throws NullPointerException.
        // Names are matched with case.
        switch (operation) {
            case "AddWorksheet":
                addWorksheet(context);
                break;
            case "RefreshOAuthAccessToken":
                new RefreshTokenHandler().process(context);
                break;
            default:
                // Any other name, in any case, is passed on as a sign-in action.
                handle(context, new RequestAction(operation));
        }
    }

    /** Adds the worksheet Title (named by the service when empty) to the workbook WorkbookId. */
    private void addWorksheet(RequestContext context) throws ContextException {
        // Runs before requestParams is read or set below.
        initialize(context);
        requestParams.set("url", driveUrl(null) + "/items/" + requestParams.get("WorkbookId") + "/workbook/worksheets/add");
        requestParams.set("requesttype", "POST");
        // A missing Title gives null, which JSONObject.put leaves out, so the body is then {}.
        requestParams.set("postdata", new JSONObject().put("name", requestParams.get("Title")).toString());
        requestParams.set("repeatelementxpath", "/json");
        context.execute(new ExcelTableQuery(), requestParams);
        // Reached only when the call returns without throwing, so a failure commits no row.
        context.set("Success", "true");
        context.commitRow();
    }
}
