package NordeLio;

// ***********************************************************************
/// <class>
/// Initializes symmetric ciphers.
/// </class>
// ***********************************************************************
public class CipherInitializer extends SymmetricCipherBase
{
	// *****************************************************************
	/// <summary>
	/// Creates the specified symmetric algorithm, using the key
	/// and initialization vector.
	/// </summary>
	/// <param name="algorithm">The algorithm: aes, 3des, tripledes,
	/// aes-gcm, aesgcm or aes-ccm.</param>
	/// <param name="key">The key to use.</param>
	/// <param name="iv">The initialization vector,
	/// empty for none.</param>
	/// <param name="encrypt">True if creating an encryptor,
	/// false if creating a decryptor.</param>
	/// <param name="keySize">The key size. Set to zero to use the default.</param>
	/// <param name="macSize">Size of the MAC.  Set to zero to use the default.</param>
	/// <param name="alteredParams">Empty, or a comma delimited string of key/value pairs.
	/// Supported key/value pairs: 
	/// {BlockSize=(value)} The Block size to use.
	/// {FeedbackSize=(value)} The Feedback Size to use.
	/// </param>
	// *****************************************************************
	@Override
	public void initCipher(String algorithm, byte[] key, byte[] iv,
		boolean encrypt, int keySize, int macSize, String alteredParams) throws CryptoException
	{
		// Identify the correct engine.
		String lowerAlgorithm = algorithm.toLowerCase();
		// The algorithm name is matched in lowercase, so "AES" and "aes" pick the same engine.
		if (lowerAlgorithm.equals("aes") || lowerAlgorithm.equals("3des") || lowerAlgorithm.equals("tripledes"))
		{
			// Setup the engine.
			this.engine = new BlockCipherEngine(lowerAlgorithm, "BCFIPS");
		}
		else if (lowerAlgorithm.equals("aes-gcm") || lowerAlgorithm.equals("aesgcm") || lowerAlgorithm.equals("aes-ccm"))
		{
			this.engine = new AeadCipherEngine(lowerAlgorithm, "BCFIPS");
		}
		else
		{
			throw new CryptoException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
		}
		
		// Update the engine with any special parameters provided.
		int feedbackSize = 0;
		// Pairs without exactly one "=" are ignored, and unknown keys do nothing.
		if (alteredParams.length() > 0)
		{
			String[] parts = alteredParams.split(",");
			for (int i = 0; i < parts.length; i++)
			{
				String[] lr = parts[i].split("=");
				if (lr.length == 2)
				{
					CipherParam k = new CipherParam();
					CipherParam v = new CipherParam();
					k.assign(lr[0]);
					v.assign(lr[1]);
					// BlockSize is applied at once, but FeedbackSize waits until after the key and
					// IV are set.
					if      (k.matches("BlockSize"))     	engine.setBlockSize(v.intValue());
					else if (k.matches("FeedbackSize"))   feedbackSize = v.intValue();
				}
			}
		}
		
		// Set properties on the engine.
		engine.setKey(key);
		// An empty IV skips setIv, so the engine keeps its own default.
		if (iv.length > 0)
			engine.setIv(iv);
		
		// Set feedback size.
		if (feedbackSize > 0)
			engine.setFeedbackSize(feedbackSize);
		
		// Set key size.
		if (keySize > 0)
			engine.setKeySize(keySize);
		
		// Set MAC Size
		if (macSize > 0)
			engine.setMacSize(macSize);
		
		// Setup the correct transformer.
		this.encrypt = encrypt;
		// The transformer is made last, after every engine setting is in place.
		if (this.encrypt)
			this.transformer = engine.createEncryptor();
		else
			this.transformer = engine.createDecryptor();
	}
}
