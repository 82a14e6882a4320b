/*
 * Focusable popup that shows four lines of text and flips an arrow image supplied by the caller
 * while it is open. create inflates the pop_step layout and sizes the window to a third of the
 * screen width after a 2dp margin. It then binds the four text views and makes the popup its own
 * dismiss listener. setTexts fills the lines. showBelow opens the popup and turns the arrow down,
 * and onDismiss turns it back up.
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

public class FourLinePopup extends PopupWindow implements PopupWindow.OnDismissListener{

	private TextView firstText, secondText, thirdText, fourthText;
	private ImageView arrowView;
	private FourLinePopup(View contentView, int width) {
		super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public static FourLinePopup create(Context context, ImageView arrowView) {
		View contentView = View.inflate(context, R.layout.pop_step, null);
		float screenWidth = new AppConfig().getScreenWidth();
		int margin = DensityUtil.dp2px(context, 2);
		// Example: a 1080px screen at density 3 has a 6px margin, which gives (1080 - 6) / 3 =
		// 358px.
		int width = (int) ((screenWidth - margin) / 3f);
		FourLinePopup popup = new FourLinePopup(contentView, width);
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
		// The y offset is the anchor's height plus a fixed dp amount, made negative, so the
		// popup's top lands that fixed amount above the anchor's top.
		showAsDropDown(view, 0, -view.getHeight()- DensityUtil.dp2px(getContentView().getContext(), 139));
	}

	@Override
	public void onDismiss() {
		updateArrow(true);
	}

	private void updateArrow(boolean up) {
		arrowView.setImageResource(up ? R.drawable.popwindow_up : R.drawable.popwindow_down);
	}
}
