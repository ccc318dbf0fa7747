/*
 * Builds the RSD schema script of the table named by TableName. It loads the table's columns using
 * the connection's catalog and schema, then writes one attr per column and one script block per
 * method. The text is written to FileName, or set as FileData when no file is given. Either way
 * the handler then sets Result to Success and commits one row.
 */
package NordeLio;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * coreCreateSchema (CreateSchema): the schema script (.RSD) of a table or view: rsb:info with its
 * columns, and per method the op that the inputs getop, postop, mergeop and deleteop name. It is
 * written to FileName, or else returned as FileData.
 */
public class CreateSchemaHandler implements RequestSource {
    /**
     * Each pair holds a method name and the input property whose value becomes that method's push
     * op.
     */
    private static final String[][] METHODS = {{"GET", "getop"}, {"POST", "postop"}, {"MERGE", "mergeop"}, {"DELETE", "deleteop"}};

    @Override
    public void process(RequestContext context) throws ContextException {
        String table = context.getProperty("TableName");
        // The connection attribute must hold an ExcelConnection, or the cast fails.
        ExcelConnection connection = (ExcelConnection) context.getAttribute("connection");
        StringBuilder rsd = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">\n")
            .append("  <rsb:info title=\"").append(Strings.xmlEscape(table)).append("\">\n");
        for (TableColumn c : TableLoader.loadColumns(context, connection.getCatalog(), connection.getSchema(), table).getColumns()) {
            // The type is xs:type, else DataTypeName, else string.
            String type = Strings.ifEmpty(Strings.ifEmpty(c.getAttribute("xs:type"), c.getAttribute("DataTypeName")), "string");
            // For a key column (from key or IsKey, false when neither is set), the inserted text
            // closes the type attribute and opens key, giving name="Id" xs:type="int" key="true"
            // />.
            rsd.append("    <attr name=\"").append(Strings.xmlEscape(c.getName())).append("\" xs:type=\"").append(type)
                .append(Strings.toBoolean(Strings.ifEmpty(c.getAttribute("key"), c.getAttribute("IsKey")), false) ? "\" key=\"true" : "")
                .append("\" />\n");
        }
        rsd.append("  </rsb:info>\n");
        // All four method blocks are written whether or not their op input was given.
        for (String[] m : METHODS) {
            rsd.append("  <rsb:script method=\"").append(m[0]).append("\">\n    <rsb:push op=\"").append(context.getProperty(m[1]))
                .append("\" />\n  </rsb:script>\n");
        }
        rsd.append("</rsb:script>\n");
        String file = context.getProperty("FileName");
        if (Strings.isEmpty(file)) {
            context.set("FileData", rsd.toString());
        } else {
            try {
                // Writes the text as UTF-8, creating the file or replacing its contents.
                Files.writeString(Path.of(file), rsd);
            } catch (Exception e) {
                throw new ContextException("CreateSchema", "The schema file could not be written: " + Strings.errorMessage(e), e);
            }
        }
        // Reached after either output, so one Success row is committed per call.
        context.set("Result", "Success");
        context.commitRow();
    }

    @Override
    public String getDescription() {
        return null;
    }
}
