package sts.android.mone.activity;

/**
 * IDX watchlist tab (TabInformation): the feed's stocks that carry special-notation letters.
 */
public class IdxWatchlistActivity extends SpecialNotasiActivity {
}
