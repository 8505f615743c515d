/*
 * Sends the four SNS share buttons to a ShareHelper under a fixed channel key each. The
 * constructor wires the clicks. The helper is supplied later through setShareHandler, and taps
 * before that are ignored.
 */
package jp.garlarel.view;

import android.view.View;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.ShareHelper;

/**
 *
 * SNSシェアに利用するボタン群
 *
 */
public class SnsShareButtons implements View.OnClickListener {

    private ShareHelper shareHandler;

    public SnsShareButtons(View root) {
        root.findViewById(R.id.snsShareBtn).setOnClickListener(this);
        root.findViewById(R.id.facebookBtn).setOnClickListener(this);
        root.findViewById(R.id.twitterBtn).setOnClickListener(this);
        root.findViewById(R.id.lineBtn).setOnClickListener(this);
    }

    public void setShareHandler(ShareHelper shareHandler) {
        this.shareHandler = shareHandler;
    }


    @Override
    public void onClick(View v) {
        // Taps made before a handler is set are dropped silently.
        if (shareHandler == null) {
            return;
        }

        // Each button maps to one key: "open_actionsheet", "fb", "tw" or "line".
        switch (v.getId()) {
            case R.id.snsShareBtn:
                this.shareHandler.share("open_actionsheet");
                break;
            case R.id.facebookBtn:
                this.shareHandler.share("fb");
                break;
            case R.id.twitterBtn:
                this.shareHandler.share("tw");
                break;
            case R.id.lineBtn:
                this.shareHandler.share("line");
                break;
        }
    }
}
