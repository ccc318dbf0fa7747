/*
 * Plain mutable record of a call: numeric type, name and argument values.
 */
package NordeLio;

class ParsedCall
{
    public int type;
    public String name;
    public Object[] args;
}
