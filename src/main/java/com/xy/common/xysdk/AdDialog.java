/*
 * Shows a promotional image dialog over the game activity, kept as one shared instance per
 * activity. getInstance builds it on the current game activity. The first show runs onCreate,
 * which sizes the window by orientation, loads the image from the SDK settings and wires the
 * listeners. Tapping the image opens the configured link through an ACTION_VIEW intent and records
 * a join event. Only the close button hides the dialog.
 */
package com.xy.common.xysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;

/**
 * 宣传弹窗
 */

public class AdDialog extends AlertDialog {
    private View contentView;
    private ImageView adImage;
    private ImageView closeButton;
    public Context context;

    /**
     * Set true in onCreate and set false only by the close button, which also drops the instance.
     */
    public static boolean adShowing;


    public AdDialog(Context context) {
        super(context);
        this.context = context;
    }

    private static AdDialog instance;

    //获取广告实例
    public static AdDialog getInstance() {
        // A new game activity (recreated or replaced) gets a new dialog on its own window.
        if (instance == null || instance.context != StringUtils.gameActivity) {
            instance = new AdDialog(StringUtils.gameActivity);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is re-read on every creation and also stored globally in
        // StringUtils.isLandScape.
        StringUtils.isLandScape = StringUtils.isLandscapeOrientation(StringUtils.gameActivity);
        adShowing = true;
        // Landscape uses a fixed 500 by 300 dp window; portrait is 300 dp wide and as tall as its
        // content.
        if (StringUtils.isLandScape) {
            contentView = LayoutInflater.from(getContext()).inflate(ResUtil.getIdentifier(getContext(), "layout", "dialog_propaganda_window_l"), null); //横屏
            getWindow().setLayout(DensityUtils.dip2px(context, 500), DensityUtils.dip2px(context, 300));
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(ResUtil.getIdentifier(getContext(), "layout", "dialog_propaganda_window_p"), null); //竖屏
            getWindow().setLayout(DensityUtils.dip2px(context, 300), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        setContentView(contentView);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        closeButton = contentView.findViewById(ResUtil.getIdentifier(contentView.getContext(), "id", "iv_close_prop"));
        adImage = contentView.findViewById(ResUtil.getIdentifier(contentView.getContext(), "id", "iv_prop"));
        loadAd();
    }

    //加载图片
    public void loadAd() {
        // All corner radii are zero, so the image keeps square corners; the picture URL is read
        // from XYSdk.settings.adPic at load time.
        Glide.with(context).load(XYSdk.settings.adPic).apply(RequestOptions.bitmapTransform(new GranularRoundedCorners(0, 0, 0, 0))).into(adImage);
        // Listeners are bound after the load request, and each call records one PromoShow event,
        // so calling loadAd again both rebinds and reports another show.
        bindListeners();
    }

    private void bindListeners() {
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty adUrl shows a short notice instead of opening anything, and no
                // join event is sent.
                if (XYSdk.settings.adUrl != null && !TextUtils.isEmpty(XYSdk.settings.adUrl)) {
                    openUrl(XYSdk.settings.adUrl);
                    StringUtils.openisclick(context, "0", XYSdk.userInfo.id, "PromoJoin", "1");

                } else {
                    ToastUtil.showToast(context, "暂无活动链接", 2);
                    return;
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adShowing = false;
                dismiss();
                // The next show builds a new dialog, whose onCreate marks it showing and reports it.
                instance = null;

            }
        });
        StringUtils.openisclick(context, "0", XYSdk.userInfo.id, "PromoShow", "1");
    }

    //打开链接
    private void openUrl(String viewpageLoadUrl) {
        LogUtil.info("viewpageLoadUrl:" + viewpageLoadUrl);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(viewpageLoadUrl));
        // The intent has no explicit target, so the system chooses an app that handles the URI; it
        // is started from the game activity rather than this dialog's context.
        StringUtils.gameActivity.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the back key keeps the dialog up; with outside taps also disabled, the close
        // button is the only way to dismiss it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
