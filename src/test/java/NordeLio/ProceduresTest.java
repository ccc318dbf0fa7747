/*
 * Runs the connector's procedures and OAuth flows against the GraphStub service shared with
 * ProviderViewsTest. The helpers build connections from PROPS, call a procedure with name and
 * value inputs and keep its first row, and list a workbook's worksheet names for a given token and
 * drive. signIn follows the authorization redirect to get a code and exchanges that code for
 * tokens. The external-tenant tests then read a workbook shared from another drive, both through
 * JDBC and with a token fetched for that tenant, using either the client secret or a JWT signed by
 * a fresh certificate.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GraphStub;

/**
 * The procedures (EXEC through ScriptEngine.callProcedure) and the external tenant's token,
 * against the stand-in service and its sign-in.
 */
class ProceduresTest {
    /**
     * Shared with ProviderViewsTest so both classes use one service instance and its data.
     */
    static final GraphStub STUB = ProviderViewsTest.STUB;
    static final String APP = "4d7e9f10-2a3b-4c5d-9e6f-7a8b9c0d1e2f";
    static final String CALLBACK = "http://localhost:33333";

    @TempDir
    Path tmp;

    /**
     * Base properties for every connection that connect makes: the service's access token and the
     * app's client id and secret. Extra properties are appended after these.
     */
    static final String PROPS = "OAuthAccessToken=" + STUB.token() + ";OAuthClientId=" + APP + ";OAuthClientSecret=stub-app-secret;";

    private static ExcelConnection connect(String props) throws Exception {
        return ConnectionFactory.getInstance().createConnection("", PROPS + props);
    }

    /** EXEC procedure name = value, ...: the first row's value of each output column. */
    private static List<String> exec(ExcelConnection conn, String procedure, String... inputs) throws Exception {
        ExcelRowData in = new ExcelRowData();
        // Inputs come as alternating name and value pairs, so an odd count throws on the missing
        // value.
        for (int i = 0; i < inputs.length; i += 2) {
            in.set(inputs[i], inputs[i + 1]);
        }
        ResultData r = ScriptEngine.callProcedure(conn, procedure, in);
        List<String> values = new ArrayList<>();
        // Only the first row is read, and every column is cast to String, so this fits procedures
        // whose outputs are text or null.
        r.next();
        for (int c = 1; c <= r.getColumnCount(); c++) {
            values.add((String) r.getObject(c));
        }
        return values;
    }

    /** The worksheet names of a workbook, read with a token (and the drive of another tenant). */
    private static List<String> sheets(String token, String workbook, String drive) throws Exception {
        // The connection carries only this token and drive, not PROPS, so the token alone decides
        // what can be read.
        ExcelConnection conn = ConnectionFactory.getInstance().createConnection("", "OAuthAccessToken=" + token + ";Drive=" + drive);
        String sql = "SELECT * FROM Worksheets WHERE WorkbookId = '" + workbook + "'";
        // WorkbookId is passed both in the input row and in the parsed query text.
        ResultData r = ScriptEngine.selectTable(conn, "Worksheets", in("WorkbookId", workbook), Query.parse(sql));
        List<String> names = new ArrayList<>();
        while (r.next()) {
            // Column 3 of the Worksheets view holds the sheet name.
            names.add((String) r.getObject(3));
        }
        return names;
    }

    private static ExcelRowData in(String name, String value) {
        ExcelRowData in = new ExcelRowData();
        in.set(name, value);
        return in;
    }

    /** The user's tokens from the code that the sign-in stand-in redirects with. */
    private static List<String> signIn() throws Exception {
        String url = exec(connect(""), "GetOAuthAuthorizationURL", "CallbackUrl", CALLBACK).get(0);
        // The default HttpClient does not follow redirects, so the redirect's Location header can
        // be read directly; the body is discarded.
        String location = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
            HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
        // The code query parameter is cut out of Location and sent as the Verifier with the same
        // callback URL. As the tests index the result, it holds the access token, the refresh
        // token and the lifetime in seconds.
        return exec(connect(""), "GetOAuthAccessToken", "Verifier", location.replaceAll(".*code=([^&]*).*", "$1"), "CallbackUrl", CALLBACK);
    }

