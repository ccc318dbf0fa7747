package NordeLio;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Signatures of one key algorithm (as "DSA") over the JDK, with the hash named per call.
 */
class SignatureEngine
{
	private final String algorithm;
	/**
	 * Until init is called, this holds a fresh AsymmetricKeyData rather than null.
	 */
	private AsymmetricKeyData key = new AsymmetricKeyData();

	SignatureEngine(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public void init(AsymmetricKeyData key)
	{
		this.key = key;
	}

	/** Each call signs or verifies on its own, so nothing carries over to reset. */
	public void reset()
	{
	}

	public byte[] sign(byte[] data, String hash) throws CryptoException
	{
		try {
			// Each call gets a new Signature, so no state is shared between calls. The JDK name is
			// built from the hash and the key algorithm.
			Signature signature = Signature.getInstance(AlgorithmNames.signatureName(hash, algorithm));
			signature.initSign(key.privateKey);
			signature.update(data);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			// Only the message is carried over, and the original exception is not attached.
			throw new CryptoException("Could not sign: " + e.getMessage());
		}
	}

	public boolean verify(byte[] data, String hash, byte[] signature) throws CryptoException
	{
		try {
			Signature verifier = Signature.getInstance(AlgorithmNames.signatureName(hash, algorithm));
			verifier.initVerify(key.publicKey);
			verifier.update(data);
			// A signature that does not match gives false. A JDK failure, such as a malformed
			// signature, becomes a CryptoException.
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not verify: " + e.getMessage());
		}
	}
}
