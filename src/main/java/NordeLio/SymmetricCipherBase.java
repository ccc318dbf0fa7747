package NordeLio;

/**
 * A symmetric cipher set up by initCipher: its engine and the transform made from it.
 */
abstract class SymmetricCipherBase
{
	protected BlockCipherEngine engine;
	protected boolean encrypt;
	/**
	 * Fields are null until a subclass's initCipher sets them.
	 */
	protected CipherEngine transformer;

	public abstract void initCipher(String algorithm, byte[] key, byte[] iv,
		boolean encrypt, int keySize, int macSize, String alteredParams) throws CryptoException;
}
