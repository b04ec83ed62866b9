/*
 * Prompts the user to complete real-name verification, in a 250 by 141 dp window that ignores back
 * presses and outside taps. onCreate inflates the agreement layout, finds its views and calls
 * applyTheme, which sets the title, styles the buttons and binds them. Either button dismisses the
 * dialog. Each then sends an activity_control broadcast with close_all set to 5, to any receivers
 * registered for that action.
 */
package com.xy.common.xysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * 实名弹窗
 */
public class RealNameDialog extends AlertDialog {
    private Context context;
    private View rootView;

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView infoText;
    private View lineOne;
    private View lineTwo;
    private TextView titleText;

    /**
     * 构造
     */
    public RealNameDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(ResUtil.getIdentifier(getContext(), "layout", "dialog_agreement"), null);
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(DensityUtils.dip2px(context, 250), DensityUtils.dip2px(context, 141));
        setCanceledOnTouchOutside(false);
        // Back cannot close the dialog, so one of the two buttons must be chosen.
        setCancelable(false);
        cancelButton = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_cancle"));
        confirmButton = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_ok"));
        titleText = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "xyyou_tv_title"));
        infoText = (TextView) rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "tv_info"));
        lineOne = rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "line_one"));
        lineTwo = rootView.findViewById(ResUtil.getIdentifier(rootView.getContext(), "id", "line_two"));
        applyTheme();
    }

    public void applyTheme() {
        // The title text is set in code, overriding whatever the agreement layout shows.
        titleText.setText("实名认证");
        infoText.setTextColor(Color.parseColor("#333333"));
        cancelButton.setTextColor(Color.parseColor("#666666"));
        // Confirm button styling comes from the XYTheme button size, button color, main color and
        // corner radius.
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createCornerDrawable(context, confirmButton, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened outside the manager flow, declining reports result "0" to the login
                // callback if one is registered; from the manager flow, StringUtils.init() runs
                // instead.
                if (!StringUtils.isFromManger) {
                    if (null != StringUtils.loginCallBack) {
                        StringUtils.loginCallBack.onResult("0");
                    }
                } else {
                    StringUtils.init();
                }
                // In both handlers the dialog is dismissed before the broadcast is sent.
                dismiss();
                Intent intent = new Intent("activity_control");
                // What close_all means is up to the receivers of activity_control; both buttons
                // send the same value.
                intent.putExtra("close_all", 5);
                context.sendBroadcast(intent);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The verification screen is started from this dialog's context before the
                // broadcast goes out.
                context.startActivity(new Intent(context, XYRealNameActivity.class));
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 5);
                context.sendBroadcast(intent);

            }
        });
    }
}
