/*
 * Popup window showing three text lines, made from the pop_step layout with its fourth line
 * hidden, and linked to an arrow image the caller owns. create hides the extra views, sets the
 * width to a third of the screen after a 2dp margin, binds text1 to text3 and registers the popup
 * for its own dismissal. showBelow opens it with the arrow pointing down, and onDismiss points the
 * arrow up again.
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

public class ThreeLinePopup extends PopupWindow implements PopupWindow.OnDismissListener{

	private TextView firstText, secondText, thirdText;
	private ImageView arrowView;
	private ThreeLinePopup(View contentView, int width) {
		super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public static ThreeLinePopup create(Context context, ImageView arrowView) {
		View contentView = View.inflate(context, R.layout.pop_step, null);
		// Hiding text4 and its divider3 with GONE removes their space as well, so the content
		// wraps to three lines.
		contentView.findViewById(R.id.divider3).setVisibility(View.GONE);
		contentView.findViewById(R.id.text4).setVisibility(View.GONE);
		float screenWidth = new AppConfig().getScreenWidth();
		int margin = DensityUtil.dp2px(context, 2);
		// For example, a 1440px screen at density 4 has an 8px margin, which gives (1440 - 8) / 3
		// = 477px.
		int width = (int) ((screenWidth - margin) / 3f);
		ThreeLinePopup popup = new ThreeLinePopup(contentView, width);
		popup.firstText = (TextView) contentView.findViewById(R.id.text1);
		popup.secondText= (TextView) contentView.findViewById(R.id.text2);
		popup.thirdText = (TextView) contentView.findViewById(R.id.text3);
		popup.arrowView = arrowView;
		popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwindow_black));
		popup.setOnDismissListener(popup);
		return popup;
	}

	public void setTexts(String s1, String s2, String s3) {
		firstText.setText(s1);
		secondText.setText(s2);
		thirdText.setText(s3);
	}

	public void showBelow(View view) {
		updateArrow(false);
		// The fixed dp amount is smaller than the one used for four lines, matching the shorter
		// content. The negative offset places the popup's top that far above the anchor's top.
		showAsDropDown(view, 0, -view.getHeight()- DensityUtil.dp2px(getContentView().getContext(), 106));
	}

	private void updateArrow(boolean up) {
		arrowView.setImageResource(up ? R.drawable.popwindow_up : R.drawable.popwindow_down);
	}

	@Override
	public void onDismiss() {
		updateArrow(true);
	}
}
