package NordeLio;

/**
 * A parameter or result column of a procedure as the metadata lists it (none here).
 */
class ProcedureColumnInfo {
}
