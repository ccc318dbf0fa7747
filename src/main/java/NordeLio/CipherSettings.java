package NordeLio;

/**
 * The settings of an asymmetric cipher: its key, whose public part encrypts and verifies and whose
 * private part decrypts and signs.
 */
class CipherSettings extends AsymmetricKeyData
{
}
