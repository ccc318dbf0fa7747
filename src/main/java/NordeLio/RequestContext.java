package NordeLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context an op runs in: its input item, attributes (a sub-request sees its parent's), and its
 * output, where rows are built with set and published with commitRow. A listener of a sub-request
 * builds its output row from the rows it receives (TableLoader.applyMapping).
 */
public class RequestContext {
    /** The context whose listener a sub-request is delivering a row to on this thread. */
    private static final ThreadLocal<RequestContext> DELIVERING = new ThreadLocal<>();

    private final RequestContext parent;
    private final ExcelRowData input;
    private final RowConsumer output;
    private final Map<String, Object> attributes = new HashMap<>();
    private ExcelRowData currentRow = new ExcelRowData();
    private Object handler;

    /** A top-level context whose committed rows go to output. */
    public RequestContext(ExcelRowData input, RowConsumer output) {
        this(null, input, output);
    }

    private RequestContext(RequestContext parent, ExcelRowData input, RowConsumer output) {
        this.parent = parent;
        this.input = input;
        this.output = output;
    }

    public ExcelRowData getInput() {
        return input;
    }

    /** One value of the input. */
    public String getProperty(String name) {
        return input.get(name);
    }

    public Object getAttribute(String name) {
        Object value = attributes.get(name.toLowerCase());
        // Names are lowercased, so lookups ignore case. A null value here falls through to the
        // parent, so setting null cannot hide a parent's value.
        return value == null && parent != null ? parent.getAttribute(name) : value;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name.toLowerCase(), value);
    }

    public ExcelRowData createItem() {
        return new ExcelRowData();
    }

    /** Runs op on the input and returns the rows it produced. */
    public ExcelRowData[] execute(RequestSource op, ExcelRowData in) throws ContextException {
        List<ExcelRowData> rows = new ArrayList<>();
        // The sub-context's parent is this one, so the op sees these attributes. Its committed
        // rows are gathered in order.
        new RequestContext(this, in, rows::add).run(op);
        return rows.toArray(new ExcelRowData[0]);
    }

    /** Runs op on the input and hands each of its rows to listener, which builds this context's rows. */
    public void execute(RequestSource op, ExcelRowData in, RowConsumer listener) throws ContextException {
        new RequestContext(this, in, row -> {
            // The previous value is restored afterwards, so a listener that itself runs execute
            // leaves the right context in place once it returns.
            RequestContext previous = DELIVERING.get();
            // The delivering context is this one, not the sub-context, so currentOutput gives the
            // row this listener is building.
            DELIVERING.set(this);
            try {
                listener.processRow(row);
            } finally {
                DELIVERING.set(previous);
            }
        }).run(op);
    }

    /** Runs op now on a copy of the item, writing its rows to this context's output. */
    public void addRequest(RequestSource op, ExcelRowData item) throws ContextException {
        // The copy keeps the op's changes off the caller's item. The op's rows go straight to this
        // context's output.
        new RequestContext(this, item.copy(), output).run(op);
    }

    private void run(RequestSource op) throws ContextException {
        op.process(this);
        // Only the handler of this context counts. It is checked once, after process returns.
        if (RequestRunner.isRunner(handler)) {
            ((RequestRunner) handler).run(this);
        }
    }

    public void set(String name, String value) {
        currentRow.set(name, value);
    }

    public ExcelRowData currentRow() {
        return currentRow;
    }

    /** Publishes the current row and starts a new one. */
    public void commitRow() throws ContextException {
        // The row is swapped out before it is emitted. A consumer that calls set while receiving
        // it then writes to the new row, not the published one.
        ExcelRowData row = currentRow;
        currentRow = new ExcelRowData();
        emit(row);
    }

    /** Publishes a row as it is. */
    public void emit(ExcelRowData row) throws ContextException {
        output.processRow(row);
    }
    /** The current output row of the context whose listener is receiving a row on this thread, or null. */
    public static ExcelRowData currentOutput() {
        RequestContext context = DELIVERING.get();
        // Null on a thread where no listener is receiving a row.
        return context == null ? null : context.currentRow;
    }

    public Object getHandler() {
        return handler;
    }

    /** A RequestRunner set while an op runs calls it again once it returns. */
    public void setHandler(Object handler) {
        this.handler = handler;
    }
}
