/*
 * Holds a user's name, status, photo URL and two flags.
 */
package unnamed;

public final class UserInfo
{
	public String name;
	public String status;
	public String photoUrl;
	public boolean online;
	public boolean verified;
}
