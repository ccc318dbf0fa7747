/*
 * A cipher engine that also exposes a byte array through a getter and setter.
 */
package NordeLio;

public abstract interface ByteArrayValue extends CipherEngine
{

    public abstract byte[] getBytes();

    public abstract void setBytes(byte bytes[]);
}
