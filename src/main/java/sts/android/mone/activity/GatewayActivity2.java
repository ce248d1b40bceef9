/*
 * Lets the user choose one of three servers with radio buttons before logging in. On save, the
 * checked button decides the host, port and AppConfig.selectedIndex, which go to
 * AppConfig.selectServer before the Login screen opens and this one finishes. The exit button and
 * the back key both show the same confirmation dialog, whose Yes finishes the activity and exits
 * the application. A layout inflater factory gives every TextView it creates a bold font.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

public class GatewayActivity2
  extends BaseActivity
{
  /**
   * Static one-slot arrays hold the last saved host and port for the whole process; until a save
   * runs they hold null and 0.
   */
  public static String[] serverHosts = new String[1];
  public static int[] serverPorts = new int[1];
  private Button exitButton;
  private RadioButton liveServerRadio;
  private RadioButton demoServerRadio;
  private RadioButton eventServerRadio;
  private Button saveButton;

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
    return localView1;
  }

  private void initApplication()
  {
    this.saveButton = ((Button)findViewById(R.id.btnSave));
    this.exitButton = ((Button)findViewById(R.id.btnExit));
    this.liveServerRadio = ((RadioButton)findViewById(R.id.rdbLiveServer));
    this.demoServerRadio = ((RadioButton)findViewById(R.id.rdbDemoServer));
    this.eventServerRadio = ((RadioButton)findViewById(R.id.rdbEventServer));
    this.liveServerRadio.setTextColor(this.darkGreyColor);
    this.demoServerRadio.setTextColor(this.darkGreyColor);
    this.eventServerRadio.setTextColor(this.darkGreyColor);
    // Live starts checked, so saving without any tap selects the live server with index 0.
    this.liveServerRadio.setChecked(true);
  }

    private void applyFont(TextView paramTextView)
    {
      paramTextView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/Ubuntu-B.ttf", getBaseContext()));
    }

    private void loadColors()
    {
      this.saveButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          // Checks run live, demo, event, and the first checked button wins; the other two are
          // then unchecked so only one stays selected. All three use port 7788, and selectedIndex
          // is 0, 1 or 2 in that order. If none were checked, the arrays keep their previous
          // values.
          if (GatewayActivity2.this.liveServerRadio.isChecked())
          {
            GatewayActivity2.serverHosts[0] = "203.0.113.10";
            GatewayActivity2.serverPorts[0] = 7788;
            GatewayActivity2.this.liveServerRadio.setChecked(true);
            GatewayActivity2.this.demoServerRadio.setChecked(false);
            GatewayActivity2.this.eventServerRadio.setChecked(false);
            AppConfig.selectedIndex = 0;
          }
          else if (GatewayActivity2.this.demoServerRadio.isChecked())
          {
            GatewayActivity2.serverHosts[0] = "203.0.113.11";
            GatewayActivity2.serverPorts[0] = 7788;
            GatewayActivity2.this.liveServerRadio.setChecked(false);
            GatewayActivity2.this.demoServerRadio.setChecked(true);
            GatewayActivity2.this.eventServerRadio.setChecked(false);
            AppConfig.selectedIndex = 1;
          }
          else if (GatewayActivity2.this.eventServerRadio.isChecked())
          {
            GatewayActivity2.serverHosts[0] = "203.0.113.12";
            GatewayActivity2.serverPorts[0] = 7788;
            GatewayActivity2.this.liveServerRadio.setChecked(false);
            GatewayActivity2.this.demoServerRadio.setChecked(false);
            GatewayActivity2.this.eventServerRadio.setChecked(true);
            AppConfig.selectedIndex = 2;
          }
          // The chosen host and port are applied before Login opens, and finish removes this
          // screen so Back from Login does not return here.
          AppConfig.selectServer(GatewayActivity2.serverHosts[0], GatewayActivity2.serverPorts[0]);
          GatewayActivity2.this.openActivity("Login");
          GatewayActivity2.this.finish();
        }
      });
      this.exitButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          // The exit button shows the same confirmation dialog as the back key.
          GatewayActivity2.this.initClientManager();
        }
      });
    }

    private void initClientManager()
    {
      // The dialog cannot be cancelled, so the user must choose; -1 and -2 are the positive and
      // negative buttons.
      createDialog();
      this.errorDialog.setTitle("UNO Trade Setting");
      this.errorDialog.setMessage("Are You Sure Want To Exit Application ? ");
      this.errorDialog.setCancelable(false);
      this.errorDialog.setButton(-1, "Yes", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialog, int paramInt)
        {
          // The activity finishes before ExitActivity.exitApplication is called with it.
          GatewayActivity2.this.finish();
          ExitActivity.exitApplication(GatewayActivity2.this);
        }
      });
      this.errorDialog.setButton(-2, "No", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialog, int paramInt)
        {
          paramDialog.dismiss();
        }
      });
      this.errorDialog.show();
    }

    /**
     * Back does not close the screen directly; it asks the same exit question.
     */
    public void onBackPressed()
    {
      initClientManager();
    }

    protected void onCreate(Bundle paramBundle)
    {
      // Installed before setContentView so that the TextViews in the layout get the bold font.
      getLayoutInflater().setFactory(new LayoutInflater.Factory()
      {
        public View onCreateView(String paramString, Context paramContext, AttributeSet paramAttributeSet)
        {
          View localView = GatewayActivity2.this.inflateView(paramString, paramContext, paramAttributeSet);
          if ((localView instanceof TextView))
            GatewayActivity2.this.applyFont((TextView)localView);
          return localView;
        }
      });
      super.onCreate(paramBundle);
      setContentView(R.layout.activity_gateway2);
      // initApplication must bind the buttons before loadColors attaches listeners to them.
      initApplication();
      loadColors();
    }
}
