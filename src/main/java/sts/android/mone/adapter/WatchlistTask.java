/*
 * Downloads a watchlist response in the background and parses it on the main thread into shared
 * lists kept in AppConfig. Parsing reads the body line by line, splits each line into sections and
 * each section into entries, and sends each entry to a list chosen by the position of its section.
 */
package sts.android.mone.adapter;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import sts.android.mone.AppConfig;
import com.a.b.c.f.list.TypedList;

public class WatchlistTask extends AsyncTask {

	BufferedReader reader;

	@Override
	protected Object doInBackground(Object[] params) {
		return download((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		parse((String)result);
	}

	protected String download(String...params){
		HttpClient httpclient = new DefaultHttpClient();
		String responseBody = null;
		try {
			HttpResponse responseGet = httpclient.execute(new HttpGet(params[0]));
			StatusLine statusLine = responseGet.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				responseGet.getEntity().writeTo(out);
				responseBody = out.toString();
				out.close();
			} else{
				//Closes the connection.
				responseGet.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (IOException e) {
		}
		// Returns null on a non-200 status or an I/O failure, because the IOException thrown above
		// is caught here.
		return responseBody;
	}

	protected void parse(String result){
		super.onPostExecute(result);
		new TypedList<>();
		String formatedResult = "";
		try{
			// Drops the first eight characters of the body. A null body or one shorter than eight
			// characters throws here, and the catch leaves an empty string, so the loop reads
			// nothing.
			formatedResult = result.toString().substring(8, result.length());
		} catch (Exception e){
		}
		reader = new BufferedReader(new StringReader(formatedResult));
		String temp = null;
		int currentTag = 0;
		try {
			while((temp = reader.readLine()) != null){
				currentTag = 0;
				// Sections are split on "1" and entries on "-", and the section counter restarts
				// on each line. Any non-empty line sets the price flag in AppConfig.
				String[] lines = temp.split("1");
				if(temp != null && !temp.equals(""))
					AppConfig.priceUpdating = true;
					for(String line: lines){
						if(line.length() > 0){
							String[] splittedLine = line.split("-");
							if(splittedLine != null){
								new HashMap<>();
								for(String wl: splittedLine){
									// Entries of two characters or fewer are skipped. An entry
									// containing "watchlist" ends the whole parse at once, keeping
									// whatever was already added.
									if(wl.length() > 2){
										String wli = null;
										if(wl.contains("watchlist"))
											return;

										// Dots become dashes, so "ABC.X" is stored as "ABC-X".
										if(wl.contains(".")){
											wli = wl.replace(".", "-");
										}
										else wli = wl;
										// Section 0 goes to the watchlist, 1 to recent, 2 to
										// favorites, 3 to alerts and 4 to portfolio, and later
										// sections are dropped. The lists are only appended to, so
										// each run adds entries again.
										switch(currentTag){
										case 0 : AppConfig.watchlist.add(wli);
										break;
										case 1 : AppConfig.recentStocks.add(wli);
										break;
										case 2 : AppConfig.favoriteStocks.add(wli);
										break;
										case 3 : AppConfig.alertList.add(wli);
										break;
										case 4 : AppConfig.portfolioList.add(wli);
										break;
										}
									}
								}
							}
						}
						// Advances even for an empty section, so two "1"s in a row still move on
						// to the next list.
						currentTag++;
					}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
}
