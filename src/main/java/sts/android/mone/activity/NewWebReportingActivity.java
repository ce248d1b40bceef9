/*
 * Opens a web report in an outside app rather than in this screen. It signs the stored user id and
 * password with RequestSigner, builds a report URL carrying the user id, the signer's nonce as
 * "ep" and its signature as "dg", and fires an ACTION_VIEW Intent for that URL.
 */
package sts.android.mone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

public class NewWebReportingActivity extends BaseActivity {
	
	String reportUrl;

	private void initApplication() {
		RequestSigner requestSigner = new RequestSigner();
		// Any exception is swallowed, so on failure no viewer opens and only this screen's layout
		// is shown.
		try {
			requestSigner.signRequest(AppConfig.userId, AppConfig.password);
			reportUrl = "https://webreport.trading-portal.example/S21ReportNew/Default.aspx"
                    + "?uid=" + AppConfig.userId
                    + "&ep=" + requestSigner.getNonce()
                    + "&dg=" + requestSigner.getSignature();
			// trim removes leading and trailing whitespace before the string is parsed as a Uri.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrl.trim())));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_web_reporting);
		initApplication();
	}
}