    @Test
    void authorizationUrlsNameTheAppCallbackAndScope() throws Exception {
        String url = exec(connect(""), "GetOAuthAuthorizationURL", "CallbackUrl", CALLBACK).get(0);
        // The callback appears URL-encoded in redirect_uri, and the scope list starts with
        // offline_access.
        assertTrue(url.startsWith(STUB.endpoint() + "/common/oauth2/v2.0/authorize?client_id=" + APP + "&response_type=code"), url);
        assertTrue(url.contains("&redirect_uri=http%3A%2F%2Flocalhost%3A33333&scope=offline_access+Files."), url);
        String admin = exec(connect(""), "GetAdminConsentURL", "Scope", "User.Read").get(0);
        // The admin consent URL must end with the requested scope, unchanged.
        assertTrue(admin.startsWith(STUB.endpoint() + "/common/v2.0/adminconsent?client_id=" + APP) && admin.endsWith("&scope=User.Read"), admin);
    }

    @Test
    void accessTokenFromTheVerifierReadsTheUsersDrive() throws Exception {
        List<String> tokens = signIn();
        assertEquals("3600", tokens.get(2));
        // The new access token must read three sheets in the user's drive, in this order.
        assertEquals(List.of("Orders", "Summary", "Empty"), sheets(tokens.get(0), ProviderViewsTest.SALES, "b!anaPersonal-Q9dW2kLm7Tz"));
    }

    @Test
    void refreshedTokenReadsTheUsersDrive() throws Exception {
        // Exchanges the refresh token from a fresh sign-in for a new access token.
        List<String> tokens = exec(connect(""), "RefreshOAuthAccessToken", "OAuthRefreshToken", signIn().get(1));
        assertEquals(List.of("Orders", "Summary", "Empty"), sheets(tokens.get(0), ProviderViewsTest.SALES, "b!anaPersonal-Q9dW2kLm7Tz"));
        // An unknown refresh token is rejected, and the service's invalid_grant error shows up in
        // the ContextException message.
        ContextException e = assertThrows(ContextException.class, () -> exec(connect(""), "RefreshOAuthAccessToken", "OAuthRefreshToken", "rt-none"));
        assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
    }

    @Test
    void createSchemaWritesTheColumns() throws Exception {
        Path file = tmp.resolve("t.rsd");
        // With FileName set, the procedure writes the schema file and returns Success with a null
        // second column.
        assertEquals(Arrays.asList("Success", null), exec(connect(""), "CreateSchema", "TableName", "Workbooks", "FileName", file.toString()));
        String rsd = Files.readString(file);
        assertTrue(rsd.contains("<attr name=\"Id\" xs:type=\"string\" key=\"true\" />") && rsd.contains("<attr name=\"Size\" xs:type=\"long\" />"), rsd);
        // The MERGE method of the schema pushes to the update operation.
        assertTrue(rsd.contains("method=\"MERGE\">\n    <rsb:push op=\"excelonlineadoUpdate\""), rsd);
        // Without FileName, the same schema text comes back in the second column instead of being
        // written to a file.
        assertEquals(rsd, exec(connect(""), "CreateSchema", "TableName", "Workbooks").get(1));
    }

    @Test
    void clearMetadataCacheEmptiesTheConnectionsCache() throws Exception {
        ExcelConnection conn = connect("");
        // The cache is filled directly, so an empty cache afterwards can only come from the
        // procedure.
        conn.getCache().put("tables", "cached");
        exec(conn, "SYS_CLEARMETADATACACHE");
        assertTrue(conn.getCache().isEmpty());
    }

    @Test
    void licenceIsRefused() {
        ContextException e = assertThrows(ContextException.class,
            () -> exec(connect(""), "SYS_ACTIVATELICENSE", "ProductKey", "KEY-1", "FileLocation", tmp.toString()));
        assertTrue(e.getMessage().contains("refused"), e.getMessage());
    }

