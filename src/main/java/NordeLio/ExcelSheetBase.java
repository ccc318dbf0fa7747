package NordeLio;

/**
 * The base of the sheet classes; it holds nothing of its own.
 */
public class ExcelSheetBase {
}
