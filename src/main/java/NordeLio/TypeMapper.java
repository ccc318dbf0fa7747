package NordeLio;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names the column types of a target database for CREATE TABLE: the standard SQL name of the
 * java.sql.Types code, with the size of a character type.
 */
public class TypeMapper {
    public String typeName(TableColumn column) {
        int type = column.getDataType();
        String name = JDBCType.valueOf(type).getName();
        return (type == Types.VARCHAR || type == Types.CHAR) && column.getSize() > 0 ? name + "(" + column.getSize() + ")" : name;
    }
}
