package NordeLio;

/**
 * Adds no members to ExcelFunction.
 */
public class ExcelSpecialFunction extends ExcelSheetBase {}
