package sts.android.mone.activity;

/**
 * Info page tab (MarketInfo, TabInformation): the information web page of MiscellaneousActivity.
 */
public class InfoPageActivity extends MiscellaneousActivity {
}
