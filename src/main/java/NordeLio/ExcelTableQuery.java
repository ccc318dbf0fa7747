/*
 * Builds the JSON response formatter for a table query and interprets its HTTP errors.
 * createFormatter maps the paging link and each caller-supplied element path to an output name,
 * then either defines the schema elements or initializes the formatter for data. handleError turns
 * a 429 reply into a retry that carries the server's delay, and turns some not-found or
 * malformed-id replies into an invalid-id error. Authorization prefers an external bearer token
 * over the inherited scheme.
 */
package NordeLio;

public class ExcelTableQuery extends RestQueryBase {


	@Override
    public ResponseFormatter createFormatter() throws ContextException {
    	ExcelRowData inputData = this.context.getInput();
        boolean isSchema = Strings.toBoolean(inputData.get("isSchemaCall"), false);
        // The element map gets the nextLink entry and one entry per elementname input, each paired
        // with the elementpath at the same index; the count comes from elementname only.
        JsonResponseFormatter formatter = new JsonResponseFormatter(this.context, !(isSchema));
		
		//Add one child to capture the nextlink
		formatter.elementMap.put("/json/[@odata.nextLink]", "nextLink");
		
		// Create an element map entry for each field the user passed
		for (int i = 0; i < inputData.count("elementname"); i++)
			formatter.elementMap.put(inputData.getAt("elementpath", i), inputData.getAt("elementname", i));

        ResultWriter writer = formatter.writer;
        if (isSchema) {
            // A single element is defined on its own, while zero or several elements go through
            // defineElements.
            if (formatter.elements.size() == 1)
                writer.defineElement(formatter.elementMap, formatter.elements.get(0), false);
            else
                writer.defineElements(formatter.elementMap, formatter.elements, false);
        }
        else
            formatter.initialize();
        writer.setJsonOutput(true);
		
		//Push the element names along with the element values
		boolean pushRepeatName = Strings.toBoolean(inputData.get("pushRepeatElementName"), false);
		writer.setPushPrefix(inputData.get("pushprefix"));
		writer.setPushRepeatElementName(pushRepeatName);
		writer.setBinaryEnabled(false);
        return formatter;
    }

    @Override
    public void handleError(Exception e) throws ContextException {
        // Example: a retry-after of 2.5 rounds up to 3, and times 1000 gives a 3000 ms delay; a
        // value that reads as 0 or less sets no delay.
        if (this.response.getStatus() == 429) {
            RetryAfterException retryException = new RetryAfterException("429", Strings.errorMessage(e));
            // retry-after is given in seconds
            int retryMillis = (int) Math.ceil(Strings.toDouble(Strings.asString(this.response.getHeaders().get("retry-after")), 0.0)) * 1000;
            if (retryMillis > 0) {
                retryException.setRetryDelay(retryMillis);
            }
            throw retryException;
        }

        // The three invalid-id cases apply only to a non-empty body: a 404 containing
        // itemNotFound, a 400 with a malformed identifier, or, for the worksheets table, any reply
        // that SchemaBuilderBase.isRetryableError accepts.
        String msg = this.responseBody.toString();
        String tableName = this.context.getProperty("tableName");
        if (msg != null
                && msg.length() > 0
                && ((this.response.getStatus() == 404 && Strings.contains(msg, "itemNotFound", true))
                || (this.response.getStatus() == 400 && Strings.contains(msg, "Provided identifier is malformed", true))
                || (Strings.equalsIgnoreCase(tableName, "worksheets") && SchemaBuilderBase.isRetryableError(msg, this.response.getStatus(), this.context.getInput())))) {
            throw new InvalidIdException("Invalid Id or Not Found");
        }

        super.handleError(e);
    }

    @Override
    public void applyAuthorization() throws ContextException {
        // An empty or missing externalToken leaves the inherited authorization in place.
        String externalToken = this.context.getProperty("externalToken");
        if (!Strings.isEmpty(externalToken))
            this.request.setAuthorization("Bearer " + externalToken);
        else
            super.applyAuthorization();
    }
}
