package NordeLio;

import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES in an authenticated mode: GCM, or CCM where the provider has it.
 */
class AeadCipherEngine extends BlockCipherEngine
{
	AeadCipherEngine(String name, String provider)
	{
		super(name, provider);
	}

	@Override
	protected String transformation()
	{
		// Any name other than aes-ccm, such as aes-gcm or aesgcm, selects GCM.
		return name.equals("aes-ccm") ? "AES/CCM/NoPadding" : "AES/GCM/NoPadding";
	}

	@Override
	protected AlgorithmParameterSpec parameters()
	{
		// macSize is in bytes and the spec takes bits, so 16 gives a 128-bit tag.
		return iv == null ? null : new GCMParameterSpec(macSize * 8, iv);
	}
}
