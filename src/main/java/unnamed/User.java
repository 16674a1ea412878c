package unnamed;

/**
 * A profile as VkResponseParser reads it (getProfiles, userapi lists), plus the logged-in
 * account's keep-alive counters and the list screens' marks.
 */
public final class User extends ListEntry {
	public String id;
	public String nickname;
	public String firstName;
	public String lastName;
	/** Genitive and instrumental first names (getFullProfiles). */
	public String declinedFirstName;
	public String otherDeclinedFirstName;
	public String birthDate;
	public String birthYear;
	public String sex;
	public String online;
	public String status;
	public String city;
	public String country;
	public String cityName;
	public String countryName;
	public String mobilePhone;
	public String homePhone;
	public String universityName;
	public String facultyName;
	public String photoMedium;
	public String photoBig;
	public String about;
	public String hobbies;
	public String occupation;
	public String friendFlag;

	public int albumsCount;
	public int videosCount;
	public int audiosCount;
	public int notesCount;
	public int friendsCount;
	public int onlineFriendsCount;
	public int userPhotosCount;
	public int userVideosCount;
	public int followersCount;
	public int subscriptionsCount;

	/** Keep-alive counters: new messages, friends, photos. */
	public int unreadMessages;
	public int unreadFriends;
	public int unreadPhotos;

	public boolean approved;
	public boolean rejected;
	public boolean removed;
	public boolean unfollowed;

	/** The id: a wall's owner is sent by it. */
	public final String getTitle() {
		return id;
	}

	/** A user is no group. */
	public final boolean isSelectable() {
		return false;
	}

	/** "First Last"; userapi lists keep the whole name in firstName and lastName "". */
	public final String getDisplayName() {
		if (firstName == null && lastName == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		if (firstName != null) {
			sb.append(firstName);
		}
		if (lastName != null && lastName.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(lastName);
		}
		return sb.toString();
	}
}
