/*
 * Exercises ScriptEngine on small rsb:script documents built inline. run wraps a body in a root
 * script element, optionally sets the input x, and collects every pushed row through the
 * RequestContext callback. y sets attribute y from a value expression and then pushes _input, so
 * each test reads back how the expression evaluated. The cases cover formatter chains, missing
 * attributes, array attributes read as plain values, formatter argument errors and nested scripts
 * chosen by method.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The script engine: rsb:set with value expressions and formatters, rsb:push, methods. */
class ScriptEngineTest {

    private static List<ExcelRowData> run(String body, String method, String x) throws ContextException {
        ExcelRowData input = new ExcelRowData();
        if (x != null) {
            input.set("x", x);
        }
        List<ExcelRowData> rows = new ArrayList<>();
        new ScriptEngine("<rsb:script xmlns:rsb=\"urn:r\">" + body + "</rsb:script>")
            .run(new RequestContext(input, rows::add), method);
        return rows;
    }

    private static String y(String value, String x) throws ContextException {
        // Only the first pushed row is read; the body pushes exactly once.
        return run("<rsb:set attr=\"y\" value=\"" + value + "\"/><rsb:push item=\"_input\"/>", null, x).get(0).get("y");
    }

    @Test
    void formatterInValue() throws Exception {
        // abs turns '-3' into a number printed as 3.0, which is then joined after the literal
        // 'v='.
        assertEquals("v=3.0", y("v=[x | abs]", "-3"));
    }

    @Test
    void chainedFormattersAndMissingValue() throws Exception {
        assertEquals("N/A", y("[missing | defaultvalue('N/A')]", null));
        assertEquals("Ab Cd", y("[x | propercase | string]", "ab cd"));
    }

    @Test
    void markupFormattersEscapeAndKeepNull() throws Exception {
        assertEquals("<span style=\"color:red; font-weight:bold\">a&lt;b &amp; c</span>",
            y("[x | htmlspan('color:red; font-weight:bold')]", "a<b & c"));
        // A null value through tabtospace yields the empty string rather than an error.
        assertEquals("", y("[missing | tabtospace(2)]", null));
    }

    @Test
    void plainNameErrors() {
        ContextException missing = assertThrows(ContextException.class, () -> y("[nope]", "1"));
        assertTrue(missing.getMessage().contains("The attribute does not exist."));
        ContextException array = assertThrows(ContextException.class, () -> run(
            "<rsb:set attr=\"x#\" value=\"2\"/><rsb:set attr=\"y\" value=\"[x]\"/>", null, "1"));
        assertTrue(array.getMessage().startsWith("An array was accessed as a value."));
    }

    @Test
    void formatterErrors() {
        ContextException abs = assertThrows(ContextException.class, () -> y("[x | abs(2)]", "1"));
        assertEquals("You must set one parameter.", abs.getMessage());
        assertThrows(ContextException.class, () -> y("[x | abs]", "abc"));
        assertThrows(ContextException.class, () -> y("[x | nosuch]", "1"));
    }

    @Test
    void methodSelectsScript() throws Exception {
        String body = "<rsb:script method=\"GET\"><rsb:set attr=\"m\" value=\"get\"/></rsb:script>"
            + "<rsb:script method=\"POST\"><rsb:set attr=\"m\" value=\"post\"/></rsb:script><rsb:push item=\"_input\"/>";
        // Only the POST block runs, so m ends as post; the GET block is skipped.
        assertEquals("post", run(body, "POST", null).get(0).get("m"));
    }
}
