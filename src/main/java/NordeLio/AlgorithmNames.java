package NordeLio;

/**
 * Algorithm name helpers: names are compared without case and hyphens ("SHA-384" is "SHA384").
 */
final class AlgorithmNames
{
    private AlgorithmNames()
    {
    }

    static boolean sameName(String a, String b)
    {
        // A null on either side never matches; "sha-256" and "SHA256" match.
        return a != null && b != null && a.replace("-", "").equalsIgnoreCase(b.replace("-", ""));
    }

    /** The JDK digest name of a hash name: "sha256" gives "SHA-256". */
    static String digestName(String name)
    {
        // Names not of the SHA form are only upper-cased: "md5" gives "MD5".
        return name.toUpperCase().replaceFirst("^SHA-?(\\d+)$", "SHA-$1");
    }

    /** The JDK signature name of a hash and a key algorithm: "SHA256withDSA". */
    static String signatureName(String hash, String keyAlgorithm)
    {
        return digestName(hash).replace("-", "") + "with" + keyAlgorithm;
    }
}
