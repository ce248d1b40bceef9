package sts.android.mone.adapter;

/**
 * A saved sign-in (user id and password), stored as JSON.
 */
public class Credentials {
	private String userId;
	private String password;

	public Credentials(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
