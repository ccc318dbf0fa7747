package NordeLio;

public class HtmlSpanFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String paramString, String[] paramArrayOfString)
            throws ContextException
    {
        // Only the first parameter is used as the style value, quoted; it and the value are
        // escaped.
        if (paramArrayOfString.length < 1) {
            throw new ContextException(Strings.nameOf(this), "You must set one parameter.");
        }
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("<span style=\"").append(Strings.xmlEscape(paramArrayOfString[0])).append("\">").append(Strings.xmlEscape(paramString)).append("</span>");
        return localStringBuilder.toString();
    }
}
