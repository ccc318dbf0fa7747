package NordeLio;

/**
 * The server-side page provider of a SELECT: each page is a separate range request, and its token
 * is the first sheet row of the next page. An op primes it with the page size and first row and
 * marks a non-numeric token (a first call that reads nothing), which stands for that first row.
 */
public class PageCursor extends PagingProvider {
    private int startRow;

    public PageCursor() {
        // Enabled from the start, so takeNext hands out tokens with no further setup.
        setEnabled(true);
    }

    /** Pages are sized by the op that reads them; the cursor keeps rows only. */
    public void setPageSize(int pageSize) {
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    @Override
    public void mark(String next) {
        // Worked: with startRow 101, mark("x") stores "101" and mark("250") stores "250".
        super.mark(Strings.isInteger(next) ? next : String.valueOf(startRow));
    }

    /** The first row of the page of a token; out[0] is set to it too. */
    public static int parse(String link, int[] out) {
        // out needs at least one slot; it receives the same value that is returned.
        out[0] = Strings.parseInt(link);
        return out[0];
    }
}
