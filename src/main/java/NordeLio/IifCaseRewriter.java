package NordeLio;

/**
 * Rewrites IIF(cond, a, b) as a CASE call whose first argument is null.
 */
final class IifCaseRewriter implements ExpressionRule
{
    /**
     * Only IIF calls are rewritten; other nodes come back unchanged. The cast below assumes an
     * IIF-named node is a FunctionCall with at least three arguments, as matches checks.
     */
    @Override
    public Expression rewrite(Expression input) throws Exception
    {
        if(!Strings.equalsIgnoreCase("IIF", input.getName()))
        {
            return input;
        }
        FunctionCall fc = (FunctionCall) input;

        NodeList<Expression> newSibs = new NodeList<Expression>();
        // The leading null slot keeps CASE's argument order; the condition and the two branches
        // follow in their original order.
        newSibs.add(null);
        newSibs.add(fc.getArguments().get(0));
        newSibs.add(fc.getArguments().get(1));
        newSibs.add(fc.getArguments().get(2));

        // The alias is carried over so the rewritten call keeps its output name.
        if(input.hasAlias())
        {
            return new FunctionCall("CASE", fc.getAlias(), newSibs);
        }
        else
        {
            return new FunctionCall("CASE", newSibs);
        }
    }

    @Override
    public boolean matches(Expression exp)
    {
        if(!(exp instanceof FunctionCall))
        {
            return false;
        }
        else
        {
            FunctionCall fc = (FunctionCall) exp;
            // An IIF whose argument count is anything but exactly three is left alone.
            return Strings.equalsIgnoreCase("IIF", fc.getName()) && 3 == fc.getArguments().size();
        }
    }
}