    @Test
    void addWorksheetAddsASheet() throws Exception {
        String stock = "01ANASTOCK000000000000000000000000";
        // AddWorksheet reports success as the single value true.
        assertEquals(List.of("true"), exec(connect(""), "AddWorksheet", "WorkbookId", stock, "Title", "New"));
        // The new sheet is listed after the workbook's existing Stock sheet.
        assertEquals(List.of("Stock", "New"), sheets(STUB.token(), stock, "b!anaPersonal-Q9dW2kLm7Tz"));
    }

    /**
     * The token for the external tenant read, with the drive's Worksheets view, its shared workbook;
     * through JDBC, sys_tables lists its sheet table and SELECT reads it.
     */
    private static void readsTheExternalWorkbook(String tenant, String props) throws Exception {
        String riverbank = "b!riverbankPartners-Za3Lq";
        String prices = "01RIVPRICES00000000000000000000000";
        List<String> user = signIn();
        // Adds the user's refresh token and both shared-document switches, then the
        // tenant-specific properties last.
        props = "OAuthRefreshToken=" + user.get(1) + ";ShowSharedDocuments=true;ShowExternalSharedDocuments=true;" + props;
        Statement s = DriverManager.getConnection("jdbc:excelonline:" + PROPS + props).createStatement();
        ResultSet r = s.executeQuery("SELECT TableName FROM sys_tables WHERE TableName LIKE 'Partner%'");
        // Exactly one table name matches Partner%, and it must be Partner Prices_Prices.
        assertTrue(r.next() && r.getString(1).equals("Partner Prices_Prices") && !r.next());
        r = s.executeQuery("SELECT Name, Qty FROM [Partner Prices_Prices] ORDER BY Qty DESC LIMIT 1");
        // The row with the largest Qty must be Crate, with a Qty of 250.
        assertTrue(r.next() && r.getString(1).equals("Crate") && r.getInt(2) == 250);
        ExcelConnection conn = connect(props);
        // A RequestContext with an empty input row, a row handler that does nothing, and the
        // connection as an attribute is all the handler needs to initialize.
        RequestContext context = new RequestContext(new ExcelRowData(), row -> { });
        context.setAttribute("connection", conn);
        TestConnectionHandler op = new TestConnectionHandler();
        op.initialize(context);
        String token = op.getExternalToken(tenant);
        // The tenant token must read the shared workbook's single sheet on the other drive.
        assertEquals(List.of("Prices"), sheets(token, prices, riverbank));
        // A second request for the same tenant must return the identical token.
        assertEquals(token, op.getExternalToken(tenant));
        // The user's own access token must not reach that workbook, so the read above succeeded
        // only through the tenant token.
        assertThrows(ContextException.class, () -> sheets(user.get(0), prices, riverbank));
    }

    @Test
    void externalTenantTokenWithTheClientSecret() throws Exception {
        // Here the tenant is given as a domain name, and the app authenticates with the client
        // secret from PROPS.
        readsTheExternalWorkbook("riverbank.onmicrosoft.com", "");
    }

    @Test
    void externalTenantTokenWithAJwtSignedByTheCertificate() throws Exception {
        Path pfx = tmp.resolve("app.pfx");
        // The running JDK's keytool creates a 2048-bit RSA key and a self-signed certificate valid
        // for 2 days, stored in a PKCS12 file.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=stub-app", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", pfx.toString(), "-storepass", "stubpass").start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(pfx.toFile())) {
            store.load(in, "stubpass".toCharArray());
        }
        // Tells the service to accept this certificate for the app, so a JWT signed with its key
        // counts as a valid credential.
        STUB.trustCertificate(APP, (X509Certificate) store.getCertificate("app"));
        // Here the tenant is given as a GUID. An empty OAuthClientSecret is appended after PROPS,
        // together with the certificate file, its password and its subject.
        readsTheExternalWorkbook("8a2c4e6f-1b3d-4f5a-8c7e-9d0b1a2c3e4f",
            "OAuthClientSecret=;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=stubpass;OAuthJWTCertSubject=CN=stub-app");
    }
}
