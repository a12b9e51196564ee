/*
 * Feeds every touch on a RecyclerView into a GestureDetector without consuming it. Taps and long
 * presses are reported for the row under the finger, with that row's adapter position. Because
 * interception always returns false, scrolling and the rows' own handlers keep working.
 */
package co.valmera.app.ui.common.chat.window;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Turns taps and long presses on a chat list's rows into item clicks. */
public class ChatItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;

    public interface ChatItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public ChatItemTouchListener(Context context, RecyclerView recyclerView, ChatItemClickListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch on empty space finds no child and reports nothing; for a row being
                // removed, the position can be NO_POSITION (-1).
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Only observes: returning false keeps the event flowing to the list and its rows, so
        // onTouchEvent below is never called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
