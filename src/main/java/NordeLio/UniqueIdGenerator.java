/*
 * Makes short ids: the hex form of a random UUID's 32-bit hash, one to eight digits.
 */
package NordeLio;

import java.util.UUID;

class UniqueIdGenerator
{
    public static String newId()
    {
        return Integer.toHexString(UUID.randomUUID().hashCode());
    }
}
