package NordeLio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a JSON answer as rows. Each node that a repeat element path (/json, /json/value/,
 * /json/values[i]) selects is one row, the paths taken in order. A row holds the node's fields
 * (nested names joined with '_', a row that is an array as the values of '_'), named with the
 * push prefix ("excel:name"), plus the values of the element map (path to name) where a path under
 * the repeat element is read on the row's node and any other from the root. Defined elements
 * without pushing fields give rows of the element map only.
 */
public class ResultWriter {
    private final List<String> repeatPaths = new ArrayList<>();
    private Map<String, String> elementMap;
    private boolean pushFields;
    private boolean jsonOutput;
    private boolean binaryEnabled;
    private String pushPrefix;
    private boolean pushRepeatElementName;

    public void defineElement(Map<String, String> map, String element, boolean pushFields) {
        defineElements(map, List.of(element), pushFields);
    }

    public void defineElements(Map<String, String> map, List<String> elements, boolean pushFields) {
        this.elementMap = map;
        this.repeatPaths.clear();
        this.repeatPaths.addAll(elements);
        this.pushFields = pushFields;
    }

    /** Answers are JSON text; a writer set otherwise refuses to write. */
    public void setJsonOutput(boolean jsonOutput) {
        this.jsonOutput = jsonOutput;
    }

    /** Whether binary (base64) values are decoded; this writer keeps every value as text. */
    public void setBinaryEnabled(boolean binaryEnabled) {
        this.binaryEnabled = binaryEnabled;
    }

    public void setPushPrefix(String prefix) {
        this.pushPrefix = prefix;
    }

    public void setPushRepeatElementName(boolean push) {
        this.pushRepeatElementName = push;
    }

    public void write(Object root, RowConsumer rows) throws ContextException {
        // Checked on every write, before any row is produced.
        if (!jsonOutput || binaryEnabled) {
            throw new ContextException("ResultWriter", "Only JSON answers with text values are read.");
        }
        // All rows of one repeat path are written before the next path starts.
        for (String path : repeatPaths) {
            List<String> steps = steps(path);
            // Each step replaces the nodes with their children, and arrays are spread.
            // /json/value/ over {"value":[a,b]} gives the two rows a and b. A path with no steps
            // makes the root the only row.
            List<Object> nodes = new ArrayList<>(List.of(root));
            for (String step : steps) {
                List<Object> next = new ArrayList<>();
                for (Object node : nodes) {
                    // child gives null for anything but an object. Nodes without the field, and
                    // array items that are not objects, drop out at the next step.
                    Object child = child(node, step);
                    if (child instanceof JSONArray) {
                        ((JSONArray) child).forEach(next::add);
                    } else if (child != null) {
                        next.add(child);
                    }
                }
                nodes = next;
            }
            for (Object node : nodes) {
                rows.processRow(row(root, node, steps));
            }
        }
    }

    private ExcelRowData row(Object root, Object node, List<String> repeat) {
        ExcelRowData row = new ExcelRowData();
        if (pushFields) {
            // A node that is an array has its values named "_".
            push(row, node instanceof JSONArray ? "_" : "", node);
        }
        // The name is the last step of the repeat path.
        if (pushRepeatElementName && !repeat.isEmpty()) {
            row.set("json:repeatElementName", repeat.get(repeat.size() - 1));
        }
        for (Map.Entry<String, String> e : elementMap.entrySet()) {
            List<String> steps = steps(e.getKey());
            // Under means longer than the repeat path and starting with its steps. With repeat
            // [value], /json/value/id reads id on the node, while /json/value itself or
            // /json/count reads from the root.
            boolean under = steps.size() > repeat.size() && steps.subList(0, repeat.size()).equals(repeat);
            Object value = under ? node : root;
            for (String step : under ? steps.subList(repeat.size(), steps.size()) : steps) {
                value = child(value, step);
            }
            // A missing value or JSON null leaves the column unset.
            if (value != null && value != JSONObject.NULL) {
                row.set(e.getValue(), value.toString());
            }
        }
        return row;
    }

    private void push(ExcelRowData row, String name, Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Nested names are joined with '_': {"a":{"b":1}} gives a_b.
                push(row, name.isEmpty() ? key : name + "_" + key, o.get(key));
            }
        } else if (value instanceof JSONArray) {
            // Every item is pushed under the same name.
            for (Object item : (JSONArray) value) {
                push(row, name, item);
            }
        } else {
            // JSON null is written as "".
            row.add(Strings.isEmpty(pushPrefix) ? name : pushPrefix + ":" + name, value == JSONObject.NULL ? "" : value.toString());
        }
    }

    /** The steps of a path after its json root: "/json/value/list/id" gives value, list, id. */
    private static List<String> steps(String path) {
        List<String> steps = new ArrayList<>();
        for (String s : Strings.trimChar(path, '/').split("/")) {
            // "values[i]" gives values, and "[my name]" gives my name.
            steps.add(s.replace("[i]", "").replaceAll("^\\[(.*)\\]$", "$1"));
        }
        // A leading json step is dropped in any case.
        if (!steps.isEmpty() && steps.get(0).equalsIgnoreCase("json")) {
            steps.remove(0);
        }
        // Removes only the first empty step.
        steps.remove("");
        return steps;
    }

    /** The field of an object, its name matched in any case. */
    private static Object child(Object node, String name) {
        if (!(node instanceof JSONObject)) {
            return null;
        }
        JSONObject o = (JSONObject) node;
        // An exact match wins. Otherwise the first key in keySet order that matches in any case is
        // taken.
        if (o.has(name)) {
            return o.get(name);
        }
        for (String key : o.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return o.get(key);
            }
        }
        return null;
    }
}
