/*
 * Writes every stock record held by the client manager to a text file on external storage, then
 * launches Home_new_Activity with an EXIT extra set to true. onCreate installs a typeface factory,
 * binds the views and counts the stocks. It then starts a worker thread that shows a wait message,
 * serialises all records into one buffer and writes it. The worker reports through resultHandler:
 * code 1 with "Request timeout" if anything throws, or an empty message once the written count
 * equals the stock count taken earlier.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.StockFileLoader;
import com.app.core.log.Logger;

import java.io.File;

import sts.android.mone.AppConfig;

public class WritingFileActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView statusLabel;
    private Handler resultHandler;
	int totalCount;
	int pendingCount=0;
	int writtenCount;
	int recordCount=0;
	/**
	 * Fixed path under the external storage root. Its folder is created in initApplication if the
	 * file does not exist yet.
	 */
	private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Northwind/Stocks.txt";
	
	private View createCustomView(String name, Context context, AttributeSet attrs) {
		LayoutInflater li = LayoutInflater.from(context);
		View v = null;

		try {
			v = li.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				v = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e2) {}
		}

		return v;
	}
	
    private void initApplication() {

		progressBar= (ProgressBar) findViewById(R.id.progressBar1);
    	statusLabel = (TextView) findViewById(R.id.lblSState);
    	resultHandler= new Handler();
    	// The stock count is captured before the worker runs. The success message is sent only if
    	// the number of records written later matches it, so 120 stocks need 120 records.
    	totalCount = clientManager.getStocks().values().size();
		File file = new File(filePath);
		if(!file.exists()){
			// Only the parent folders are created here; the file itself is left to
			// StockFileLoader.writeFile.
			file.getParentFile().mkdirs();
		}
    }
    private void applyTypeface(TextView textView) {
		String customTypeface = "fonts/ClearSans-Medium.ttf";

		textView.setTypeface(TypefaceCache.loadTypeface(customTypeface, getBaseContext()));
	}
    
    private void loadColors() {         
 	   Intent i = new Intent(WritingFileActivity.this,Home_new_Activity.class);
 	   // CLEAR_TOP finishes the activities above an existing Home_new_Activity. NO_HISTORY and
 	   // EXCLUDE_FROM_RECENTS keep the launched activity out of the back stack and the recents
 	   // list.
 	   i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
 	      Intent.FLAG_ACTIVITY_CLEAR_TOP |
 	      Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
 		i.putExtra("EXIT", true);
 	   startActivity(i);

	}

	private void initClientManager() {
		
		resultHandler= new Handler(){
            @Override
            public void handleMessage(Message m) {

            	Bundle localBundle = m.getData();
				// Code 0 logs completion and launches the exit intent. Any other code shows
				// ERROR_DESC in an information alert.
				if (localBundle.getInt("ERROR_CODE") == 0) {
					
					
					Logger.log("Writing File Finished");
					
					loadColors();
					
					return ;
				}
				String str3 = localBundle.getString("ERROR_DESC");
				
				showAlert(AlertType.INFORMATION, str3);

            	
            }
        };
	}

	private void initSessionService() {
		new Thread(new Runnable() {
			@Override  
	         public void run() {
				final Message m = new Message();
				final Bundle b = new Bundle();
				// These UI changes are posted to resultHandler's thread because this code runs on
				// the worker thread.
				resultHandler.post(new Runnable() {
		               public void run() {
		            	   progressBar.setVisibility(View.VISIBLE);
		            	   statusLabel.setText("Please Wait, Application Will Be Closed...");
		                 }
		             });
				try {
					// A 100 ms pause follows the write. An exception from either step is reported
					// as code 1 with the description "Request timeout".
					initOrderRequester();
					Thread.sleep(100);
	             }
				   catch(Exception e) {
					   b.putInt("ERROR_CODE", 1);
		        		b.putString("ERROR_DESC","Request timeout");
		   				m.setData(b);
		   				resultHandler.sendMessage(m);
	           			return;
	             }
				b.putInt("ERROR_CODE", 0);
				b.putString("ERROR_DESC","Error success.");
				
				// the message carries no data here, which the handler reads as ERROR_CODE 0
				if (totalCount == writtenCount){
					
					resultHandler.sendMessage(m);
				}
				}
				}).start();
		}

	private void initOrderRequester() {
		
		StringBuffer sb = new StringBuffer();
		// The output is maxRows, then '\3', then for each stock sixteen values each followed by
		// '\2' and a closing '\3'. Booleans appear as "true" or "false", and numbers use Java's
		// default string form.
		sb.append(AppConfig.maxRows);
		sb.append('\3');
		for (StatusRecord s : clientManager.getStocks().values()) {
			sb.append(s.getName());
			sb.append('\2');
			sb.append(s.getCode());
			sb.append('\2');
			sb.append(s.getLabel());
			sb.append('\2');
			sb.append(s.getCategory());
			sb.append('\2');
			sb.append(s.getSpeed());
			sb.append('\2');
			sb.append(s.getPower());
			sb.append('\2');
			sb.append(s.getTorque());
			sb.append('\2');
			sb.append(s.getVoltage());
			sb.append('\2');
			sb.append(s.getCurrent());
			sb.append('\2');
			sb.append(s.isEnabled());
			sb.append('\2');
			sb.append(s.isActive());
			sb.append('\2');
			sb.append(s.isReady());
			sb.append('\2');
			sb.append(s.isFaulted());
			sb.append('\2');
			sb.append(s.isOnline());
			sb.append('\2');
			sb.append(s.getLevel());
			sb.append('\2');
			sb.append(s.getCount());
			sb.append('\2');
			sb.append('\3');
			recordCount++;	
		}
     	StockFileLoader.writeFile(filePath, sb.toString(), true, false);
     	
		// writtenCount becomes the number of records appended, which the worker then compares with
		// totalCount.
		writtenCount = recordCount;
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Installed before super.onCreate and setContentView so that every TextView in the layout
		// gets ClearSans-Medium.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = createCustomView(name, context, attrs);

				if (v instanceof TextView)
					applyTypeface((TextView) v);

				return v;
			}
		});
		super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_writingfile);
				initApplication();
				initSessionService();
				initClientManager();
		
	}
	
	@Override
	protected void onDestroy() {

		finish();
		super.onDestroy();
	}
}
