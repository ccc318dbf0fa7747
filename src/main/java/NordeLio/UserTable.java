package NordeLio;

/**
 * The MySQL-style user table: one user, any user ('') on any host ('%'), who has the catalog.
 */
class UserTable extends DbTable {
    UserTable(CatalogInfo catalog, TableColumn[] fields) {
        super(catalog, fields);
    }
}
