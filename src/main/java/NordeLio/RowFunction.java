package NordeLio;

/**
 * A formatter that renders a whole row as text.
 */
public interface RowFunction {
    String render(ExcelRowData row, String[] args) throws ContextException;
}
