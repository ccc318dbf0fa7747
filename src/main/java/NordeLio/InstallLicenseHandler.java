package NordeLio;

/**
 * coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): hands the key to
 * LicenseManager, the licence server stand-in, which refuses it.
 */
public class InstallLicenseHandler implements RequestSource {

    @Override
    public void process(RequestContext context) throws ContextException {
        // The key comes from the ProductKey property; the result rests entirely on
        // LicenseManager.apply.
        LicenseManager.apply(context.getProperty("ProductKey"), true);
    }

    @Override
    public String getDescription() {
        return null;
    }
}
