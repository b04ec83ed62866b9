/*
 * Shows the announcement screen: a themed dialog with a title bar and a WebView that loads the
 * notice URL from the SDK settings. onCreate binds the views by resource name and then calls
 * initDatas, which styles them from XYTheme values, loads the page and installs the close listener
 * through setListeners.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.ResUtil;

/**
 * 公告
 */
public class XYAnnouncementActivity extends BaseControlActivity{

    private TextView titleView;
    private ImageView backButton,closeButton;
    private RelativeLayout titleBar,contentBackground;
    private LinearLayout background;
    private WebView noticeWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_announcement"));
        titleView = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        backButton = findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
        closeButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
        titleBar = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        background = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_announcement_bg"));
        contentBackground = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_announ_bg"));
        noticeWebView = findViewById(ResUtil.getIdentifier(this, "id", "web_noticeActivity"));
        initDatas();
    }

    /**
     * The back button is hidden and the close button shown, so closing is the only exit wired
     * here. The backgrounds are drawn from theme sizes, colours and radii.
     */
    @Override
    public void initDatas() {
        titleView.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_announcement")));
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        titleBar.setBackground(ViewStyleUtils.createCornerDrawable(
                this, titleBar,
                XYTheme.UIWidth, XYTheme.titleHeight,
                XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
        ViewStyleUtils.setBackgroundImage(this,background,
                XYTheme.bigdialogbackgroundColorWidth,
                XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        contentBackground.setBackground(ViewStyleUtils.createRoundDrawable(
                this, contentBackground,
                XYTheme.UIWidth,XYTheme.UIHeight,
                XYTheme.backgroundColor,XYTheme.UIRadius));
        closeButton.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        // notice_url is loaded as is; this WebView gets no client or settings, so WebView defaults
        // apply.
        noticeWebView.loadUrl(XYSdk.settings.notice_url);
        setListeners();
    }

    @Override
    public void setListeners() {
        // When the user-agreement flag is set, closing opens the login flow and resets the flag,
        // so later closes only dismiss. In both cases the activity finishes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isUserAgreem){   //用户如果同意协议,则弹出登录画面
                    XYLoginCenter.instance().xyLogin(XYAnnouncementActivity.this,null);
                    StringUtils.isUserAgreem=false;
                    finish();
                }
                finish();
            }
        });
    }
}
