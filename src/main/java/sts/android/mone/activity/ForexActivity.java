/*
 * Shows a table of foreign-exchange rows, one per currency pair, and keeps each row current from
 * live quote notices. onCreate installs a font-applying inflater factory, then builds the toolbar,
 * binds views, registers a quote listener, wires the PIN button, and finally creates the rows and
 * subscribes every pair through favoriteRequester. Quote notices for listed pairs go through a
 * Handler to updateQuoteRow, which rereads the latest quote from clientManager and updates that
 * row's text and colours. The symbols list is the shared state: its order fixes each pair's table
 * row, and onDestroy walks it again to unsubscribe.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.FieldParser;

import java.util.ArrayList;
import java.util.Iterator;

import sts.android.mone.AppConfig;

public class ForexActivity
  extends BaseActivity
{
  /**
   * Created in initSessionService on the thread running onCreate, so row updates run on that
   * thread's looper rather than on whichever thread delivers quote notices.
   */
  private Handler handler;
  /**
   * Kept so onDestroy can remove the same instance from clientManager; it stays null until
   * initSessionService runs, which onDestroy checks for.
   */
  private NoticeHandler quoteListener;
  private TableLayout tableForex;
  /**
   * Pair codes in table order: the pair at index i is shown in table child i + 1, and the same
   * list drives subscribe and unsubscribe.
   */
  private ArrayList<String> symbols;
  
  // Tries the tag name as given first, then as a class of the android.widget package
  private View inflateView(String paramString, Context paramContext, AttributeSet paramAttributeSet)
  {
    LayoutInflater localLayoutInflater = LayoutInflater.from(paramContext);
    View localView1 = null;
    try
    {
      localView1 = localLayoutInflater.createView(paramString, null, paramAttributeSet);
    }
    catch (Exception localException1)
    {
      try
      {
        localView1 = localLayoutInflater.createView("android.widget." + paramString, null, paramAttributeSet);
      }
      catch (Exception localException2) {}
    }
    // A null result, when both names fail, lets LayoutInflater create the view its own way; only
    // views created here get the font from the factory.
    return localView1;
  }

  private void initApplication()
  {
    this.symbols = new ArrayList();
    this.messageView = ((TextView)findViewById(R.id.lblFrmTitle));
    this.messageView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
    // messageView and pinButton are fields of BaseActivity; -1 is the ARGB value for opaque white.
    this.messageView.setTextColor(-1);
    this.messageView.setText("Foreign Exchange");
  
    this.pinButton = ((Button)findViewById(R.id.btnLogoutPin));
    this.tableForex = ((TableLayout)findViewById(R.id.tblForexTable));
  }

  /**
   * Only the title of the passed quote is used; the prices come from clientManager.getQuote, so
   * the row shows the latest stored quote even when the message is older. Any exception, such as a
   * missing row or tag, leaves the row as it was.
   */
  private void updateQuoteRow(FieldParser paramQuote)
  {
    try
    {
      int i = this.symbols.indexOf(paramQuote.getTitle());
      // Pairs that are not listed have no row and are ignored.
      if (i < 0)
        return;
      FieldParser localQuote = clientManager.getQuote(paramQuote.getTitle());
      // Rows appended by loadColors follow one child already in the table, so AUD-USD at index 1
      // is child 2.
      View localView = this.tableForex.getChildAt(i + 1);
      // d1 is shown in RI_CLOSE and is the reference for colouring the last, open, high and low
      // cells; change and close are compared with 0 instead.
      double d1 = localQuote.getMargin();
      double d2 = localQuote.getAdjust();
      double d3 = localQuote.getExtra();
      double d4 = localQuote.getMarkup();
      double d5 = localQuote.getFee();
      double d6 = localQuote.getSurcharge();
      TextView localTextView1 = (TextView)localView.findViewWithTag("RI_CHANGE");
      // If the '-' in String.valueOf(d2) sits past its second character, the first character of
      // the formatted text is dropped; otherwise the formatted value is shown unchanged.
      localTextView1.setText(String.valueOf(d2).indexOf(45) > 1 ? FieldParser.format(d2).substring(1, FieldParser.format(d2).length()) : FieldParser.format(d2));
      applyPriceColor(localTextView1, d2, 0.0D);
      TextView localTextView2 = (TextView)localView.findViewWithTag("RI_LAST");
      localTextView2.setText(FieldParser.format(d3));
      applyPriceColor(localTextView2, d3, d1);
      TextView localTextView3 = (TextView)localView.findViewWithTag("RI_OPEN");
      localTextView3.setText(FieldParser.format(d4));
      applyPriceColor(localTextView3, d4, d1);
      TextView localTextView4 = (TextView)localView.findViewWithTag("RI_HIGH");
      localTextView4.setText(FieldParser.format(d5));
      applyPriceColor(localTextView4, d5, d1);
      TextView localTextView5 = (TextView)localView.findViewWithTag("RI_LOW");
      localTextView5.setText(FieldParser.format(d6));
      applyPriceColor(localTextView5, d6, d1);
      TextView localTextView6 = (TextView)localView.findViewWithTag("RI_CLOSE");
      localTextView6.setText(FieldParser.format(d1));
      applyPriceColor(localTextView6, d1, 0.0D);
    }
    catch (Exception localException)
    {
    }
  }

    private void subscribeAll(Iterator<String> paramIterator)
    {
      // The loop's update part only calls hasNext again and changes nothing; each pass advances
      // through next() in the body. Each pair gets sendWithEcho with false and then sendPositive,
      // in that order.
      for (;paramIterator.hasNext();  paramIterator.hasNext())
      {
        String str = paramIterator.next();
        favoriteRequester.sendWithEcho(str, false);
        favoriteRequester.sendPositive(str);
      }
      return;
    }

    private void unsubscribeAll(Iterator<String> paramIterator)
    {
      // Sends sendNegative once per pair, in list order, mirroring subscribeAll; called from
      // onDestroy.
      while (paramIterator.hasNext())
        favoriteRequester.sendNegative(paramIterator.next());
    }

    private void applyFont(TextView paramTextView)
    {
      paramTextView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
    }

    private void loadColors()
    {
      // Insertion order sets row order and the index updateQuoteRow uses for its 23 pairs. A
      // duplicate entry would get two rows, but indexOf would only ever update the first.
      this.symbols.add("AUD-IDR");
      this.symbols.add("AUD-USD");
      this.symbols.add("EUR-IDR");
      this.symbols.add("EUR-USD");
      this.symbols.add("GBP-IDR");
      this.symbols.add("GBP-USD");
      this.symbols.add("HKD-IDR");
      this.symbols.add("JPY-IDR");
      this.symbols.add("KRW-IDR");
      this.symbols.add("NZD-IDR");
      this.symbols.add("NZD-USD");
      this.symbols.add("SGD-IDR");
      this.symbols.add("THB-IDR");
      this.symbols.add("USD-CAD");
      this.symbols.add("USD-CNY");
      this.symbols.add("USD-HKD");
      this.symbols.add("USD-IDR");
      this.symbols.add("USD-JPY");
      this.symbols.add("USD-KRW");
      this.symbols.add("USD-PHP");
      this.symbols.add("USD-SGD");
      this.symbols.add("USD-THB");
      this.symbols.add("USD-TWD");
      int localIterator = this.symbols.size();
      for (int symbol = 0; symbol < localIterator; symbol++)
      {
        // Each row is inflated without a parent and appended in list order; the code and name
        // cells both show the same pair string.
        View localView = getLayoutInflater().inflate(R.layout.cmp_forex, null);
        ((TextView)localView.findViewWithTag("RI_CODE")).setText(this.symbols.get(symbol));
        ((TextView)localView.findViewWithTag("RI_NAME")).setText(this.symbols.get(symbol));
        this.tableForex.addView(localView);
      }
      // The quote listener was registered earlier in onCreate and the rows now exist, so notices
      // arriving after subscribing find both the pair and its row.
      subscribeAll(this.symbols.iterator());
    }

    private void initClientManager()
    {
      this.pinButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          // When PIN-logged-in, ask before logging out; otherwise open the PIN login screen.
          if (ForexActivity.this.loginManager.isPinLoggedIn())
          {
            ForexActivity.this.createDialog();
            ForexActivity.this.errorDialog.setCancelable(false);
            ForexActivity.this.errorDialog.setTitle("Logout PIN");
            ForexActivity.this.errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
            // Button -1 is the positive button; Yes clears the PIN flag and refreshes the button
            // colour, and any failure is only printed.
            ForexActivity.this.errorDialog.setButton(-1, "Yes", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialog, int paramInt)
              {
                paramDialog.dismiss();
                try
                {
                  ForexActivity.this.loginManager.setPinLoggedIn(false);
                  ForexActivity.this.updatePinButtonColor();
                }
                catch (Exception localException)
                {
                  localException.printStackTrace();
                }
              }
            });
            ForexActivity.this.errorDialog.setButton2("No", new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialog, int paramInt)
              {
                paramDialog.dismiss();
              }
            });
            ForexActivity.this.errorDialog.show();
            return;
          }
          // Set before openActivity so the value is already in AppConfig when LoginPin starts.
          AppConfig.screenAfterPin = "Bebas";
          ForexActivity.this.openActivity("LoginPin");
        }
      });
    }

    private void initSessionService()
    {
      this.handler = new Handler()
      {
        public void handleMessage(Message paramMessage)
        {
          // The key must match the one the listener below writes into the bundle.
          FieldParser localQuote = (FieldParser)paramMessage.getData().getSerializable("QUOTE_DATA");
          ForexActivity.this.updateQuoteRow(localQuote);
        }
      };
      this.quoteListener = new NoticeHandler()
      {
        @Override
        public void handle(Object paramObject, SourceLink paramSourceLink)
        {
          FieldParser localQuote = paramSourceLink.getSource();
          	// Notices for pairs outside symbols are dropped before any message is built.
          	if (ForexActivity.this.symbols.indexOf(localQuote.getTitle()) < 0)
			return;
          Message localMessage = new Message();
          Bundle localBundle = new Bundle();
          localBundle.putSerializable("QUOTE_DATA", localQuote);
          localMessage.setData(localBundle);
          ForexActivity.this.handler.sendMessage(localMessage);
        }
      };
      clientManager.addQuoteListener(this.quoteListener);
    }

    protected void setupMenuButtons()
    {
      // The toolbar is appended to llRootForex at full width (-1) and wrapped height (-2), pushed
      // down by getSidebarOffset, before the base class sets up its menu buttons.
      ViewGroup localObject = (ViewGroup)findViewById(R.id.llRootForex);
      View localView = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
      localLayoutParams.setMargins(0, getSidebarOffset(), 0, 0);
      localView.setLayoutParams(localLayoutParams);
      localObject.addView(localView);
      super.setupMenuButtons();
    }

    public void onConfigurationChanged(Configuration paramConfiguration)
    {
      super.onConfigurationChanged(paramConfiguration);
    }

    protected void onCreate(Bundle paramBundle)
    {
      // Installed before setContentView so that the TextViews in the inflated layout get the font.
      getLayoutInflater().setFactory(new LayoutInflater.Factory()
      {
        public View onCreateView(String paramString, Context paramContext, AttributeSet paramAttributeSet)
        {
          View localView = ForexActivity.this.inflateView(paramString, paramContext, paramAttributeSet);
          if ((localView instanceof TextView))
            ForexActivity.this.applyFont((TextView)localView);
          return localView;
        }
      });
      super.onCreate(paramBundle);
      setContentView(R.layout.activity_forex);
      setupMenuButtons();
      // Order matters: initApplication creates symbols and binds pinButton and tableForex, which
      // initClientManager and loadColors need, and the listener exists before loadColors
      // subscribes.
      initApplication();
      initSessionService();
      initClientManager();
      loadColors();
    }

    protected void onDestroy()
    {
      // Mirrors loadColors: every subscribed pair is released and the listener is removed before
      // the base class tears down.
      unsubscribeAll(this.symbols.iterator());
      if (this.quoteListener != null)
        clientManager.removeQuoteListener(this.quoteListener);
      super.onDestroy();
    }

    protected void onResume()
    {
      // Refreshes the PIN button colour on each resume, so it matches the PIN state after
      // returning from LoginPin.
      updatePinButtonColor();
      super.onResume();
    }
}
