/*
 * Single-method callback taking a long position and an int.
 */
package NordeLio;

interface PositionListener
{
    public void onPosition(long paramLong, int paramInt);
}
