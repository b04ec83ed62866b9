/*
 * Asks the user to confirm a download and starts it on confirm. onCreate inflates a
 * general-purpose layout in a 250 by 141 dp window, looks up its views and calls applyTheme.
 * applyTheme styles the buttons and then binds the click handlers. The confirm handler casts the
 * context to Activity, so the dialog must be built with an Activity.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * 二次确认弹窗
 */

public class ConfirmDialog extends AlertDialog {
    private Context context;
    private View rootView;

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView infoText;
    private View lineOne;
    private View lineTwo;

    /**
     * 构造
     */
    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(ResUtil.getIdentifier(getContext(), "layout", "dialog_general_purpose"), null);
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(DensityUtils.dip2px(context, 250), DensityUtils.dip2px(context, 141));
        setCanceledOnTouchOutside(false);
        cancelButton = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_cancle"));
        confirmButton = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_ok"));
        infoText = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_info"));
        lineOne = rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "line_one"));
        lineTwo = rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "line_two"));
        applyTheme();
    }

    public void applyTheme() {
        // The info text and cancel button end with the fixed grays set just below, since those
        // later calls replace the theme colors set here.
        confirmButton.setTextColor(Color.parseColor(XYTheme.mainColor));
        infoText.setTextColor(Color.parseColor(XYTheme.primaryColor));
        cancelButton.setTextColor(Color.parseColor(XYTheme.secondaryColor));
        infoText.setTextColor(Color.parseColor("#333333"));
        cancelButton.setTextColor(Color.parseColor("#666666"));
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createCornerDrawable(context, confirmButton, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        // Listeners are bound from applyTheme, so calling it again rebinds them; it needs onCreate
        // to have found the views first.
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses; back presses also cancel, since setCancelable is not
                // changed here.
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection a toast is shown and the dialog stays open, so the
                // user can retry.
                if (!StringUtils.isNetworkConnected((Activity) context)) {
                    StringUtils.toastActivity(context, "请检查网络连接");
                } else {
                    dismiss();
                    // The download URL and expected MD5 are read from StringUtils when the button
                    // is clicked, not when the dialog is built.
                    new DownloadTask(context, StringUtils.downloadUrl, "安全令牌", "", StringUtils.fileMd5).start();
                }
                // The click is reported whether or not the network check passed.
                StringUtils.openisclick(context, "1", XYSdk.userInfo.id, "CodeAppDown", "1");
            }
        });

    }
}
