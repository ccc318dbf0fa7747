/*
 * Contract for reading a spreadsheet: list its sheet names, read one cell's value, close.
 */
package NordeLio;

import java.util.List;

public interface SpreadsheetReader
{
	public List<String> listSheetNames() throws Exception;

	public String readValue(String cell, boolean numericValue) throws Exception;

	public void close();
}
