/*
 * Matches paths against a PathExpression that prepare builds from a prefix and a base path, and
 * extracts token values from it. prepare must run before getStepCount and getStep, which use the
 * matcher directly. matches and getValue instead answer false or null while no matcher exists, and
 * reset with prepareAllSteps discards the matcher. namespaceAware, set from the parsed token type,
 * decides how buildPath forms the path being matched.
 */
package NordeLio;

/**
 * XML-specific path matcher.
 */
class XmlPathMatcher extends PathMatcherBase {
    private PathExpression matcher;
    private boolean namespaceAware;

    public XmlPathMatcher(MatchSource input, int logLevel, ByteCounter bytesUsed)
            throws Exception
    {
        super(input, logLevel, bytesUsed);
    }

    /**
     * Drops the first and last characters without checking what they are, so a one-character
     * string becomes empty.
     */
    private String stripQuotes(String x)
    {
        if (x == null || x.length() == 0)
            return x;
        return x.substring(1, x.length()-1);
    }

    @Override
    protected String normalizeMask(final String mask) {
        return Strings.isEmpty(mask)?"$":mask;
    }

    @Override
    protected String matchValue(String path) throws Exception
    {
        // A failed match still yields a value when the expression has no steps and the path is
        // ##value, compared ignoring case.
        if (!matcher.matches(path)) {
            if (matcher.getStepCount() > 0)
                return null;
            if (!Strings.equalsIgnoreCase("##value", path))
                return null;
        }

        String rv = null;
        // Tokens of type 2 carry their enclosing quotes
        switch(matcher.getTokenType()) {
            case 2:
                rv = stripQuotes(matcher.getTokenText());
                break;
            case 3:
            case 4:
                rv = matcher.getTokenText();
                break;
            default:
                break;
        }
        return rv;
    }

    @Override
    protected String getValue(String val)
    {
        if (matcher == null)
            return null;
        return super.getValue(val);
    }

    @Override
    protected boolean matches(String currentName, int pathLen)
    {
        if (matcher != null) {
            return matcher.matches(buildPath(currentName,
                    pathLen - 1, namespaceAware));
        }
        return false;
    }

    @Override
    protected void reset(boolean prepareAllSteps) throws Exception
    {
        if (prepareAllSteps)
            matcher = null;
    }

    @Override
    protected int getStepCount()
    {
        return matcher.getStepCount();
    }

    @Override
    protected String getStep(int index)
    {
        return matcher.getStep(index);
    }

    @Override
    protected boolean[] prepare(final String prefix, final String basePath)
    {
        matcher = new PathExpression();
        matcher.setLenient(true);
        matcher.setPrefix(prefix);
        matcher.initialize();
        matcher.parse(basePath);

        namespaceAware = matcher.getTokenType() == 1;
        // Returns, in order, whether the expression is namespace-aware and whether it has no
        // steps.
        return new boolean[] { namespaceAware, matcher.getStepCount() == 0 };
    }
}
