package NordeLio;

import java.sql.Types;

/**
 * java.sql.Types codes brought to one code per kind: BIT is BOOLEAN.
 */
final class SqlTypes {
    private SqlTypes() {
    }

    static int normalize(int type) {
        // Every other code is returned unchanged.
        return type == Types.BIT ? Types.BOOLEAN : type;
    }
}
