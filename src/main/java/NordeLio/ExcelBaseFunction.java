/*
 * A package-private subclass of ExcelSheetBase that adds nothing to it.
 */
package NordeLio;

class ExcelBaseFunction extends ExcelSheetBase {}
