package sts.android.mone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

/**
 * Home hub (key "HomeNew"), opened by a good login: the toolbar and one button per screen key that
 * no other screen opens. The PIN-gated entries go through "LoginPin" with AppConfig.screenAfterPin set to
 * the target LoginPinActivity opens. Sent EXIT (with CLEAR_TOP) it finishes, which ends the app.
 */
public class Home_new_Activity extends BaseActivity {

	private static final String[] KEYS = { "Intraday", "Quotes", "RunningTrade", "RunningSummary", "FaveStock",
			"Favorite", "Watchlist", "FavoriteStock", "FavoriteStockSector", "DetailQuotesSimple", "StockDetail", "Stock",
			"StockSummary", "StockSummaryWeb", "StockSummaryWebSimple", "Chart", "ChartWeb", "IntraChart", "Regional",
			"NewRegional", "Forex", "MarketInfo", "Information", "TabInformation", "InfoPage", "CACP", "CorporateAction",
			"Miscellaneous", "Announcement", "Heatmap", "Leaderboard", "StockScreener", "TestWebReport", "ContactUs2",
			"FundTransfer", "WithdrawalCash", "WithdrawalList", "Writing", "LoginPinNew", "Gateway", "Splash",
			"ExitApplication" };
	// LoginPinActivity's targets that no other screen sets, and the keys they open.
	private static final String[] PIN_TARGETS = { "MyAccount", "ChgPass", "ChgPIN", "ClientInstruction",
			"WithdrawCash", "WebReporting", "NewWebReporting" };
	private static final String[] PIN_KEYS = { "MyAccount", "ChangePass", "ChangePIN", "ClientInstruction",
			"WithdrawCash", "WebReporting", "NewWebReporting" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_home_new);
		// The title that the screens written as tab content show a picked stock in, as a tab host gives them.
		MainTabActivity.titleView = (TextView) findViewById(R.id.lblFrmTitle);
		setupMenuButtons();
		GridLayout menu = (GridLayout) findViewById(R.id.glHomeMenu);
		for (int i = 0; i < KEYS.length + PIN_KEYS.length; i++) {
			final String key = i < KEYS.length ? KEYS[i] : PIN_KEYS[i - KEYS.length];
			final String target = i < KEYS.length ? null : PIN_TARGETS[i - KEYS.length];
			Button button = new Button(this);
			button.setText(key);
			button.setTextSize(10);
			button.setAllCaps(false);
			button.setMinHeight(0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (target != null)
						AppConfig.screenAfterPin = target;
					openActivity(target == null || loginManager.isPinLoggedIn() ? key : "LoginPin");
				}
			});
			GridLayout.LayoutParams cell = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
					GridLayout.spec(GridLayout.UNDEFINED, 1f));
			cell.width = 0;
			menu.addView(button, cell);
		}
	}
}
