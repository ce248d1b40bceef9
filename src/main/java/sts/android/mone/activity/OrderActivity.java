/*
 * Builds a tabbed order screen whose seven tabs (Buy, Sell, Amend, Withdraw, Chart, DetailQuotes,
 * Trade Summary) each launch a child activity. onCreate first installs an inflater factory that
 * gives every TextView a custom font. It then inflates the layout, binds the title and PIN button,
 * appends a bottom toolbar and registers the tab-change listener, in that order. After that it
 * adds the tabs and chooses the starting tab from the "order.command" extra. On each tab change
 * the toolbar is restored or removed, and the title is rebuilt from the shared
 * AppConfig.lastStockCode and AppConfig.accountType. A separate popup menu uses reflection so that
 * its icons are shown.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.StatusRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sts.android.mone.AppConfig;

public class OrderActivity extends MainTabActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Name of the private PopupMenu field that showPopup looks up by reflection.
     */
    private static String POPUP_FIELD_NAME = "mPopup";
    /**
     * Name of the public method that showPopup invokes on the object held in that field.
     */
    private static String FORCE_ICON_METHOD_NAME = "setForceShowIcon";
    TabHost tabHost;
    ViewGroup tabContainer;
    View toolbarView;

    /**
     * Tries the tag name as written first, which works for fully qualified class names, then
     * retries with the "android.widget." prefix. For example, "Button" fails as written but
     * succeeds as "android.widget.Button". When both attempts throw, it returns null, and the
     * inflater then creates the view itself.
     */
    private View createViewSafely(String paramString, Context paramContext,
                                  AttributeSet paramAttributeSet) {
        LayoutInflater localLayoutInflater = LayoutInflater.from(paramContext);
        View localView = null;
        try {
            localView = localLayoutInflater.createView(paramString, null,
                    paramAttributeSet);
        } catch (Exception localException1) {
            try {
                localView = localLayoutInflater.createView(
                        "android.widget." + paramString, null, paramAttributeSet);
            } catch (Exception localException2) {
                localView = null;
            }
        }

        return localView;
    }

    /**
     * Each tab gets its own indicator, inflated from cmp_tabwidget with no parent so that the
     * TabWidget supplies its layout params. A zero icon or background id means that property is
     * left unset; every tab added here passes 0 for the icon and an empty title. The returned spec
     * launches paramClass as the tab's content.
     */
    private TabHost.TabSpec createTabSpec(String name, String title,
                                          Class<?> paramClass, int paramInt1, int paramInt2) {
        Intent localIntent = new Intent().setClass(this, paramClass);

        LayoutInflater localLayoutInflater = LayoutInflater.from(getTabHost()
                .getContext());

        View localView = localLayoutInflater.inflate(
                R.layout.cmp_tabwidget, null);
        LinearLayout localLinearLayout = (LinearLayout) localView
                .findViewById(R.id.cmpTabWidgetLayout);
        ImageView localImageView = (ImageView) localView
                .findViewById(R.id.cmpTabWidgetImage);
        TextView localTextView = (TextView) localView
                .findViewById(R.id.cmpTabWidgetText);

        localTextView.setText(title);
        if (paramInt1 != 0)
            localImageView.setImageResource(paramInt1);
        if (paramInt2 != 0)
            localLinearLayout.setBackgroundResource(paramInt2);

        return getTabHost().newTabSpec(name).setIndicator(localView)
                .setContent(localIntent);
    }

    private void applyTypeface(TextView paramTextView) {
        paramTextView.setTypeface(BaseActivity.TypefaceCache.loadTypeface(
                "fonts/Gotham-Medium.otf", getBaseContext()));
    }

    private void initApplication() {
        titleView = (TextView) findViewById(R.id.lblFrmTitle);
        titleView.setTypeface(BaseActivity.TypefaceCache.loadTypeface(
                "fonts/ClearSans-Bold.ttf", getBaseContext()));
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        titleView.setTextColor(-1);
        titleView.setText("Order");

        // titleView and pinButton are inherited fields, and the tab listener and initColors depend
        // on them being set here first.
        pinButton = (Button) findViewById(R.id.btnLogoutPin);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    /**
     * Wires the PIN logout button. The shared dialog field is recreated by createDialog on every
     * click, and the single show() call at the end displays whichever branch configured it.
     */
    private void initColors() {
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionService.isPinLoggedIn()) {
                    createDialog();
                    // The confirmation cannot be dismissed by back or an outside tap, so the user
                    // must pick Yes or No.
                    dialog.setCancelable(false);
                    dialog.setTitle("Logout PIN");
                    dialog.setMessage("Are You Sure Want To Logout PIN ?");
                    // -1 is DialogInterface.BUTTON_POSITIVE.
                    dialog.setButton(-1, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // The PIN flag is cleared before navigating.
                                // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an
                                // existing Home_new_Activity in the task, including this one,
                                // instead of stacking a new copy on top.
                                sessionService.setPinLoggedIn(false);
                                Intent intent = new Intent(OrderActivity.this, Home_new_Activity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.setButton2("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                else{
                    // When no PIN session is active, only an informational dialog with a single
                    // dismiss button is shown.
                    createDialog();
                    dialog.setTitle("Logout PIN");
                    dialog.setMessage("You don't login pin yet");
                    dialog.setButton(-1, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

                }
                dialog.show();

            }

        });
    }

    /**
     * Registered after setupTabButtons has set tabContainer and before any tab is added. Because
     * TabHost makes the first added tab current, this listener can already run during onCreate.
     */
    private void initBrokerClient() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String paramString) {
                int i = tabHost.getCurrentTab();
                if (i == 0) {
                    // A child count of one means the toolbar is absent, as happens after tab 4
                    // removed it, so it is inflated and appended again. With the toolbar present
                    // it is not added a second time.
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    // An empty stock code shows the tab's default title. Otherwise the stock's
                    // record is fetched and the code is shown. For example, code "ABCD" on an
                    // "RG-SYARIAH" account whose category contains "ISSI" becomes "ABCD - Sharia
                    // Compliant".
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Order");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                } else if (i == 1) {
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Order");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }

                } else if (i == 2) {
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Order");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                } else if (i == 3) {
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Order");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                } else if (i == 4) {
                    // The chart tab hides the toolbar. Removing a view that is no longer a child
                    // has no effect, so switching between charts repeatedly is harmless.
                    tabContainer.removeView(toolbarView);
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Charting");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                } else if (i == 5) {
                    // Tabs 5 and 6 follow the same pattern as tabs 0–3 and differ only in their
                    // default title.
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Order Book");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                } else if (i == 6) {
                    if (tabContainer.getChildCount() == 1)
                        setupTabButtons();
                    if (AppConfig.lastStockCode.equals("")) {
                        titleView.setText("Trade Summary");
                    } else {
                        StatusRecord record = client.getStock(AppConfig.lastStockCode);
                        if ((AppConfig.accountType.equals("RG-SYARIAH")) &&
                                (record.getCategory().contains("ISSI"))) {
                            titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                        } else {
                            titleView.setText(AppConfig.lastStockCode);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String msg = "";

        // Each of the three popup ids shows a short toast; any other id returns false right away
        // without a toast.
        switch (item.getItemId()) {
            case R.id.pmnuFaveStock:
                msg = "You clicked delete";
                break;
            case R.id.pmnuOrderBook:
                msg = "You clicked share";
                break;
            case R.id.pmnuTradeSum:
                msg = "You clicked edit";
                break;
            default:
                return false;
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        return false;
    }

    @Override
    protected void setupTabButtons() {
        // Each call inflates a fresh toolbar and appends it to llRootTabDemo, so callers must make
        // sure an earlier toolbar is gone; the tab listener does this with its child-count check.
        // The top margin comes from getBottomOffset().
        tabContainer = (ViewGroup) findViewById(R.id.llRootTabDemo);
        toolbarView = LayoutInflater.from(this).inflate(
                R.layout.cmp_toolbar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getBottomOffset(), 0, 0);
        toolbarView.setLayoutParams(params);
        tabContainer.addView(toolbarView);
        // These lookups go through the activity window, so they only find the buttons after the
        // toolbar has been added to the view tree.
        Button btnTBQuotes = (Button) findViewById(R.id.btnTBQuotes);
        btnTBQuotes.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_orderlist));
        Button btnTBOrderBook = (Button) findViewById(R.id.btnTBOrderBook);
        btnTBOrderBook.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_orderbook));

        Button btnTBHome = (Button) findViewById(R.id.btnTBHome);
        btnTBHome.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_home));
        Button btnTBOrder = (Button) findViewById(R.id.btnTBOrder);
        // The Order button alone gets its focused icon, which marks this section as the current
        // one.
        btnTBOrder.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_order_focus));
        Button btnTBMyAccount = (Button) findViewById(R.id.btnTBMyAccount);
        btnTBMyAccount.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_myaccount));

        // The base class runs last, when the toolbar buttons already exist and have their icons.
        super.setupTabButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the factory is in place for every
        // inflation of this activity's layouts. A LayoutInflater accepts a factory only once and
        // throws if a second one is set. Button is a TextView subclass, so buttons get the font
        // too.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String paramString,
                                     Context paramContext, AttributeSet paramAttributeSet) {
                View localView = createViewSafely(paramString,
                        paramContext, paramAttributeSet);
                if ((localView instanceof TextView))
                    applyTypeface((TextView) localView);
                return localView;
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabdemo);
        initApplication();
        initColors();
        setupTabButtons();
        initBrokerClient();
        Bundle localBundle = getIntent().getExtras();
        // Opening without extras stores null under "order.stockid", so no earlier stock selection
        // carries over.
        if (localBundle == null)
            savePreference("order.stockid", (String) null);
        TabHost localTabHost = getTabHost();

        localTabHost.addTab(createTabSpec("Buy", "", OrderBuyActivity.class,
                0, R.drawable.dwb_orderbuytabselector));
        localTabHost.addTab(createTabSpec("Sell", "", OrderSellActivity.class,
                0, R.drawable.dwb_orderselltabselector));
        localTabHost.addTab(createTabSpec("Amend", "", OrderAmendActivity.class,
                0, R.drawable.dwb_orderamendtabselector));
        localTabHost.addTab(createTabSpec("Withdraw", "",
                OrderWithdrawActivity.class, 0,
                R.drawable.dwb_orderwithdrawtabselector));
        localTabHost.addTab(createTabSpec("Chart", "", ChartWebActivity.class,
                0, R.drawable.dwb_charttabselector));
        localTabHost.addTab(createTabSpec("DetailQuotes", "", DetailQuotesActivity_Simple.class,
                0, R.drawable.dwb_orderbooktabselector));
        localTabHost.addTab(createTabSpec("Trade Summary", "",
                StockSummarySimpleActivity.class, 0,
                R.drawable.dwb_tradesumtabselector));

        // Indices 0–6 follow the order the tabs were added above, and each indicator is set to 50
        // pixels wide.
        localTabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(3).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(4).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(5).getLayoutParams().width = 50;
        localTabHost.getTabWidget().getChildAt(6).getLayoutParams().width = 50;

        // BUY, SELL, AMEND and WITHDRAW select tabs 0–3. A missing or unrecognised command leaves
        // the first tab, which TabHost made current when it was added.
        if (localBundle != null) {
            String str = localBundle.getString("order.command");
            if (str == null)
                return;
            if (str.equals("BUY"))
                localTabHost.setCurrentTab(0);
            else if (str.equals("SELL"))
                localTabHost.setCurrentTab(1);
            else if (str.equals("AMEND"))
                localTabHost.setCurrentTab(2);
            else if (str.equals("WITHDRAW"))
                localTabHost.setCurrentTab(3);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Anchors the popup on whichever view has the same id as the chosen menu item.
     */
    public boolean onMenuItemSelect(MenuItem item) {

        showPopup(findViewById(item.getItemId()));
        return true;
    }

    @Override
    protected void onResume() {
        // Refreshes the PIN button on every return to this screen, so it reflects any PIN change
        // made elsewhere.
        updatePinButtonColor();
        super.onResume();

    }

    public void showPopup(View v) {
        PopupMenu mPopupMenu = new PopupMenu(this, v);
        // Force the popup's helper to show menu icons via reflection
        try {
            // Scans the PopupMenu's declared fields for the helper, opens it with setAccessible,
            // and calls setForceShowIcon(true) on the helper's runtime class so that menu icons
            // are drawn. If the field is not found the loop simply ends. If any reflective step
            // throws, the error is printed and the popup still opens, without icons.
            Field[] fields = mPopupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (POPUP_FIELD_NAME.equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(mPopupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());

                    Method forceIcon = classPopupHelper.getMethod(
                            FORCE_ICON_METHOD_NAME, new Class[]{boolean.class});
                    forceIcon.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The menu is inflated after the reflection step, so a failure there never prevents the
        // items from being shown.
        mPopupMenu.getMenuInflater().inflate(R.menu.popup_menu, mPopupMenu.getMenu());

        mPopupMenu.setOnMenuItemClickListener(this);

        mPopupMenu.show();
    }

}
