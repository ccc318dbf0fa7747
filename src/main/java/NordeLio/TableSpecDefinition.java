package NordeLio;

/**
 * A DefineTables specification as SpecParser reads it: an optional catalog and schema, and the
 * table source with its range (e.g. Sales_Orders!A1:C4).
 */
public record TableSpecDefinition(String catalogName, String schemaName, String spec) {
}
