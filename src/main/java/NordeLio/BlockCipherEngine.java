/*
 * Collects a cipher's settings (key, IV and sizes) through setters, then builds a CipherEngine for
 * one direction from a JCE Cipher of the named provider. Subclasses change the mode by overriding
 * transformation and parameters, which create calls each time an engine is built.
 */
package NordeLio;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES or triple DES in CBC mode with PKCS#7 padding, from the named JCE provider.
 */
class BlockCipherEngine
{
	protected final String name;
	protected final String algorithm;
	private final String provider;
	protected byte[] key;
	protected byte[] iv;
	protected int blockSize;
	protected int feedbackSize;
	/** The tag size in bytes, for the authenticated modes. */
	protected int macSize = 16;

	/** name: aes, 3des or tripledes (aes-gcm, aesgcm or aes-ccm for AeadCipherEngine). */
	BlockCipherEngine(String name, String provider)
	{
		this.name = name;
		this.provider = provider;
		// Any name starting with aes selects AES with a 128-bit block; every other name falls to
		// DESede with 64.
		algorithm = name.startsWith("aes") ? "AES" : "DESede";
		blockSize = name.startsWith("aes") ? 128 : 64;
	}

	/**
	 * Only checks the size: a size other than the algorithm's block size throws, and nothing is
	 * stored.
	 */
	public void setBlockSize(int bits) throws CryptoException
	{
		if (bits != blockSize) {
			throw new CryptoException("Block size " + bits + " is not supported by " + algorithm + ".");
		}
	}

	public void setKey(byte[] key)
	{
		this.key = key.clone();
	}

	public void setIv(byte[] iv)
	{
		this.iv = iv.clone();
	}

	public void setFeedbackSize(int bits) throws CryptoException
	{
		// Accepts whole bytes up to the block size: for AES, 8 or 128 pass, while 12 or 136 throw.
		if (bits % 8 != 0 || bits > blockSize) {
			throw new CryptoException("Specified feedback size is invalid.");
		}
		feedbackSize = bits;
	}

	public void setKeySize(int bits) throws CryptoException
	{
		// setKey must come first, since this compares against the stored key's length; a 16-byte
		// key matches only 128.
		if (key.length * 8 != bits) {
			throw new CryptoException("Specified key size " + bits + " does not match the key.");
		}
	}

	public void setMacSize(int bytes)
	{
		macSize = bytes;
	}

	public CipherEngine createEncryptor() throws CryptoException
	{
		return create(Cipher.ENCRYPT_MODE);
	}

	public CipherEngine createDecryptor() throws CryptoException
	{
		return create(Cipher.DECRYPT_MODE);
	}

	protected String transformation()
	{
		return algorithm + "/CBC/PKCS5Padding";
	}

	protected AlgorithmParameterSpec parameters()
	{
		return iv == null ? null : new IvParameterSpec(iv);
	}

	private CipherEngine create(int opmode) throws CryptoException
	{
		try {
			Cipher cipher = Cipher.getInstance(transformation(), provider);
			// With no IV set, parameters() gives null and init runs without parameters.
			cipher.init(opmode, new SecretKeySpec(key, algorithm), parameters());
			return new BlockTransform(cipher);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not create symmetric algorithm: " + e.getMessage());
		}
	}
}
