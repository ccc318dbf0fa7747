/*
 * Subclass of ExcelSheetBase that adds no members; all its behaviour is inherited.
 */
package NordeLio;

class ExcelPlaceholderSheet extends ExcelSheetBase
{
}
