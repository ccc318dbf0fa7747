package NordeLio;

/**
 * Stands for content that is streamed later, in place of its encoding.
 */
class ContentPlaceholder {
}
