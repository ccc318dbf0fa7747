package NordeLio;

/**
 * INFORMATION_SCHEMA.VIEWS: the views.
 */
class ViewsTable extends TablesTable {
    ViewsTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
        types = new String[] {"VIEW"};
    }
}
