package NordeLio;

class ValueResolver implements ValueResolver2
{
	/**
	 * Get the value to be used in place of the attribute.
	 * @param values provided values
	 * @throws ContextException
	 */
	@Override
	public String resolve(String[] values, String[] params) throws ContextException
	{
		// More than one value means an array was used where one value was expected, so it is
		// rejected.
		if (values.length > 1)
		{
			throw ErrorFactory.create("rsb:evaluation", 
					"An array was "
					+ "accessed " + "as a value. Use name# to get "
					+ "the count, or name#1 to reference a value.");
		}
		
		// An empty array or a null first value means the attribute is missing.
		if (values.length > 0 && values[0] != null)
			return values[0];

		throw ErrorFactory.create("rsb:evaluation",
				"The value "
				+ "of the attribute could not be accessed: The attribute does not exist.");
	}
}
