package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element: a name and its child elements in order.
 */
class XmlElement extends BaseElement {
    private String name;
    private final List<XmlElement> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int childCount() {
        return children.size();
    }

    public XmlElement childAt(int index) {
        return children.get(index);
    }

    public void addChild(XmlElement child) {
        children.add(child);
    }

    public void insertChild(XmlElement child, int index) {
        children.add(index, child);
    }

    /** The first child of that name, or null. */
    public XmlElement findChild(String childName) {
        for (XmlElement child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public void removeChildNamed(String childName) {
        children.remove(findChild(childName));
    }

    public void removeChild(XmlElement child) {
        children.remove(child);
    }

    public void removeChildAt(int index) {
        children.remove(index);
    }
}
