/*
 * Implements JDBC prepared and callable statements on top of JdbcStatement. Setters store values
 * in a sorted index map or an ordered name map, turning streams and readers into byte arrays or
 * strings at once. execute makes the index map into a gap-free list and passes it with the SQL to
 * run. addBatch queues one such list per call: a prepared INSERT or DELETE batch is loaded into a
 * temporary table and run as one script call, while any other batch runs once per set. Every
 * output-parameter getter throws, and registering an output parameter has no effect.
 */
package NordeLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The prepared and callable statement base: it keeps the SQL and its parameter values (by index
 * for ?, by name for a procedure's named inputs) and runs them through JdbcStatement. The results of a
 * procedure come back as a result set, not as output parameters.
 */
public class JdbcPreparedStatement extends JdbcStatement implements CallableStatement {
    /**
     * Fixed at construction; every execute and every batch entry runs this same SQL.
     */
    protected final String sql;
    /**
     * Values by 1-based ? index; the sorted keys let parameterList take the highest index with
     * lastKey and walk from 1 up to it.
     */
    protected final TreeMap<Integer, Object> parameters = new TreeMap<>();
    /**
     * Values by name, in the order each name was first set; setting a name again replaces its
     * value without moving it.
     */
    protected final Map<String, Object> namedParameters = new LinkedHashMap<>();
    /**
     * One gap-free value list per addBatch call, in call order; emptied by clearBatch and at the
     * end of a successful executeBatch.
     */
    protected final List<List<Object>> parameterBatch = new ArrayList<>();

    public JdbcPreparedStatement(JdbcConnection conn, String sql, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Kind, result set type, concurrency and holdability go to JdbcStatement unchanged; only
        // the SQL is kept here.
        super(conn, kind, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.sql = sql;
    }

    /**
     * Only indexes below 1 are rejected; there is no upper bound, and setting an index again
     * overwrites the earlier value.
     */
    protected void setParameter(int parameterIndex, Object value) throws SQLException {
        checkOpen();
        if (parameterIndex < 1) {
            // SQLState 07009 is the standard code for an invalid descriptor index.
            throw new SQLException("Invalid parameter index [" + parameterIndex + "].", "07009");
        }
        parameters.put(parameterIndex, value);
    }

    /**
     * Names get no check beyond checkOpen: any string is stored, and a repeated name replaces the
     * earlier value.
     */
    protected void setParameter(String parameterName, Object value) throws SQLException {
        checkOpen();
        namedParameters.put(parameterName, value);
    }

    /** The parameter values in order; a ? that was not set is an error. */
    protected List<Object> parameterList() throws SQLException {
        List<Object> values = new ArrayList<>();
        // An empty map gives last = 0, so the loop is skipped and an empty list comes back.
        int last = parameters.isEmpty() ? 0 : parameters.lastKey();
        for (int i = 1; i <= last; i++) {
            // One gap fails the whole list: with indexes 1 and 3 set, i = 2 throws 07001. A
            // setNull value still counts as set, because its key is present with a null value.
            if (!parameters.containsKey(i)) {
                throw new SQLException("The parameter [" + i + "] is not set.", "07001");
            }
            values.add(parameters.get(i));
        }
        return values;
    }

    /**
     * The whole stream is read into memory, so the length arguments of the callers play no part; a
     * null stream becomes a null parameter, and an IOException becomes an SQLException with the
     * same message and cause.
     */
    private static byte[] readBytes(InputStream in) throws SQLException {
        try {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private static String readText(Reader in) throws SQLException {
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Copies 4096 chars at a time until read returns -1, so the result is the reader's full
        // text whatever length the caller passed.
        char[] buf = new char[4096];
        try {
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return sb.toString();
    }

    /**
     * Returned rather than thrown, so each getter can write throw noOutputParameters() and the
     * compiler sees the method end in a throw.
     */
    private static SQLException noOutputParameters() {
        return new SQLFeatureNotSupportedException("Output parameters are not supported: read the procedure's result set.");
    }

    @Override
    protected ResultSet newResultSet() throws SQLException {
        // Result sets of this statement are JdbcResultSet objects tied to it and to its
        // connection.
        return new JdbcResultSet(this, conn);
    }

    @Override
    public boolean execute() throws SQLException {
        // parameterList runs before run, so an unset ? fails with 07001 before anything is
        // executed.
        return run(sql, parameterList());
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // When run reports no result set, as after a statement that only updates, the caller gets
        // an exception rather than an empty result.
        if (!execute()) {
            throw new SQLException("The statement did not return a result set.");
        }
        return getResultSet();
    }

    @Override
    public int executeUpdate() throws SQLException {
        execute();
        // An update count of -1, the JDBC value for no count, is reported as 0, so this method
        // never returns a negative number.
        return Math.max(getUpdateCount(), 0);
    }

    @Override
    public void addBatch() throws SQLException {
        // Queues a new list built from the current values; the index map is not cleared, so values
        // that are not set again carry over to the next addBatch.
        parameterBatch.add(parameterList());
    }

    @Override
    public void clearBatch() {
        // The parent's batch and the parameter sets here are separate lists, so both are cleared.
        super.clearBatch();
        parameterBatch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        // The single-statement path is tried first; null means it did not apply, either because
        // the SQL is not an INSERT or DELETE or because no sets are queued.
        int[] counts = runThroughTempTable();
        if (counts == null) {
            counts = new int[parameterBatch.size()];
            // Fallback: each set runs on its own in addBatch order, and a count of -1 becomes 0;
            // an empty batch yields an empty array.
            for (int i = 0; i < counts.length; i++) {
                run(sql, parameterBatch.get(i));
                counts[i] = Math.max(getUpdateCount(), 0);
            }
        }
        // Reached only when nothing was thrown, so a batch that fails keeps its sets until
        // clearBatch.
        parameterBatch.clear();
        return counts;
    }

    /**
     * A batch of a prepared INSERT or DELETE runs as one statement: each parameter set's assigned
     * values and WHERE equalities make one row of the temporary table <table>#TEMP, which the
     * statement reads as its source; LastResultInfo then holds each row's result. Null for others.
     */
    private int[] runThroughTempTable() throws SQLException {
        try {
            // The SQL is parsed again on each call; this one Query object then receives each set's
            // values in turn.
            Query query = Query.parse(sql);
            StatementType type = query.getStatementType();
            if (parameterBatch.isEmpty() || (type != StatementType.INSERT && type != StatementType.DELETE)) {
                return null;
            }
            List<ExcelRowData> rows = new ArrayList<>();
            for (List<Object> values : parameterBatch) {
                for (int i = 0; i < values.size(); i++) {
                    // Values bind by position, element 0 of a set to ? number 1, and each set
                    // overwrites the previous set's values on the same query.
                    query.setParameter(i + 1, values.get(i));
                }
                ExcelRowData row = new ExcelRowData();
                for (Expression c : query.getColumns()) {
                    // Each assigned column becomes a field of the row, with its current value
                    // turned into text by toText(null).
                    row.set(c.getName(), c.getValue().toText(null));
                }
                // Equalities in the WHERE add more fields: for DELETE FROM T WHERE Id = ? with a
                // set holding 7, the row gets Id = 7.
                equalities(query.getWhere(), row);
                rows.add(row);
            }
            // a DELETE's ids go in ascending order (the op deletes them from the highest down)
            rows.sort(Comparator.comparingInt(r -> Strings.toInt(r.get("Id"), 0)));
            ExcelConnection connection = conn.getExcelConnection();
            // The temporary table is named after the target, so Orders gives Orders#TEMP; it is
            // created with no columns before any row goes in.
            String temp = query.getTableName() + "#TEMP";
            connection.getDataEngine().createTable(temp, new TableColumn[0]);
            StringBuilder select = new StringBuilder();
            // The SELECT lists the first row's field names in brackets, so Id and Name give [Id],
            // [Name]; a field found only in later rows is not selected.
            for (String name : rows.get(0).getNames()) {
                select.append(select.length() == 0 ? "[" : ", [").append(name).append(']');
            }
            for (ExcelRowData row : rows) {
                connection.getDataEngine().insertRow(temp, row);
            }
            // The statement's source becomes a SELECT over the temporary table, so one run reads
            // every queued set as a row.
            query.setSource(Query.parse("SELECT " + select + " FROM [" + temp + "]").getSelect());
            ExcelRowData inputs = new ExcelRowData();
            inputs.set("Table", query.getTableName());
            // An INSERT runs the POST operation and a DELETE runs the DELETE operation, with the
            // target table as the Table input and the rewritten query passed along.
            ScriptEngine.select(connection, "SYS_DATA.RSD", type == StatementType.INSERT ? "POST" : "DELETE", inputs, query);
            DataTable results = connection.getDataEngine().getTable(DataEngine.RESULTS);
            int[] counts = new int[rows.size()];
            // Counts follow the sorted row order, one per RESULTS row: a true Success gives 1, any
            // other value gives EXECUTE_FAILED. If RESULTS has fewer rows than the batch, the rest
            // stay 0, so three sets with results true, false give [1, EXECUTE_FAILED, 0].
            for (int i = 0; i < counts.length && results.next(); i++) {
                counts[i] = Strings.toBoolean(results.getValue(results.indexOf("Success")), false) ? 1 : EXECUTE_FAILED;
            }
            return counts;
        } catch (ContextException e) {
            // A ContextException reaches the caller as an SQLException with SQLState HY000, its
            // message and the original as cause.
            throw new SQLException(e.getMessage(), "HY000", e);
        }
    }

    /** Sets column = value of each equality the condition ANDs together on the row. */
    private static void equalities(Expression condition, ExcelRowData row) {
        // AND nodes are split and both sides walked, so A = 1 AND B = 2 AND C = 3 sets all three
        // fields; an OR node adds nothing.
        if (condition instanceof LogicalExpression && ((LogicalExpression) condition).getOperator() == LogicalOperator.And) {
            equalities(((LogicalExpression) condition).getLeft(), row);
            equalities(((LogicalExpression) condition).getRight(), row);
        } else if (condition instanceof Comparison && "=".equals(((Comparison) condition).getOperator())
                && ((Comparison) condition).getLeft() instanceof ColumnRef && ((Comparison) condition).getRight().getValue() != null) {
            // Only column = value is taken, with the column on the left: Id = 5 sets Id to "5",
            // while 5 = Id or Id > 5 adds nothing.
            row.set(((Comparison) condition).getLeft().getName(), ((Comparison) condition).getRight().getValue().toText(null));
        }
    }

    @Override
    public void clearParameters() {
        // Only the stored values are dropped; queued batch sets stay.
        parameters.clear();
        namedParameters.clear();
    }

    @Override
    public ResultSetMetaData getMetaData() {
        // Returns null instead of describing the columns, so callers must be ready for null.
        return null;
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Parameter counts and types are never described; every call throws.
        throw new SQLFeatureNotSupportedException("Parameter metadata is not supported.");
    }

    @Override
    public boolean wasNull() throws SQLException {
        // wasNull belongs to reading output parameters, which this class does not offer, so it
        // throws like the getters.
        throw noOutputParameters();
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        // Objects such as Array, Blob, Clob and Ref are stored as given, not read out, unlike the
        // stream setters.
        setParameter(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // The stream is read in full now, so the caller may close it once this returns; the length
        // overloads below ignore their length.
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        // A Blob given as a stream is stored as a byte array, while one given as a Blob object is
        // stored as that object.
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // Primitive values are boxed into the map as Boolean, Byte, Integer and so on.
        setParameter(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        // The array is stored by reference, so changing it after this call changes the value that
        // is sent.
        setParameter(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        // Readers are read to a String now; the int and long lengths of the overloads below play
        // no part.
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // The Calendar is ignored and the Date is stored unchanged; the Time and Timestamp
        // overloads do the same.
        setParameter(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        setParameter(parameterIndex, readText(x));
    }

    @Override
    public void setNString(int parameterIndex, String x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The SQL type is ignored and null is stored, which still counts as a set index for
        // parameterList.
        setParameter(parameterIndex, null);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        setParameter(parameterIndex, null);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // The target SQL type, and the scale in the next overload, are ignored; the object is
        // stored as passed.
        setParameter(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        setParameter(parameterIndex, x);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Takes the same path as the other streams: the raw bytes are stored without any decoding.
        setParameter(parameterIndex, readBytes(x));
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        // No getter reads a value back, not even one stored through a setter; each throws
        // SQLFeatureNotSupportedException.
        throw noOutputParameters();
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // The scale argument changes nothing; this deprecated form throws like the rest.
        throw noOutputParameters();
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        // Named getters throw too, even for a name already stored in namedParameters.
        throw noOutputParameters();
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        // Primitive getters throw rather than return 0 or false, so an absent value is never
        // mistaken for a real one.
        throw noOutputParameters();
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        throw noOutputParameters();
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        throw noOutputParameters();
    }

    /**
     * Registering an output parameter is accepted and stores nothing, so code that registers
     * outputs before execute still runs, but nothing registered can be read back.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    }

    /**
     * The index form does no range check either, so index 0 is accepted here, unlike in
     * setParameter.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    }

    /**
     * The named setters mirror the index ones: streams and readers are read in full, length,
     * Calendar, SQL type and scale arguments are ignored, and the value goes to namedParameters.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        setParameter(parameterName, readBytes(x));
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        // As with the index form, the array is stored by reference rather than copied.
        setParameter(parameterName, x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setClob(String parameterName, Reader x) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setNClob(String parameterName, Reader x) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        setParameter(parameterName, readText(x));
    }

    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        // A named null is stored under its name; the SQL type and type name are ignored.
        setParameter(parameterName, null);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setParameter(parameterName, null);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        setParameter(parameterName, x);
    }

    @Override
    public void setURL(String parameterName, URL x) throws SQLException {
        // The URL object itself is stored; it is neither fetched nor turned into text.
        setParameter(parameterName, x);
    }
}
