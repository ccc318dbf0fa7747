/*
 * A Vector of XmlEntry objects kept in step with the children of one XML element: each add,
 * remove, clear and set changes both the element and the list. List positions are shifted by the
 * position of the element's first "entry" child, so entries stay behind any leading non-entry
 * children.
 */
package NordeLio;

import java.util.Vector;

class XmlEntryList extends Vector
  implements Cloneable
{
  XmlElement node;

  XmlEntryList(XmlElement node)
  {
    this.node = node;
  }

  // position of the first "entry" child, or 0 if there is none
  private int firstEntryIndex()
  {
    int i = 0;
    int len = this.node.childCount();

    for (; i < len; i++)
    {
      if (this.node.childAt(i).getName().equals("entry"))
      {
        break;
      }
    }
    // With children [title, link, entry, entry] the offset is 2, so add(1, e) inserts at child 3;
    // with no entry child the offset is 0.
    return i == len ? 0 : i;
  }

  @Override
  public void add(int index, Object element)
  {
    int firstEntry = firstEntryIndex();

    this.node.insertChild(((XmlEntry)element).getElement(), firstEntry + index);
    super.add(index, element);
  }

  @Override
  public boolean add(Object element)
  {
    // Appends after all children, not right after the last entry.
    this.node.addChild(((XmlEntry)element).getElement());
    return super.add(element);
  }

  @Override
  public void clear()
  {
    // Removes "entry" children one at a time until none is left, then empties the list.
    while (this.node.findChild("entry") != null)
    {
      this.node.removeChildNamed("entry");
    }
    super.clear();
  }

  @Override
  public boolean remove(Object element)
  {
    this.node.removeChild(((XmlEntry)element).getElement());
    return super.remove(element);
  }

  @Override
  public Object remove(int index)
  {
    int firstEntry = firstEntryIndex();

    this.node.removeChildAt(firstEntry + index);

    return super.remove(index);
  }

  @Override
  public Object set(int index, Object element)
  {
    // Set is done as remove then add so that the element and the list shift in the same way.
    Object prevElement = remove(index);
    add(index, element);
    return prevElement;
  }
}
