package app.music.item;

/**
 * The app's about details, as the server gives them and the store keeps them.
 */
public class AboutInfo {
    /**
     * Values are stored exactly as given, nulls included; nothing checks or trims them.
     */
    private final String appName, logoUrl, descriptionHtml, appVersion, companyName, contactInfo, email, site,
            copyright, license;

    /**
     * All arguments are strings passed by position, so the compiler won't catch two that are
     * swapped; callers must keep to the parameter order.
     */
    public AboutInfo(String appName, String logoUrl, String descriptionHtml, String appVersion, String companyName,
                     String contactInfo, String email, String site, String copyright, String license) {
        this.appName = appName;
        this.logoUrl = logoUrl;
        this.descriptionHtml = descriptionHtml;
        this.appVersion = appVersion;
        this.companyName = companyName;
        this.contactInfo = contactInfo;
        this.email = email;
        this.site = site;
        this.copyright = copyright;
        this.license = license;
    }

    public String getAppName() {
        return appName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getLicense() {
        return license;
    }
}
