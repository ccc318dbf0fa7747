package NordeLio;

public class TabToSpaceFunction extends FormulaFunction implements ValueResolver2
{

    /**
     * Replaces each tab with the given number of spaces (8 by default).
     */
    @Override
	public String evaluate(String value, String[] args) throws ContextException
	{
		// A missing or unparseable count falls back to 8 spaces.
		int nbOfSpaces = 8;
		if (args != null && args.length > 0)
			nbOfSpaces = Strings.toInt(args[0], 8);
		String spaces = "";
		for (int i = 0; i < nbOfSpaces; i++)
			spaces = spaces + " ";
		// A count of zero or less builds no spaces, so tabs are simply removed; null stays null.
		return value == null ? null : value.replaceAll("\t", spaces);
	}
}
