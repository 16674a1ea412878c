package unnamed;

/** The latest release: its number and download URL. */
public final class Version {
	public String currentVersion;
	public String versionUrl;
}
