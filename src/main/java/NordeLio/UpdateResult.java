package NordeLio;

/**
 * The outcome of an UPDATE or DELETE op: one published row whose RowsAffected holds the count of
 * rows changed (an INSERT publishes the rows it wrote instead).
 */
final class UpdateResult {
    private UpdateResult() {
    }

    static void setAffectedCount(RequestContext context, int count) throws ContextException {
        context.set("RowsAffected", String.valueOf(count));
        context.commitRow();
    }
}
