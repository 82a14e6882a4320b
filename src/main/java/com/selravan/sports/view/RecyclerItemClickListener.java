/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Every intercepted
 * event goes to a GestureDetector. Its tap and long-press handlers find the child view under the
 * touch point and pass that view and its adapter position to the OnItemClickListener. The
 * onTouchEvent and disallow hooks are empty, so all the work happens at intercept time.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    RecyclerView recyclerView;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.listener = listener;
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder gives null over padding or gaps between rows, and such taps
                // produce no callback.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                // True even when no child was hit. This value is what onInterceptTouchEvent returns for that event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION when the view's
                    // adapter position is not known, so a listener may receive -1.
                    RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The detector returns true when onSingleTapUp has run, because the other
        // SimpleOnGestureListener callbacks keep their default false. RecyclerView then takes that
        // event as claimed by this listener.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener{
        void onItemLongClick(View view, int position);
        void onItemClick(View view, int position);
    }
}
