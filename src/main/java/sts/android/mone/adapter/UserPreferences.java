/*
 * Saves and reads a single user string in a private shared preferences file. load returns an empty
 * string until save is called, and save writes in the background with apply.
 */
package sts.android.mone.adapter;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	private SharedPreferences prefs;
	
	
	public UserPreferences (Context context){
		prefs = context.getSharedPreferences("NIKKO_PREF", Context.MODE_PRIVATE);
	}
	
	public String load(){
		return prefs.getString("USER", "");
	}
	
	public void save(String user){
		prefs.edit().putString("USER", user).apply();
	}

}
