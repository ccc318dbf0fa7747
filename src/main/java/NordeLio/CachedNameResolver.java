/*
 * Returns one NamedSource for each normalized name, creating it on the first request and keeping
 * it in a table shared by the class, so equal names from any instance get the same object.
 */
package NordeLio;

import java.util.Hashtable;

class CachedNameResolver {
    private static Hashtable<String, NamedSource> cache = new Hashtable<>();

    protected String name;
    protected Logger logger;

    public CachedNameResolver(String name, Logger logger)
    {
        this.name = name;
        this.logger = logger;
    }

    protected NamedSource resolve()
    {
        String n = Strings.normalize(name, true);
        NamedSource ds = null;
        if (cache.containsKey(n)) {
            ds = cache.get(n);
        } else {
            ds = new NamedSource(0, n);
            cache.put(n, ds);
        }
        return ds;
    }
}
