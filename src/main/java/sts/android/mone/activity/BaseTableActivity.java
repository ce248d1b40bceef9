/*
 * Abstract base for table-style screens: subclasses supply the abstract hooks for setup, colours,
 * order updates and row display. This class holds the shared table views, the handlers and the
 * listener fields. It converts two fixed dp sizes to pixels and forwards key and item selection to
 * favoriteRequester. Any listener placed in quoteListener or orderListener is detached from
 * clientManager in onDestroy.
 */
package sts.android.mone.activity;

import android.os.Handler;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.NamedValue;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.SignalHandler;

import java.util.Iterator;

public abstract class BaseTableActivity extends BaseActivity {
    protected Handler dataHandler;
    protected SignalHandler quoteListener;
    protected TableLayout tableLayout;
    protected TableRow headerRow;
    protected TextView[][] cells;
    protected Handler uiHandler6;
    protected Spinner spinner;
    protected Button actionButton;
    protected NoticeHandler orderListener;

    protected abstract void initApplication();
    protected abstract void onOrderUpdate(FieldParser order);
    protected abstract void loadColors();
    protected abstract void showRows(NamedValue[] itemArray);
    protected abstract void initClientManager();

    /**
     * Converts 35 dp to pixels using the display density, truncating toward zero: at density 1.5
     * the result is 52 (52.5 cut down).
     */
    protected int initSessionService() {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (35 * scale);
    }

    /**
     * Same conversion for 36 dp; at density 0.75 it gives 27.
     */
    protected int initOrderRequester() {
        final float scale = getResources().getDisplayMetrics().density;
        int off = 36;
        return (int) (off * scale);
    }

    protected void sendKey(char key) {
        favoriteRequester.sendChar(key);
    }

    /**
     * For each item, sendWithEcho with false is issued before sendPositive; an empty iterator
     * sends nothing.
     */
    protected void selectItems(Iterator<String> iterator) {
        String item;
        while (iterator.hasNext()) {
            item = iterator.next();
            favoriteRequester.sendWithEcho(item, false);
            favoriteRequester.sendPositive(item);
        }
    }

    protected void releaseKey(char key) {
        favoriteRequester.sendCharFiltered(key);
    }

    protected void deselectItems(Iterator<String> iterator) {
        String item;
        while (iterator.hasNext()) {
            item = iterator.next();
            favoriteRequester.sendNegative(item);
        }
    }

    /**
     * Each listener is detached only if it was assigned, and before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        if (quoteListener != null) {
            clientManager.unregister(quoteListener);
        }

        if (orderListener != null) {
            clientManager.removeQuoteListener(orderListener);
        }
        super.onDestroy();
    }
}
