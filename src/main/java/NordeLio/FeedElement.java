package NordeLio;

/**
 * The root element of a feed.
 */
class FeedElement extends XmlElement {
}
