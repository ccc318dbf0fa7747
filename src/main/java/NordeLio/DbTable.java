package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The MySQL-style db table: any user on any host has the catalog.
 */
class DbTable extends StaticSchemaTable {
    private final CatalogInfo catalogInfo;

    DbTable(CatalogInfo catalog, TableColumn[] fields) {
        super(fields);
        this.catalogInfo = catalog;
    }

    @Override
    List<MapTable> rows() {
        List<MapTable> rows = new ArrayList<>();
        // The single row uses host "%" and an empty user, which match any host and any user. Db is
        // the catalog's text.
        rows.add(row("Host", "%", "User", "", "Db", catalogInfo.toString()));
        return rows;
    }
}
