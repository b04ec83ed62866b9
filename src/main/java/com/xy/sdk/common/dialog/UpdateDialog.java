package com.xy.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.DownloadTask;
import com.xy.sdk.common.web.BaseJsBridge;

/**
 * Shows the update content view (layout show_update_app). "Update" downloads the game package the
 * page named (BaseJsBridge.downloadUrl), checked against md5 when given; a forced update has no way out.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(final Activity activity, boolean force, View contentView, final String md5) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // A forced update cannot be dismissed by back or an outside touch, and its cancel button
        // is hidden below.
        setCancelable(!force);
        // contentView must contain btn_cancel and btn_update, or the lookups return null and the
        // calls on them throw.
        View cancel = contentView.findViewById(ResUtil.getIdentifier(activity, "id", "btn_cancel"));
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(ResUtil.getIdentifier(activity, "id", "btn_update")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // downloadUrl is read at tap time, so the address the page passed last is the one
                // downloaded.
                new DownloadTask(activity, BaseJsBridge.downloadUrl, "更新游戏", "", md5).start();
            }
        });
    }
}
