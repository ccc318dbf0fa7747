package NordeLio;

/**
 * excelonlineadoTestConnection (Sys_Connect): reads the connection's drive; an error answer fails
 * the test, and nothing is returned otherwise.
 */
public class TestConnectionHandler extends SchemaBuilderBase implements RequestSource {

    @Override
    public void process(RequestContext context) throws ContextException {
        initialize(context);
        requestParams.set("url", driveUrl(null));
        requestParams.set("requesttype", "GET");
        requestParams.set("repeatelementxpath", "/json");
        context.execute(new ExcelTableQuery(), requestParams);
    }

    @Override
    public String getDescription() {
        return null;
    }
}
