package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns single taps on RecyclerView rows into item-click callbacks with the row's adapter
 * position, while the list keeps scrolling and handling touches as usual.
 */
public class RecyclerItemClickDetector implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerItemClickDetector(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector =
                new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent gestureEvent) {
                        // Returning true makes gestureDetector.onTouchEvent report true only for
                        // the event that completes a single tap, which is when a click is sent.
                        return true;
                    }
                });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector only sees events that land on a child while a listener is set. The position
        // can be RecyclerView.NO_POSITION if the child is no longer tied to an adapter item.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e))
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        // Returning false never claims the gesture, so scrolling and the child views' own touch
        // handling continue.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
