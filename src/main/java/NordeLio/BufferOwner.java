package NordeLio;

/**
 * The owner a BoundedByteWriter names as the source of its errors.
 */
interface BufferOwner {
}
