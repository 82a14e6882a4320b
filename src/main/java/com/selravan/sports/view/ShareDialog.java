/*
 * Dialog with seven share buttons that passes the tapped target to a ShareListener. onCreate sets
 * the dialog_share layout and routes all seven buttons to onClick. onClick maps the button id to
 * the matching listener method and then dismisses the dialog. The listener is read only when a tap
 * happens, so setShareListener works whether it is called before or after the dialog is shown.
 */
package com.selravan.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selravan.sports.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private ShareListener listener;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Each button id registered here must also appear as a case in onClick, or a tap on it
        // only closes the dialog.
        findViewById(R.id.share_wx_friend_btn).setOnClickListener(this);
        findViewById(R.id.share_wx_circle_btn).setOnClickListener(this);
        findViewById(R.id.share_qq_friend_btn).setOnClickListener(this);
        findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        findViewById(R.id.share_sina_btn).setOnClickListener(this);
        findViewById(R.id.share_facebook_btn).setOnClickListener(this);
        findViewById(R.id.share_twitter_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, any tap on a share button just closes the dialog.
        if(listener == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.share_wx_friend_btn:
                listener.shareToWeChatFriend();
                break;
            case R.id.share_wx_circle_btn:
                listener.shareToWeChatCircle();
                break;
            case R.id.share_qq_friend_btn:
                listener.shareToQq();
                break;
            case R.id.share_qq_zone_btn:
                listener.shareToQqZone();
                break;
            case R.id.share_sina_btn:
                listener.shareToSina();
                break;
            case R.id.share_facebook_btn:
                listener.shareToFacebook();
                break;
            case R.id.share_twitter_btn:
                listener.shareToTwitter();
                break;
        }
        // The dialog is closed after the callback returns, so the listener runs while the dialog
        // is still showing.
        dismiss();
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Has one method per button; a class that implements it has to handle all seven targets, even
     * if some do nothing.
     */
    public interface ShareListener {
        void shareToWeChatFriend();

        void shareToWeChatCircle();

        void shareToQq();

        void shareToQqZone();

        void shareToSina();

        void shareToFacebook();

        void shareToTwitter();
    }
}
