package sts.android.mone.notation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into ItemClickListener calls.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

	public interface ItemClickListener {
		void onItemClick(View view, int position);
		void onLongItemClick(View view, int position);
	}

	private final ItemClickListener listener;
	private final GestureDetector detector;

	public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
		this.listener = listener;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null)
					listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		View child = view.findChildViewUnder(e.getX(), e.getY());
		if (child != null && detector.onTouchEvent(e))
			listener.onItemClick(child, view.getChildAdapterPosition(child));
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
