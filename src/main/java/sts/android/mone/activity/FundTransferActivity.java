/*
 * Screen that, as it is created, signs the stored credentials with RequestSigner and hands the
 * resulting string to the system as a VIEW intent for another app to open.
 */
package sts.android.mone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import sts.android.mone.AppConfig;

public class FundTransferActivity extends BaseActivity {
    private static final FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    public void initApplication() {
        sts.android.mone.RequestSigner signer = new sts.android.mone.RequestSigner();

        // The string is the user id, then &ep= with the nonce and &dg= with the signature. Any
        // exception from signing, parsing or starting the activity returns silently and leaves the
        // layout shown.
        try {
            signer.signRequest(AppConfig.userId, AppConfig.password);
            StringBuffer stringbuffer = new StringBuffer("");
            stringbuffer.append(AppConfig.userId);
            stringbuffer.append("&ep=");
            stringbuffer.append(signer.getNonce());
            stringbuffer.append("&dg=");
            stringbuffer.append(signer.getSignature());
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringbuffer.toString()));
            startActivity(intent);
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(cimb.android.itradecimb.R.layout.activity_fundtransfer);
        initApplication();
    }
}
