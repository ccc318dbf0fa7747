/*
 * Runs a QueryExecutor twice on one Engine. A valid SELECT comes back as a Response that carries
 * the packet's request id and the first Drives row. An unparsable statement comes back as an
 * ErrorResponse with code SQL, and its message is the only value the logger records.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The wire query packets (QueryExecutor): a query's rows, or the error response of a bad one.
 */
class QueryPacketTest {
    @Test
    void queryPacketAnswersRowsOrTheErrorResponse() throws Exception {
        List<Object> logged = new ArrayList<>();
        // The Logger is a dynamic proxy that stores the third argument of every call; the last
        // assertion expects that argument to be the error message.
        Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class}, (p, m, a) -> logged.add(a[2]));
        ExcelConnection conn = ConnectionFactory.getInstance().createConnection("", "OAuthAccessToken=" + ProviderViewsTest.STUB.token());
        Engine engine = new Engine(conn, logger);
        Response r = new QueryExecutor(new QueryPacket("7", "SELECT * FROM Drives"), "wire", engine, new ServiceHelper()).process();
        r.getResult().next();
        assertEquals(List.of("7", "b!anaPersonal-Q9dW2kLm7Tz"), List.of(r.getRequestId(), r.getResult().getObject(1)));
        ErrorResponse e = (ErrorResponse) new QueryExecutor(new QueryPacket("8", "SELECT FROM"), "wire", engine, null).process();
        assertEquals(List.of("8", "SQL"), List.of(e.getRequestId(), e.getError().getCode()));
        assertEquals(List.of(e.getError().getMessage()), logged);
    }
}
