/*
 * A public subclass of ExcelSheetBase with no members of its own.
 */
package NordeLio;

public class ExcelSpecialFunction extends ExcelSheetBase {}
