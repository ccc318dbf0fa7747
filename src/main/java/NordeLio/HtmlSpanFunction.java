package NordeLio;

public class HtmlSpanFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String value, String[] params)
            throws ContextException
    {
        // Only the first parameter is used as the style value, quoted; it and the value are
        // escaped.
        if (params.length < 1) {
            throw new ContextException(Strings.nameOf(this), "You must set one parameter.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<span style=\"").append(Strings.xmlEscape(params[0])).append("\">").append(Strings.xmlEscape(value)).append("</span>");
        return sb.toString();
    }
}
