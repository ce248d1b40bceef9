/*
 * Puts the user id, URL-encoded as UTF-8, into the placeholder of a fixed service URL and starts a
 * WatchlistTask to fetch and parse it. For example, "ab 1" is sent as "ab+1".
 */
package sts.android.mone.adapter;

import java.net.URLEncoder;

public class WatchlistLoader {

	private static String url = "https://reports.broker.example/watchlist/WatchlistService.svc/getwatchlist?userid={1}";

	public WatchlistLoader() {
		super();
	}

	public static void fetchWatchlist(String userId) {
		try{
			String query = url.replace("{1}", URLEncoder.encode(userId, "UTF-8"));
			WatchlistTask task = new WatchlistTask();
			task.execute(new String[]{query});
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
