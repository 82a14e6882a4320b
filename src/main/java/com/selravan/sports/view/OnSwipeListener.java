/*
 * Receives the adapter position of a row that was swiped away.
 */
package com.selravan.sports.view;

public interface OnSwipeListener {
    void onSwiped(int position);
}
