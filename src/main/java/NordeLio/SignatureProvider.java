package NordeLio;

/**
 * Signs and verifies with one asymmetric key.
 */
interface SignatureProvider
{
	void init(AsymmetricKeyData keyInfo) throws CryptoException;

	AsymmetricKeyData getKey();

	void reset();

	/** Signs plain data, hashed with the named algorithm (as "SHA256"). */
	byte[] sign(byte[] plain, String algorithm, int keySize) throws CryptoException;

	/**
	 * Takes the signature first and the data second.
	 */
	boolean verify(byte[] signature, byte[] data, String algorithm) throws CryptoException;
}
