package NordeLio;

import java.sql.Types;

/**
 * SQL Server column types: Unicode text (NVARCHAR, MAX past 4000 characters), BIT, DATETIME and
 * FLOAT; the rest as standard.
 */
class SqlServerTypeMapper extends TypeMapper {
    @Override
    public String typeName(TableColumn column) {
        switch (column.getDataType()) {
            case Types.VARCHAR:
            case Types.CHAR:
                // Sizes 1 to 4000 keep their length, for example NVARCHAR(50). A size of 0 or
                // less, or above 4000, becomes NVARCHAR(MAX). CHAR is also mapped to NVARCHAR.
                return column.getSize() > 0 && column.getSize() <= 4000 ? "NVARCHAR(" + column.getSize() + ")" : "NVARCHAR(MAX)";
            case Types.BOOLEAN:
                return "BIT";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.DOUBLE:
                return "FLOAT";
            default:
                return super.typeName(column);
        }
    }
}
