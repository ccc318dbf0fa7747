// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: one worksheet of an in-memory workbook, its cells, A1 addresses,
// the range answer (values, text, numberFormat, valueTypes, formulas), range writes and deletes.
package stubs;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Sheet {
    static final int MAX_ROWS = 1048576;
    static final int MAX_COLS = 16384;
    static final LocalDateTime EPOCH = LocalDateTime.of(1899, 12, 30, 0, 0);

    /** One cell: value is null (empty), a Double, a Boolean or a String. */
    static final class Cell {
        Object value;
        String format;
        String formula;
    }

    /** A resolved block of cells, 1-based and inclusive. */
    record Area(int r1, int c1, int r2, int c2) {
        int rows() {
            return r2 - r1 + 1;
        }

        int cols() {
            return c2 - c1 + 1;
        }
    }

    final String id;
    String name;
    String visibility = "Visible";
    final List<List<Cell>> grid = new ArrayList<>();
    /** Whole-column formats (below the header row), used for cells that do not exist yet. */
    final Map<Integer, String> columnFormats = new HashMap<>();

    Sheet(String id, String name) {
        this.id = id;
        this.name = name;
    }

    JSONObject toJson(int position) {
        return new JSONObject().put("id", id).put("name", name).put("position", position)
                .put("visibility", visibility);
    }

    // ---- cells ----

    Cell get(int r, int c) {
        if (r < 1 || r > grid.size()) {
            return null;
        }
        List<Cell> row = grid.get(r - 1);
        return c >= 1 && c <= row.size() ? row.get(c - 1) : null;
    }

    void put(int r, int c, Cell cell) {
        while (grid.size() < r) {
            grid.add(new ArrayList<>());
        }
        List<Cell> row = grid.get(r - 1);
        while (row.size() < c) {
            row.add(null);
        }
        row.set(c - 1, cell);
    }

    Cell cellForWrite(int r, int c) {
        Cell cell = get(r, c);
        if (cell == null) {
            cell = new Cell();
            cell.format = r >= 2 ? columnFormats.get(c) : null;
            put(r, c, cell);
        }
        return cell;
    }

    int gridWidth() {
        int w = 0;
        for (List<Cell> row : grid) {
            w = Math.max(w, row.size());
        }
        return w;
    }

    /** The bounding box of the cells that hold a value, or null for an empty sheet. */
    Area used() {
        int r1 = 0, c1 = 0, r2 = 0, c2 = 0;
        for (int r = 1; r <= grid.size(); r++) {
            List<Cell> row = grid.get(r - 1);
            for (int c = 1; c <= row.size(); c++) {
                Cell cell = row.get(c - 1);
                if (cell != null && cell.value != null) {
                    r1 = r1 == 0 ? r : r1;
                    r2 = r;
                    c1 = c1 == 0 ? c : Math.min(c1, c);
                    c2 = Math.max(c2, c);
                }
            }
        }
        return r1 == 0 ? null : new Area(r1, c1, r2, c2);
    }

    // ---- addresses ----

    static String columnName(int c) {
        StringBuilder sb = new StringBuilder();
        for (; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    static int columnNumber(String letters) {
        int n = 0;
        for (char ch : letters.toUpperCase(Locale.ROOT).toCharArray()) {
            n = n * 26 + (ch - 'A' + 1);
        }
        return n;
    }

    String quotedName() {
        return name.matches("[A-Za-z_][A-Za-z0-9_.]*") ? name : "'" + name.replace("'", "''") + "'";
    }

    String address(Area a) {
        String first = columnName(a.c1) + a.r1;
        String last = columnName(a.c2) + a.r2;
        return quotedName() + "!" + (first.equals(last) ? first : first + ":" + last);
    }

    private static final Pattern PART = Pattern.compile("\\$?([A-Za-z]{0,3})\\$?([0-9]{0,7})");

    /**
     * Resolves an A1 address ("B2", "a21:z40", "5:10", "A:C", optionally "Sheet1!..."). Whole
     * rows span the columns the sheet has cells in, whole columns span its rows.
     */
    Area resolve(String text) {
        String addr = text.trim();
        int bang = addr.lastIndexOf('!');
        if (bang >= 0) {
            String sheet = addr.substring(0, bang);
            if (sheet.startsWith("'") && sheet.endsWith("'") && sheet.length() > 1) {
                sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
            }
            if (!sheet.equalsIgnoreCase(name)) {
                throw invalid("The address names another worksheet: " + text);
            }
            addr = addr.substring(bang + 1);
        }
        String[] ends = addr.split(":", -1);
        if (ends.length < 1 || ends.length > 2) {
            throw invalid("Invalid address: " + text);
        }
        int[][] p = new int[2][];
        for (int i = 0; i < 2; i++) {
            Matcher m = PART.matcher(ends[Math.min(i, ends.length - 1)]);
            if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
                throw invalid("Invalid address: " + text);
            }
            p[i] = new int[] {
                m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)),
                m.group(1).isEmpty() ? 0 : columnNumber(m.group(1))};
        }
        boolean wholeRows = p[0][1] == 0 && p[1][1] == 0;
        boolean wholeCols = p[0][0] == 0 && p[1][0] == 0;
        if ((p[0][1] == 0) != (p[1][1] == 0) || (p[0][0] == 0) != (p[1][0] == 0)
                || (ends.length == 1 && (wholeRows || wholeCols))) {
            throw invalid("Invalid address: " + text);
        }
        int r1 = Math.min(p[0][0], p[1][0]), r2 = Math.max(p[0][0], p[1][0]);
        int c1 = Math.min(p[0][1], p[1][1]), c2 = Math.max(p[0][1], p[1][1]);
        if (wholeRows) {
            c1 = 1;
            c2 = Math.max(1, gridWidth());
        }
        if (wholeCols) {
            r1 = 1;
            r2 = Math.max(1, grid.size());
        }
        if (r1 < 1 || c1 < 1 || r2 > MAX_ROWS || c2 > MAX_COLS) {
            throw invalid("The address is outside the worksheet: " + text);
        }
        return new Area(r1, c1, r2, c2);
    }

    static GraphStub.GraphError invalid(String message) {
        return new GraphStub.GraphError(400, "InvalidArgument", message);
    }

    // ---- reading ----

    JSONObject rangeJson(Area a) {
        JSONArray values = new JSONArray(), text = new JSONArray(), formats = new JSONArray();
        JSONArray types = new JSONArray(), formulas = new JSONArray();
        for (int r = a.r1; r <= a.r2; r++) {
            JSONArray v = new JSONArray(), t = new JSONArray(), f = new JSONArray();
            JSONArray ty = new JSONArray(), fo = new JSONArray();
            for (int c = a.c1; c <= a.c2; c++) {
                Cell cell = get(r, c);
                Object value = jsonValue(cell);
                v.put(value);
                t.put(text(cell));
                f.put(format(cell, r, c));
                ty.put(valueType(cell));
                fo.put(cell != null && cell.formula != null ? cell.formula : value);
            }
            values.put(v);
            text.put(t);
            formats.put(f);
            types.put(ty);
            formulas.put(fo);
        }
        String address = address(a);
        return new JSONObject().put("address", address).put("addressLocal", address)
                .put("cellCount", (long) a.rows() * a.cols()).put("columnCount", a.cols())
                .put("rowCount", a.rows()).put("columnIndex", a.c1 - 1).put("rowIndex", a.r1 - 1)
                .put("values", values).put("text", text).put("numberFormat", formats)
                .put("valueTypes", types).put("formulas", formulas);
    }

    /** A cell's number format; an empty cell below the header shows its column's format. */
    String format(Cell cell, int r, int c) {
        String f = cell != null ? cell.format : r >= 2 ? columnFormats.get(c) : null;
        return f == null ? "General" : f;
    }

    static Object jsonValue(Cell cell) {
        if (cell == null || cell.value == null) {
            return "";
        }
        if (cell.value instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15) {
            return d.longValue();
        }
        return cell.value;
    }

    static String valueType(Cell cell) {
        if (cell == null || cell.value == null) {
            return "Empty";
        }
        return cell.value instanceof Double ? "Double" : cell.value instanceof Boolean ? "Boolean" : "String";
    }

    /** The displayed text: the value rendered with the cell's number format. */
    static String text(Cell cell) {
        if (cell == null || cell.value == null) {
            return "";
        }
        if (cell.value instanceof Boolean b) {
            return b ? "TRUE" : "FALSE";
        }
        if (cell.value instanceof String s) {
            return s;
        }
        double d = (Double) cell.value;
        String fmt = cell.format == null ? "General" : cell.format;
        if (fmt.equalsIgnoreCase("General") || fmt.equals("@")) {
            return general(d);
        }
        if (fmt.matches("(?i).*[ymdhs].*") && !fmt.contains("0") && !fmt.contains("#")) {
            return dateText(d, fmt);
        }
        try {
            DecimalFormat df = new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(d);
        } catch (IllegalArgumentException e) {
            return general(d);
        }
    }

    static String general(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e11) {
            return Long.toString((long) d);
        }
        BigDecimal bd = new BigDecimal(d).round(new MathContext(10, RoundingMode.HALF_UP));
        return bd.stripTrailingZeros().toPlainString();
    }

    /** Renders a serial date with the y/m/d/h/s tokens of a number format. */
    static String dateText(double serial, String fmt) {
        long seconds = Math.round(serial * 86400);
        LocalDateTime t = EPOCH.plusSeconds(seconds);
        if (serial < 60) {
            t = t.plusDays(1);
        }
        StringBuilder out = new StringBuilder();
        boolean afterHour = false;
        String f = fmt.replaceAll("\\\\(.)", "$1").replace("\"", "");
        for (int i = 0; i < f.length();) {
            char ch = Character.toLowerCase(f.charAt(i));
            int n = 1;
            while (i + n < f.length() && Character.toLowerCase(f.charAt(i + n)) == ch) {
                n++;
            }
            String part;
            switch (ch) {
                case 'y' -> part = n <= 2 ? String.format("%02d", t.getYear() % 100) : Integer.toString(t.getYear());
                case 'd' -> part = n == 1 ? Integer.toString(t.getDayOfMonth())
                        : n == 2 ? String.format("%02d", t.getDayOfMonth())
                        : t.getDayOfWeek().getDisplayName(n == 3 ? java.time.format.TextStyle.SHORT
                                : java.time.format.TextStyle.FULL, Locale.US);
                case 'h' -> part = pad(t.getHour(), n);
                case 's' -> part = pad(t.getSecond(), n);
                case 'm' -> part = afterHour ? pad(t.getMinute(), n) : n <= 2 ? pad(t.getMonthValue(), n)
                        : t.getMonth().getDisplayName(n == 3 ? java.time.format.TextStyle.SHORT
                                : java.time.format.TextStyle.FULL, Locale.US);
                default -> part = f.substring(i, i + n);
            }
            if (ch == 'h') {
                afterHour = true;
            } else if (ch == 'm' || ch == 'd' || ch == 'y') {
                afterHour = false;
            }
            out.append(part);
            i += n;
        }
        return out.toString();
    }

    private static String pad(int v, int n) {
        return n >= 2 ? String.format("%02d", v) : Integer.toString(v);
    }

    // ---- writing ----

    /** Writes a 2-D values array into the area; null leaves a cell unchanged. */
    void write(Area a, JSONArray rows) {
        if (rows.length() != a.rows()) {
            throw shapeError();
        }
        for (int i = 0; i < a.rows(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row == null || row.length() != a.cols()) {
                throw shapeError();
            }
        }
        for (int i = 0; i < a.rows(); i++) {
            JSONArray row = rows.getJSONArray(i);
            for (int j = 0; j < a.cols(); j++) {
                Object in = row.get(j);
                if (in == JSONObject.NULL) {
                    continue;
                }
                if (in instanceof JSONArray || in instanceof JSONObject) {
                    throw invalid("A cell value must be a number, text, boolean or null.");
                }
                enter(cellForWrite(a.r1 + i, a.c1 + j), in);
            }
        }
    }

    private static GraphStub.GraphError shapeError() {
        return invalid("The number of rows or columns in the input array doesn't match the size or"
                + " dimensions of the range.");
    }

    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?%?");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})|(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?");

    /** Stores one input value the way typing it into a cell would. */
    static void enter(Cell cell, Object in) {
        cell.formula = null;
        if (in instanceof Number n) {
            cell.value = n.doubleValue();
            return;
        }
        if (in instanceof Boolean b) {
            cell.value = b;
            return;
        }
        String s = in.toString();
        if (s.isEmpty()) {
            cell.value = null;
        } else if ("@".equals(cell.format)) {
            cell.value = s;
        } else if (s.startsWith("'")) {
            cell.value = s.substring(1);
        } else if (s.startsWith("=") && s.length() > 1) {
            cell.formula = s;
            cell.value = s;  // formulas are kept as text, not calculated
        } else if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            cell.value = Boolean.valueOf(s.toLowerCase(Locale.ROOT));
        } else if (NUMBER.matcher(s.trim()).matches()) {
            String t = s.trim();
            boolean pct = t.endsWith("%");
            double d = Double.parseDouble(pct ? t.substring(0, t.length() - 1) : t);
            cell.value = pct ? d / 100 : d;
            if (pct && cell.format == null) {
                cell.format = "0%";
            }
        } else {
            Double serial = dateSerial(s.trim());
            cell.value = serial != null ? (Object) serial : s;
            if (serial != null && (cell.format == null || cell.format.equals("General"))) {
                cell.format = serial == Math.rint(serial) ? "m/d/yyyy" : "m/d/yyyy h:mm";
            }
        }
    }

    /** Parses "yyyy-mm-dd" or "m/d/yyyy", optionally followed by " hh:mm[:ss]" or "Thh:mm:ss". */
    static Double dateSerial(String s) {
        String[] parts = s.split("[ T]", 2);
        Matcher d = DATE.matcher(parts[0]);
        if (!d.matches()) {
            return null;
        }
        try {
            LocalDate date = d.group(1) != null
                    ? LocalDate.of(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)))
                    : LocalDate.of(Integer.parseInt(d.group(6)), Integer.parseInt(d.group(4)), Integer.parseInt(d.group(5)));
            double serial = ChronoUnit.DAYS.between(EPOCH.toLocalDate(), date);
            if (parts.length == 2) {
                Matcher t = TIME.matcher(parts[1].replaceAll("(Z|[+-]\\d{2}:?\\d{2})$", ""));
                if (!t.matches()) {
                    return null;
                }
                int secs = Integer.parseInt(t.group(1)) * 3600 + Integer.parseInt(t.group(2)) * 60
                        + (t.group(3) == null ? 0 : Integer.parseInt(t.group(3)));
                serial += secs / 86400.0;
            }
            return serial;
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    // ---- deleting ----

    /** Deletes the area's cells; cells below (up) or to the right (left) move in. */
    void delete(Area a, String shift) {
        if (shift.equalsIgnoreCase("up")) {
            int n = a.rows();
            for (int c = a.c1; c <= a.c2; c++) {
                for (int r = a.r1; r <= grid.size(); r++) {
                    Cell below = get(r + n, c);
                    if (below != null || get(r, c) != null) {
                        put(r, c, below);
                    }
                }
            }
        } else if (shift.equalsIgnoreCase("left")) {
            int n = a.cols();
            for (int r = a.r1; r <= Math.min(a.r2, grid.size()); r++) {
                List<Cell> row = grid.get(r - 1);
                for (int c = a.c1; c <= row.size(); c++) {
                    row.set(c - 1, c + n <= row.size() ? row.get(c + n - 1) : null);
                }
            }
        } else {
            throw invalid("shift must be Up or Left");
        }
        trim();
    }

    private void trim() {
        for (List<Cell> row : grid) {
            while (!row.isEmpty() && row.get(row.size() - 1) == null) {
                row.remove(row.size() - 1);
            }
        }
        while (!grid.isEmpty() && grid.get(grid.size() - 1).isEmpty()) {
            grid.remove(grid.size() - 1);
        }
    }

    int cellCount() {
        int n = 0;
        for (List<Cell> row : grid) {
            n += row.size();
        }
        return n;
    }
}
