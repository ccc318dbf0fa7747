package NordeLio;

/**
 * Base of the parts of a feed document; a part can be cloned.
 */
class BaseElement implements Cloneable {
}
