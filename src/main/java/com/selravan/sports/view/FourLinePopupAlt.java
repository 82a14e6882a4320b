/*
 * Focusable popup window with four text lines, tied to an arrow image owned by the caller. create
 * inflates pop_step, makes the width one third of the screen after a 2dp margin, binds text1 to
 * text4 and listens for its own dismissal. setTexts writes the lines. showBelow points the arrow
 * down and opens the window, and onDismiss points the arrow up again once the window closes.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selravan.sports.R;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.DensityUtil;

public class FourLinePopupAlt extends PopupWindow implements PopupWindow.OnDismissListener{

	private TextView firstText, secondText, thirdText, fourthText;
	private ImageView arrowView;
	private FourLinePopupAlt(View contentView, int width) {
		super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public static FourLinePopupAlt create(Context context, ImageView arrowView) {
		View contentView = View.inflate(context, R.layout.pop_step, null);
		float screenWidth = new AppConfig().getScreenWidth();
		int margin = DensityUtil.dp2px(context, 2);
		// Worked case: a 720px screen at density 2 gives a 4px margin and a width of (720 - 4) / 3
		// = 238px after truncation.
		int width = (int) ((screenWidth - margin) / 3f);
		FourLinePopupAlt popup = new FourLinePopupAlt(contentView, width);
		popup.firstText = (TextView) contentView.findViewById(R.id.text1);
		popup.secondText= (TextView) contentView.findViewById(R.id.text2);
		popup.thirdText = (TextView) contentView.findViewById(R.id.text3);
		popup.fourthText= (TextView) contentView.findViewById(R.id.text4);
		popup.arrowView = arrowView;
		popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwindow_black));
		popup.setOnDismissListener(popup);
		return popup;
	}

	public void setTexts(String s1, String s2, String s3, String s4) {
		firstText.setText(s1);
		secondText.setText(s2);
		thirdText.setText(s3);
		fourthText.setText(s4);
	}

	public void showBelow(View view) {
		updateArrow(false);
		// A negative y offset of the anchor's height plus a fixed dp amount lifts the popup so its
		// top sits that far above the anchor's top edge.
		showAsDropDown(view, 0, -view.getHeight()- DensityUtil.dp2px(getContentView().getContext(), 139));
	}

	@Override
	public void onDismiss() {
		// This runs on every close, because create set the popup as its own listener; the arrow
		// image goes back to its up state.
		updateArrow(true);
	}

	private void updateArrow(boolean up) {
		arrowView.setImageResource(up ? R.drawable.popwindow_up : R.drawable.popwindow_down);
	}
}
