package unnamed;

/** An ad banner record (parseBanner). */
public final class AppConfig {
	public String bannerId;
	public String title;
	public String description;
	public String action;
	public String phoneNumber;
	public String sms;
	public String website;
}
