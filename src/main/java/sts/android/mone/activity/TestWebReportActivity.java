package sts.android.mone.activity;

/**
 * Key "TestWebReport": the signed web report of WebReportingActivity.
 */
public class TestWebReportActivity extends WebReportingActivity {
}
