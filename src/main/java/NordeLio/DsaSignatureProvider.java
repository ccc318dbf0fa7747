package NordeLio;

public class DsaSignatureProvider implements SignatureProvider
{
	SignatureEngine provider = new SignatureEngine("DSA");
	AsymmetricKeyData key = new AsymmetricKeyData();

	/* (non-Javadoc)
	 * @see NordeLio.SignatureProvider#init(NordeLio.AsymmetricKeyData)
	 */
	@Override
	public void init(AsymmetricKeyData keyInfo)
		throws CryptoException
	{
		// Each init makes a new engine, so no state from an earlier key carries over.
		provider = new SignatureEngine("DSA");
		provider.init(keyInfo);
		key = keyInfo;
	}

	/* (non-Javadoc)
	 * @see NordeLio.SignatureProvider#getKey()
	 */
	@Override
	public AsymmetricKeyData getKey()
	{
		return key;
	}

	/* (non-Javadoc)
	 * @see NordeLio.SignatureProvider#reset()
	 */
	@Override
	public void reset()
	{
		provider.reset();
	}

	/* (non-Javadoc)
	 * @see NordeLio.SignatureProvider#sign(byte[], java.lang.String, int)
	 */
	@Override
	public byte[] sign(byte[] plain, String algorithm, int keySize)
		throws CryptoException
	{
		// keySize is ignored; the engine signs with the algorithm only.
		return provider.sign(plain, algorithm);
	}

	/* (non-Javadoc)
	 * @see NordeLio.SignatureProvider#verify(byte[], byte[], java.lang.String)
	 */
	@Override
	public boolean verify(
		byte[] signature,
		byte[] data,
		String algorithm)
		throws CryptoException
	{
		// The engine takes the data first and the signature last, the reverse of this method's
		// order.
		return provider.verify(data, algorithm, signature);
	}
}
