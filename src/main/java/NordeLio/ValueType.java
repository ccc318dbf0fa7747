package NordeLio;

/**
 * The kind of a literal as written in a statement. A PARAMETER is a ? or @name placeholder whose
 * value is bound before the statement runs.
 */
public enum ValueType {
    STRING, NUMBER, BOOLEAN, DATETIME, NULL, PARAMETER
}
