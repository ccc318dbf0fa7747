package NordeLio;

import java.util.ArrayList;

/**
 * A list of statement nodes (select items, tables, arguments, assignments); it accepts null entries.
 */
public class NodeList<T> extends ArrayList<T> {
    /**
     * ArrayList is Serializable; this subclass adds no state, so the id only marks the class.
     */
    private static final long serialVersionUID = 1L;
}
