/*
 * Receives a column mapping so it can be inspected or adjusted before use.
 */
package NordeLio;

public interface MetadataCallback
{
	void onMetadata(ColumnMapping data)
		throws Exception;
}
