package NordeLio;

/**
 * An entry of a feed, written as an element named entry.
 */
class XmlEntry {
    private final XmlElement element = new XmlElement();

    XmlEntry() {
        element.setName("entry");
    }

    public XmlElement getElement() {
        return element;
    }
}
