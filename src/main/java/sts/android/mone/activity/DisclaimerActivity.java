/*
 * Shows the terms text. A layout factory applies one font to every inflated TextView, and
 * initApplication then reads the raw "term" resource into the large text view. If reading throws,
 * the view shows a fixed error line instead.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import java.io.InputStream;

public class DisclaimerActivity  extends BaseActivity{

    /**
     * Tries the name as given, then with the "android.widget." prefix. It returns null if both
     * fail, and the inflater then uses its own creation.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = null;
        try {
            view = factory.createView(name, null, attrs);
        } catch (Exception re) {
            // not a fully qualified class name, retry as a framework widget
            try {
                view = factory.createView("android.widget." + name, null, attrs);
            } catch (Exception re2) {
            }
        }
        return view;
    }

    /**
     * The text set from the resource id is replaced by the stream contents. The buffer is sized
     * from available() and filled by one read call, and the bytes are decoded with the platform
     * default charset.
     */
    private void initApplication() {
        messageView = (TextView) findViewById(R.id.lblFrmTitle);
        TextView txt = (TextView) findViewById(R.id.mylargeText);
        txt.setText(R.raw.term);
        txt.setTextSize(14);
        txt.setTextColor(Color.WHITE);
        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);

        // load the terms text from the raw resource
        try {
            InputStream stream = getResources().openRawResource(R.raw.term);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);

            txt.setText(new String(buffer));
        } catch (Exception e) {
            txt.setText("Error: can't show terms.");
        }
    }

    private void applyFont(TextView view) {
        view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf",getBaseContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must be set before setContentView inflates the layout, so that the font
        // reaches the terms view.
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createView(name, context, attrs);
                if (view != null && view instanceof TextView) {
                    applyFont((TextView) view);
                }
                return view;
            }
        });
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_term);
        initApplication();
    }

}
