package sts.android.mone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.StatusRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import sts.android.mone.notation.Notation;
import sts.android.mone.notation.NotationAdapter;
import sts.android.mone.notation.RecyclerItemTouchListener;

public class SpecialNotasiActivity extends BaseActivity {

    private RecyclerView notationView;
    private ArrayList<Notation> notations;
    private ArrayList<Notation> allNotations;
    private NotationAdapter notationAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Standard setup for this activity.
     */
    private void initApplication() {
        notations = new ArrayList<Notation>();
        notationView = (RecyclerView) findViewById(R.id.rVSpecialNotation);
    }

    private void loadColors() {

    }

    /**
     * Loads the special notations into the list.
     */
    private void initClientManager() {
        notations = new ArrayList<Notation>();
        allNotations = new ArrayList<Notation>();

        Collection<StatusRecord> statuses = clientManager.getStocks().values();
        for (StatusRecord s : statuses) {
            String state = s.getState();
            Notation item = new Notation();
            String value = extractAccountDigits(state);
            item.setName(s.getName());
            item.setNotation(value);
            item.setCode(s.getCode());
            allNotations.add(item);
        }

        for(int i=0; i<allNotations.size(); i++){
            if(allNotations.get(i).getNotation().length() >= 1){
                notations.add(allNotations.get(i));
            }
        }

        layoutManager = new LinearLayoutManager(this);
        notationView.setLayoutManager(layoutManager);

        notationAdapter = new NotationAdapter(notations);
        notationView.setAdapter(notationAdapter);
        Collections.sort(notations,Notation.COMPARATOR);
        notationAdapter.notifyDataSetChanged();

        // show the notation description on tap.
        notationView.addOnItemTouchListener(new RecyclerItemTouchListener(this, notationView, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // handle single click fetching notation description.
                if (notations.size() > position) {
                    String notation = notations.get(position).getNotation();
                    AlertDialog alertDialog = new AlertDialog.Builder(SpecialNotasiActivity.this).create();
                    alertDialog.setCancelable(false);

                    alertDialog.setTitle("Special Notation");
                    alertDialog.setMessage(BaseActivity.describeNotations(notation));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Standard Android on create method that gets called when the activity initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_notasi);

        initApplication();
        loadColors();
        initClientManager();
    }
}
