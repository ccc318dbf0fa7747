package NordeLio;

/**
 * One side of a name=value setting, taken from text.
 */
class CipherParam
{
	private String text = "";

	public void assign(String text)
	{
		this.text = text.trim();
	}

	/** True when the text is name, ignoring case. */
	public boolean matches(String name)
	{
		return text.equalsIgnoreCase(name);
	}

	/** The text as a number; text that is not one throws NumberFormatException. */
	public int intValue()
	{
		return Strings.parseInt(text);
	}
}
