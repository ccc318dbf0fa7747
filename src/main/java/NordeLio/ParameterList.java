package NordeLio;

import java.util.ArrayList;

/**
 * The values bound to the parameters of a statement.
 */
public class ParameterList extends ArrayList<QueryParameter> {
    private static final long serialVersionUID = 1L;

    /**
     * The value of a parameter as written in the statement: @name (or name) by its name, the
     * leading @ left aside on both sides; ? by its position.
     */
    QueryParameter find(String marker, int position) throws ContextException {
        for (QueryParameter p : this) {
            // Every marker except "?" is looked up by name, without case. Only one leading @ is
            // set aside, so "@@x" matches "@x". Both names must be non-null.
            if (!"?".equals(marker) && Strings.equalsIgnoreCase(strip(p.name), strip(marker))) {
                return p;
            }
        }
        // position indexes the list from 0. A "?" is never matched by name.
        if ("?".equals(marker) && position < size()) {
            return get(position);
        }
        throw ErrorFactory.create("SQL", "No value is given for the parameter {0}.", marker);
    }

    private static String strip(String name) {
        return name.startsWith("@") ? name.substring(1) : name;
    }
}
