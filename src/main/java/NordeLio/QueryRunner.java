package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a listing query to its end, following each page's nextLink, and keeps the rows; a failed
 * page ends the run and its error is kept.
 */
public class QueryRunner {
    private final ListingQuery handler;
    private final List<ExcelRowData> results = new ArrayList<>();
    private final List<ContextException> errors = new ArrayList<>();

    public QueryRunner(ListingQuery handler) {
        this.handler = handler;
    }

    public void run() {
        String url = handler.url();
        try {
            while (!Strings.isEmpty(url)) {
                ExcelRowData[] rows = handler.page(url);
                // Cleared before each page, so the next page is the first non-empty nextLink among
                // this page's rows. A page with no rows, or with no nextLink, ends the run.
                url = null;
                for (ExcelRowData row : rows) {
                    results.add(row);
                    url = Strings.ifEmpty(url, row.get("nextLink"));
                }
            }
        } catch (ContextException e) {
            errors.add(e);
        }
    }

    public List<ExcelRowData> results() {
        return results;
    }

    public List<ContextException> errors() {
        return errors;
    }
}
