// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: one worksheet of an in-memory workbook, its cells, A1 addresses,
// the range answer (values, text, numberFormat, valueTypes, formulas), writes and deletes.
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

/**
 * Holds one worksheet as a list of rows of nullable Cell objects, grown on demand by put and
 * trimmed after deletes, with columnFormats giving new cells below row 1 their format. resolve
 * turns an A1 address into a 1-based Area checked against the sheet's limits, and write and enter
 * store typed input. rangeJson builds the values, text, numberFormat, valueTypes and formulas
 * arrays from the same cells, with text and dateText rendering numbers through each cell's format.
 */
final class Sheet {
    static final LocalDateTime EPOCH = LocalDateTime.of(1899, 12, 30, 0, 0);
    private static final Pattern PART = Pattern.compile("\\$?([A-Za-z]{0,3})\\$?([0-9]{0,7})");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})|(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?");

    /** One cell: value is null (empty), a Double, a Boolean or a String. */
    static final class Cell {
        Object value;
        String format;
        String formula;
    }

    /** A block of cells, 1-based and inclusive. */
    record Area(int r1, int c1, int r2, int c2) {
        int rows() {
            return r2 - r1 + 1;
        }

        int cols() {
            return c2 - c1 + 1;
        }
    }

    final String id;
    final String name;
    final List<List<Cell>> grid = new ArrayList<>();
    /** Whole-column formats below the header row; new cells there take them. */
    final Map<Integer, String> columnFormats = new HashMap<>();

    Sheet(String id, String name) {
        this.id = id;
        this.name = name;
    }

    JSONObject toJson(int position) {
        return new JSONObject().put("id", id).put("name", name).put("position", position).put("visibility", "Visible");
    }

    Cell get(int r, int c) {
        List<Cell> row = r >= 1 && r <= grid.size() ? grid.get(r - 1) : List.of();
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

    int width() {
        return grid.stream().mapToInt(List::size).max().orElse(0);
    }

    int cellCount() {
        return grid.stream().mapToInt(List::size).sum();
    }

    /** The bounding box of the cells that hold a value, or null for an empty sheet. */
    Area used() {
        int r1 = 0, c1 = Integer.MAX_VALUE, r2 = 0, c2 = 0;
        for (int r = 1; r <= grid.size(); r++) {
            for (int c = 1; c <= grid.get(r - 1).size(); c++) {
                if (get(r, c) != null && get(r, c).value != null) {
                    r1 = r1 == 0 ? r : r1;
                    r2 = r;
                    c1 = Math.min(c1, c);
                    c2 = Math.max(c2, c);
                }
            }
        }
        return r1 == 0 ? null : new Area(r1, c1, r2, c2);
    }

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

    String address(Area a) {
        String sheet = name.matches("[A-Za-z_][A-Za-z0-9_.]*") ? name : "'" + name.replace("'", "''") + "'";
        String first = columnName(a.c1) + a.r1, last = columnName(a.c2) + a.r2;
        return sheet + "!" + (first.equals(last) ? first : first + ":" + last);
    }

    /**
     * Resolves "B2", "a21:z40", "5:10" or "A:C", optionally after "Sheet1!". Whole rows span the
     * columns the sheet has cells in, whole columns the rows it has.
     */
    Area resolve(String text) {
        String addr = text.trim();
        int bang = addr.lastIndexOf('!');
        if (bang >= 0) {
            String sheet = addr.substring(0, bang).replaceAll("^'(.*)'$", "$1").replace("''", "'");
            if (!sheet.equalsIgnoreCase(name)) {
                throw invalid("The address names another worksheet: " + text);
            }
            addr = addr.substring(bang + 1);
        }
        String[] ends = addr.split(":", -1);
        int[] row = new int[2], col = new int[2];
        for (int i = 0; i < 2 && ends.length <= 2; i++) {
            Matcher m = PART.matcher(ends[Math.min(i, ends.length - 1)]);
            if (!m.matches() || m.group(0).isEmpty()) {
                throw invalid("Invalid address: " + text);
            }
            row[i] = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2));
            col[i] = m.group(1).isEmpty() ? 0 : columnNumber(m.group(1));
        }
        boolean wholeRows = col[0] == 0 && col[1] == 0, wholeCols = row[0] == 0 && row[1] == 0;
        if (ends.length > 2 || (col[0] == 0) != (col[1] == 0) || (row[0] == 0) != (row[1] == 0)
                || (ends.length == 1 && (wholeRows || wholeCols))) {
            throw invalid("Invalid address: " + text);
        }
        // The real service keeps all 16384 columns or 1048576 rows in a whole-row or whole-column
        // range, but here those spans shrink to the sheet's own cells, so rowCount, columnCount
        // and the arrays come out smaller.
        Area a = new Area(wholeCols ? 1 : Math.min(row[0], row[1]), wholeRows ? 1 : Math.min(col[0], col[1]),
                wholeCols ? Math.max(1, grid.size()) : Math.max(row[0], row[1]),
                wholeRows ? Math.max(1, width()) : Math.max(col[0], col[1]));
        if (a.r2 > 1048576 || a.c2 > 16384) {
            throw invalid("The address is outside the worksheet: " + text);
        }
        return a;
    }

    static GraphStub.GraphError invalid(String message) {
        return new GraphStub.GraphError(400, "InvalidArgument", message);
    }

    JSONObject rangeJson(Area a) {
        String[] keys = {"values", "text", "numberFormat", "valueTypes", "formulas"};
        JSONArray[] all = new JSONArray[keys.length];
        for (int k = 0; k < keys.length; k++) {
            all[k] = new JSONArray();
        }
        for (int r = a.r1; r <= a.r2; r++) {
            JSONArray[] row = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
            for (int c = a.c1; c <= a.c2; c++) {
                Cell cell = get(r, c);
                Object value = jsonValue(cell);
                String format = cell != null ? cell.format : r >= 2 ? columnFormats.get(c) : null;
                row[0].put(value);
                row[1].put(text(cell));
                row[2].put(format == null ? "General" : format);
                // The real service can also report an Error type, but nothing here computes a
                // value, so that type never appears.
                row[3].put(cell == null || cell.value == null ? "Empty" : cell.value instanceof Double ? "Double"
                        : cell.value instanceof Boolean ? "Boolean" : "String");
                row[4].put(cell != null && cell.formula != null ? cell.formula : value);
            }
            for (int k = 0; k < keys.length; k++) {
                all[k].put(row[k]);
            }
        }
        JSONObject out = new JSONObject().put("address", address(a)).put("addressLocal", address(a))
                .put("cellCount", (long) a.rows() * a.cols()).put("columnCount", a.cols()).put("rowCount", a.rows())
                .put("columnIndex", a.c1 - 1).put("rowIndex", a.r1 - 1);
        for (int k = 0; k < keys.length; k++) {
            out.put(keys[k], all[k]);
        }
        return out;
    }

    static Object jsonValue(Cell cell) {
        if (cell == null || cell.value == null) {
            return "";
        }
        return cell.value instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) d.longValue() : cell.value;
    }

    /** The displayed text: the value rendered with the cell's number format. */
    static String text(Cell cell) {
        if (cell == null || cell.value == null) {
            return "";
        }
        if (!(cell.value instanceof Double d)) {
            return cell.value instanceof Boolean b ? (b ? "TRUE" : "FALSE") : cell.value.toString();
        }
        String fmt = cell.format == null ? "General" : cell.format;
        if (fmt.matches("(?i).*[ymdhs].*") && !fmt.matches(".*[0#].*") && !fmt.equalsIgnoreCase("General")) {
            return dateText(d, fmt);
        }
        try {
            if (!fmt.equalsIgnoreCase("General") && !fmt.equals("@")) {
                DecimalFormat df = new DecimalFormat(fmt, DecimalFormatSymbols.getInstance(Locale.US));
                df.setRoundingMode(RoundingMode.HALF_UP);
                return df.format(d);
            }
        } catch (IllegalArgumentException e) {
            // not a number pattern DecimalFormat knows: show it as General
        }
        if (d == Math.rint(d) && Math.abs(d) < 1e11) {
            return Long.toString(d.longValue());
        }
        return new BigDecimal(d).round(new MathContext(10, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString();
    }

    /** Renders a serial date with the y, m, d, h, s tokens of a number format ("m" after "h" = minutes). */
    static String dateText(double serial, String fmt) {
        LocalDateTime t = EPOCH.plusSeconds(Math.round(serial * 86400)).plusDays(serial < 60 ? 1 : 0);
        StringBuilder out = new StringBuilder();
        boolean afterHour = false;
        for (int i = 0; i < fmt.length();) {
            char ch = Character.toLowerCase(fmt.charAt(i));
            int n = 1;
            while (i + n < fmt.length() && Character.toLowerCase(fmt.charAt(i + n)) == ch) {
                n++;
            }
            int v = switch (ch) {
                case 'y' -> n <= 2 ? t.getYear() % 100 : t.getYear();
                case 'm' -> afterHour ? t.getMinute() : t.getMonthValue();
                case 'd' -> t.getDayOfMonth();
                case 'h' -> t.getHour();
                case 's' -> t.getSecond();
                default -> -1;
            };
            out.append(v < 0 ? fmt.substring(i, i + n).replace("\\", "") : n >= 2 ? String.format("%02d", v) : v);
            afterHour = ch == 'h' || (afterHour && "yd".indexOf(ch) < 0 && ch != 'm');
            i += n;
        }
        return out.toString();
    }

    /** Writes a 2-D values array into the area; null leaves a cell unchanged. */
    void write(Area a, JSONArray rows) {
        for (int i = 0; i < a.rows(); i++) {
            if (rows.length() != a.rows() || rows.optJSONArray(i) == null || rows.getJSONArray(i).length() != a.cols()) {
                throw invalid("The number of rows or columns in the input array doesn't match the size or dimensions of the range.");
            }
        }
        for (int i = 0; i < a.rows(); i++) {
            for (int j = 0; j < a.cols(); j++) {
                Object in = rows.getJSONArray(i).get(j);
                if (in instanceof JSONArray || in instanceof JSONObject) {
                    throw invalid("A cell value must be a number, text, boolean or null.");
                }
                if (in != JSONObject.NULL) {
                    enter(cellForWrite(a.r1 + i, a.c1 + j), in);
                }
            }
        }
    }

    /** Stores one input value the way typing it into the cell would. */
    static void enter(Cell cell, Object in) {
        String s = in.toString();
        Double serial = in instanceof String ? dateSerial(s.trim()) : null;
        // Formulas are never evaluated in this stub: a text starting with "=" is kept as the
        // cell's value and shows as a String in valueTypes, whereas the real service stores the
        // formula and returns its computed result in values.
        cell.formula = s.startsWith("=") && s.length() > 1 && in instanceof String ? s : null;
        if (in instanceof Number n) {
            cell.value = n.doubleValue();
        } else if (in instanceof Boolean || s.isEmpty() || "@".equals(cell.format) || cell.formula != null) {
            cell.value = s.isEmpty() ? null : in;  // text cells and formulas keep the text as typed
        } else if (s.startsWith("'")) {
            cell.value = s.substring(1);
        } else if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            cell.value = Boolean.valueOf(s.toLowerCase(Locale.ROOT));
        } else if (NUMBER.matcher(s.trim()).matches()) {
            cell.value = Double.parseDouble(s.trim());
        } else if (serial != null) {
            cell.value = serial;
            if (cell.format == null || cell.format.equals("General")) {
                cell.format = serial == Math.rint(serial) ? "m/d/yyyy" : "m/d/yyyy h:mm";
            }
        } else {
            cell.value = s;
        }
    }

    /** Parses "yyyy-mm-dd" or "m/d/yyyy", optionally followed by " hh:mm[:ss]" or "Thh:mm:ss". */
    static Double dateSerial(String s) {
        String[] parts = s.split("[ T]", 2);
        Matcher d = DATE.matcher(parts[0]);
        Matcher t = TIME.matcher(parts.length == 2 ? parts[1].replaceAll("(Z|[+-]\\d{2}:?\\d{2})$", "") : "0:00");
        if (!d.matches() || !t.matches()) {
            return null;
        }
        try {
            LocalDate date = d.group(1) != null
                    ? LocalDate.of(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)))
                    : LocalDate.of(Integer.parseInt(d.group(6)), Integer.parseInt(d.group(4)), Integer.parseInt(d.group(5)));
            int secs = Integer.parseInt(t.group(1)) * 3600 + Integer.parseInt(t.group(2)) * 60
                    + (t.group(3) == null ? 0 : Integer.parseInt(t.group(3)));
            return ChronoUnit.DAYS.between(EPOCH.toLocalDate(), date) + secs / 86400.0;
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    /** Deletes the area's cells; with shift "up" the cells below move up into its columns. */
    void deleteUp(Area a) {
        for (int c = a.c1; c <= a.c2; c++) {
            for (int r = a.r1; r <= grid.size(); r++) {
                if (get(r + a.rows(), c) != null || get(r, c) != null) {
                    put(r, c, get(r + a.rows(), c));
                }
            }
        }
        for (List<Cell> row : grid) {
            while (!row.isEmpty() && row.get(row.size() - 1) == null) {
                row.remove(row.size() - 1);
            }
        }
        while (!grid.isEmpty() && grid.get(grid.size() - 1).isEmpty()) {
            grid.remove(grid.size() - 1);
        }
    }
}
