/*
 * Runs the account management screen in a single activity. The screen has a home panel (profile,
 * phone, password and switch-account rows) and a rename flow that moves through phone
 * confirmation, SMS code entry, new login name entry and a success panel. onCreate binds views by
 * resource name, styles them from XYTheme, wires listeners and requests the user's status. That
 * encrypted reply is decrypted, parsed and copied into XYSdk.userInfo and StringUtils fields,
 * which onResume reads again to redraw the rows. showPage swaps the rename panels and records
 * visited page codes in pageStack, so the system back key, the back arrow and the close image can
 * unwind the flow. The requests run in a fixed order: sendVerifyCode yields a verify id,
 * verifySmsCode trades that id and a six-digit code for a new id, and upgradeAccount submits the
 * new name, updates the stored account and closes the screen two seconds later.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.XYSdk;
import com.bumptech.glide.Glide;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.bumptech.glide.request.RequestOptions;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 账号管理主页
 */
public class XYAccountManagementActivity extends BaseControlActivity {

    /**
     * The two triangle image and text pairs are pop-up hints beside the username and phone-account
     * icons. Each icon click toggles its own pair, and any touch that reaches the activity hides
     * both pairs.
     */
    private ImageView backImage, closeImage, headImage, userNameIcon, realNameImage, switchAccountImage,
            setupPasswordImage, inBindPhoneImage, phoneIconImage, modifyUserNameImage, serverIcon, triangleImage, triangleOneImage, phoneAccountIcon;
    private TextView titleText, nameText, userNameText, modifyPasswordText, inBindPhoneText,
            uidText, switchAccountText, verificationSentText, codePhoneText, originalUserNameText, loginAccountText,
            newLoginAccountText, setLoginExplainText, modifyExplainText, newLoginNameText, newLoginValueText, automationText,
            realNameText, idNumberText, identityNameText, identityIdText, safetyExplainText, triangleText, triangleOneText,
            wordAccountText, phoneAccountText, phoneAccountNameText,inBindPhoneLabelText;
    /**
     * Holds the new login name typed on page 5. It is emptied whenever the home page is shown or
     * the close image resets the flow.
     */
    private EditText newLoginAccountEdit;
    private LinearLayout  inputCodeLayout, modifyPasswordLayout, switchAccountLayout, validationPhoneLayout,
            accountLayout, managementLayout, inBindPhoneLayout,backgroundLayout,identityCardLayout,inputShapeLayout,
            titleBgLayout,setLoginLayout,newLoginLayout;

    private RelativeLayout  titleLayout,newLoginAccountLayout;
    private Button completeButton, switchAccountButton, inBindPhoneButton, sendCodeButton, newAccountLoginButton;
    /**
     * Set to this activity in onCreate. It is then passed to toasts, dialogs, Glide, the bitmap
     * loader and the request helpers.
     */
    private Context context;

    private String bindPhone;
    private String isSetPass;
    /**
     * currentVerifyId chains the SMS requests. sendVerifyCode stores the id its callback delivers,
     * verifySmsCode sends it, and on success verifySmsCode replaces it with the id from the
     * response.
     */
    private String currentVerifyId, isLogin;
    /**
     * The six-cell code input. completeButton submits its text only when getCodeText has exactly 6
     * characters; otherwise it shows the wrong-code toast.
     */
    private XY_CodeView codeView;
    private boolean pendingFlag = false;
    private boolean shownFlag = false;
    private boolean enabledFlag = true;
    /**
     * Mirrors whether XYSdk.userInfo.ischild equals "1". Both loadUserStatus and onResume set it.
     */
    private boolean isChildAccount = false;
    /**
     * Page codes of the rename flow in visit order, with home (20) always at the bottom. showPage
     * reads the top element, so the list must never be empty. Every reset clears it and puts 20
     * back at once.
     */
    private ArrayList<Integer> pageStack = new ArrayList<>();
    /**
     * Remembered by sendVerifyCode so that the resend button asks for a code of the same type as
     * the last request.
     */
    private int verifyType;
    /**
     * The trimmed name from the input field. upgradeAccount sends it URL-encoded, stores it as the
     * new account or uname, and page 6 displays it.
     */
    private String newAccount;
    /**
     * Toggle states for the phone-account and username hints. Each icon click flips its flag and
     * shows or hides its triangle pair. onTouchEvent hides the views but leaves these flags as
     * they are.
     */
    private boolean phoneExpanded = false;
    private boolean userNameExpanded = false;
    /**
     * True while the rename flow or the identity dialog is active. While it is true, the close
     * image resets to the home page instead of finishing the activity.
     */
    private boolean inVerifyFlow = false;

    /**
     * Counts down 60 seconds in 1-second ticks, showing the seconds left on the resend button. The
     * timer is cancelled before each start, so two countdowns never overlap.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick, so taps during the countdown do nothing until onFinish
            // enables the button again.
            sendCodeButton.setEnabled(false);
            long cTime = millisUntilFinished / 1000;
            // The colour span starts just after the 秒 character, so the digits and 秒 keep the
            // button's own colour. With 9 seconds left the text is "9秒后重发", 秒 sits at index 1 and
            // the span starts at 2. With 45 seconds left, 秒 is at index 2 and the span starts at
            // 3.
            if (cTime < 10) {
                SpannableStringBuilder style = new SpannableStringBuilder(cTime + "秒后重发");
                style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 2, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(style);
            } else {
                SpannableStringBuilder style = new SpannableStringBuilder(cTime + "秒后重发");
                style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 3, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(style);
            }
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            // inBindPhoneButton compares the button text with this exact string before it sends a
            // code. If the text changes here, that comparison must change too.
            sendCodeButton.setText("重发验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Home page code 20 is the base of the stack, so back and the back arrow stop unwinding
        // there.
        pageStack.add(20);
        // Immersive sticky mode hides the navigation bar. A swipe from the edge brings it back for
        // a moment without the app having to restore it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The layout and every view id are resolved by name through ResUtil at run time, so each
        // name string here must match a resource packaged with the app.
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_account_management"));
        backgroundLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_account_management_bg"));
        titleBgLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_account_management_titlbg"));
        titleLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        titleText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
        backImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
        accountLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_account_management"));
        // The home page starts with the close image shown and the back arrow hidden. showPage
        // switches these two as the rename flow moves forward and back.
        backImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);

        headImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_head"));
        nameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_name"));
        userNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_username"));
        userNameIcon = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_username_icon"));
        modifyUserNameImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_modify_username"));
        triangleImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_triangle"));
        triangleText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_triangle"));
        phoneAccountText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_iphoneaccount"));
        phoneAccountNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_iphoneaccount_name"));
        phoneAccountIcon = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_iphoneaccount_name_icon"));
        triangleOneImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_triangleone"));
        triangleOneText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_triangleone"));
        uidText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_uid"));
        switchAccountButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_switch_account"));
        wordAccountText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_wordaccount"));
        serverIcon = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_server_icon"));
        realNameImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_haverealname"));

        switchAccountImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou2_iv_switch_account"));
        setupPasswordImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou2_iv_setup_password"));
        inBindPhoneImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou2_iv_inbind_phone"));

        managementLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_management"));
        inBindPhoneLabelText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_xyyou_inbind_phone"));
        inBindPhoneLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_xyyou_inbind_phone"));
        modifyPasswordText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_modify_password"));
        modifyPasswordLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_modify_password"));
        switchAccountLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_switch_account"));
        switchAccountText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_switchaccount"));

        //实名认证弹窗
        identityCardLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_identitycard"));
        identityNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_identitycard_name"));
        identityIdText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_identitycard_id"));
        realNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_realname"));
        idNumberText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_idnumber"));

        //账号安全
        validationPhoneLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_validation_phone_account"));
        safetyExplainText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_accountsafety_explain_account"));
        phoneIconImage = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_iphoneicon_account"));
        inBindPhoneText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_inbind_phone_account"));
        inBindPhoneButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_inbind_phone_account"));

        //短信验证码
        inputCodeLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_inputcode_account"));
        verificationSentText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_verificationcodesent_account"));
        codePhoneText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_code_phone_account"));
        codeView = (XY_CodeView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_verificationcodeview_account"));
        sendCodeButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_send_code_account"));
        completeButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_complete_account"));

        //设置登录账号
        setLoginLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_setlogin_account"));
        loginAccountText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_loginaccount"));
        setLoginExplainText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_setloginaccount_explain"));
        originalUserNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_originalusername"));
        newLoginAccountText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_newloginaccount"));
        newLoginAccountEdit = (EditText) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_et_newloginaccount"));
        newLoginAccountLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_newloginaccount"));
        newAccountLoginButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_newaccount_login"));
        newLoginLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_newlogin_account"));

        inputShapeLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_orange_input_shape_bg"));

        modifyExplainText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_modifyaccount_explain"));
        newLoginNameText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_new_loginname"));
        newLoginValueText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_new_loginaccount"));
        automationText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_automation"));

        // Icons are loaded by file name through BitmapLoader. The real-name badge is swapped later
        // between the have and no variants according to StringUtils.isbang.
        phoneIconImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        realNameImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_haverealname.png"));
        closeImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        backImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        userNameIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_safety.png"));
        modifyUserNameImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_modify_username.png"));
        headImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_head.png"));
        phoneAccountIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_phone.png"));
        serverIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_server_icon.png"));
        switchAccountImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_switch_account.png"));
        setupPasswordImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_lock.png"));
        inBindPhoneImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_inbind_phone.png"));
        triangleImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyuo2_triangle_icon.png"));
        triangleOneImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyuo2_triangle_icon.png"));

        // The content panels pass 0, 0, radius, radius as the four corner values, while the title
        // bar passes radius, radius, 0, 0. Each panel therefore rounds the corners the title bar
        // leaves square.
        accountLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, accountLayout, XYTheme.dialogWidth, XYTheme.dialogHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        triangleText.setBackground(ViewStyleUtils.createStrokeDrawable(context, DensityUtils.dip2px(context, 1), XYTheme.mainColor, XYTheme.mainColor, 5));
        triangleOneText.setBackground(ViewStyleUtils.createStrokeDrawable(context, DensityUtils.dip2px(context, 1), XYTheme.mainColor, XYTheme.mainColor, 5));
        identityCardLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, identityCardLayout, XYTheme.systemWidth, XYTheme.systemHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        validationPhoneLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, validationPhoneLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        inputCodeLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, inputCodeLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        setLoginLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, setLoginLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        newLoginLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, newLoginLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        titleBgLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleBgLayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(nameText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(userNameText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(phoneAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(phoneAccountNameText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(uidText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(inBindPhoneLabelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(modifyPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(switchAccountText, XYTheme.buttonSize, XYTheme.secondaryColor);
        // Buttons get rounded solid drawables in the theme's main colour, and their text uses the
        // theme's button size and colour.
        ViewStyleUtils.setImageBackground(this, newLoginAccountLayout, "xyyou2_inputbox_bg.png");
        switchAccountButton.setBackground(ViewStyleUtils.createRoundDrawable(this, switchAccountButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(switchAccountButton, XYTheme.buttonSize, XYTheme.buttonColor);
        inBindPhoneButton.setBackground(ViewStyleUtils.createRoundDrawable(this, inBindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(inBindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        completeButton.setBackground(ViewStyleUtils.createRoundDrawable(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        newAccountLoginButton.setBackground(ViewStyleUtils.createRoundDrawable(this, newAccountLoginButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(newAccountLoginButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(triangleText, 12, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(triangleOneText, 12, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(wordAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(setLoginExplainText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(originalUserNameText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(newLoginAccountText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginAccountText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(newLoginAccountEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        newLoginAccountEdit.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));

        inputShapeLayout.setBackground(ViewStyleUtils.createRoundDrawable(context, inputShapeLayout, 260, 30, XYTheme.selectorbackgroundColor, 5));
        ViewStyleUtils.setTextStyle(modifyExplainText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(newLoginNameText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(newLoginValueText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(automationText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(safetyExplainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(inBindPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(verificationSentText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.primaryColor);


        // Only the home panel starts visible. The identity card panel in the layout stays hidden
        // because identity details are shown in a separate dialog.
        accountLayout.setVisibility(View.VISIBLE);
        identityCardLayout.setVisibility(View.GONE);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like onBackPressed. It shows the second entry from the top with isBack
                // true, then drops the top entry. When only home remains, the activity finishes
                // instead.
                if (pageStack != null && pageStack.size() > 1) {
                    int way = pageStack.get(pageStack.size() - 2);
                    LogUtil.error("way : " + way);
                    pageStack.remove(pageStack.size() - 1);
                    KeyboardUtils.hideKeyboard(XYAccountManagementActivity.this);
                    showPage(way, true);
                } else {
                    finish();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处于修改用户名等流程中时,关闭则直接回到管理首页
                if (inVerifyFlow) {
                    // Mode 0 restores the small dialog background, which mode 2 replaced when the
                    // rename flow started. As on going home by back, the page stack is reset and the
                    // resend countdown stops.
                    applyBackground(0);
                    pageStack.clear();
                    pageStack.add(20);
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    // Clears any partly typed SMS code so that the next visit to page 4 starts
                    // empty.
                    codeView.clearAll();
                    ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
                    accountLayout.setVisibility(View.VISIBLE);
                    identityCardLayout.setVisibility(View.GONE);
                    setLoginLayout.setVisibility(View.GONE);
                    titleText.setText("账号管理");
                    newLoginAccountEdit.setText("");
                    validationPhoneLayout.setVisibility(View.GONE);
                    inVerifyFlow = false;
                } else {
                    finish();
                }

                // Runs on both paths, so the keyboard opened for the new login name field is
                // dismissed whether the flow resets or the activity finishes.
                KeyboardUtils.hideKeyboard(newLoginAccountEdit, context);

            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual resend clears the cells, puts focus on the first cell and restarts the
                // 60-second countdown before the request goes out.
                codeView.clearAll();
                codeView.setFocus(0);
                countDownTimer.cancel();
                countDownTimer.start();
                sendVerifyCode(verifyType);

            }
        });

        // The switch-account row and the switch-account button open the same confirmation dialog.
        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchAccountDialog();
            }
        });

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchAccountDialog();
            }
        });

        serverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, XYServiceActivity.class));
            }
        });

        //更换绑定手机
        inBindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current static phone number. onResume redraws the phone rows from
                // StringUtils when the user returns.
                startActivity(new Intent(context, XYIsBindPhoneActivity.class).putExtra("bindPhone", StringUtils.bindPhone));
            }
        });

        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accounts of type "3" need a bound phone before the password screen opens. Every
                // other type goes straight there, carrying the static isetpass flag so that screen
                // can tell setting a password from changing one.
                if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                    if (StringUtils.bindPhone.isEmpty()) {
                        ToastUtil.showToast(context, "请先绑定手机");
                    } else {
                        startActivity(new Intent(context, XYSetthePasswordActivity.class).putExtra("isetpass", StringUtils.isetpass));
                    }
                } else {
                    startActivity(new Intent(context, XYSetthePasswordActivity.class).putExtra("isetpass", StringUtils.isetpass));
                }
            }
        });

        userNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and sets the triangle pair's visibility to match.
                if (userNameExpanded) {
                    triangleText.setVisibility(View.GONE);
                    triangleImage.setVisibility(View.GONE);
                    userNameExpanded = false;
                } else {
                    triangleText.setVisibility(View.VISIBLE);
                    triangleImage.setVisibility(View.VISIBLE);
                    userNameExpanded = true;
                }
            }
        });

        phoneAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneExpanded) {
                    triangleOneText.setVisibility(View.GONE);
                    triangleOneImage.setVisibility(View.GONE);
                    phoneExpanded = false;
                } else {
                    triangleOneText.setVisibility(View.VISIBLE);
                    triangleOneImage.setVisibility(View.VISIBLE);
                    phoneExpanded = true;
                }
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-child accounts ("0") react. If real-name status isbang is "1", the
                // saved masked identity is shown. Otherwise the real-name dialog from
                // XYLoginCenter opens, and StringUtils records that the request came from here,
                // with anti-addiction type 4.
                if (TextUtils.equals(XYSdk.userInfo.ischild, "0")) {
                    if (TextUtils.equals(StringUtils.isbang, "1")) {
                        showIdentityCardDialog();
                    } else {
                        XYLoginCenter.instance().showRealNameDialog(XYAccountManagementActivity.this);
                        StringUtils.isFromManger = true;
                        StringUtils.antiAddictionType = 4;
                    }
                }
            }
        });

        // Same rule as a tap on the avatar.
        realNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(XYSdk.userInfo.ischild, "0")) {
                    if (TextUtils.equals(StringUtils.isbang, "1")) {
                        showIdentityCardDialog();
                    } else {
                        XYLoginCenter.instance().showRealNameDialog(XYAccountManagementActivity.this);
                        StringUtils.isFromManger = true;
                        StringUtils.antiAddictionType = 4;
                    }
                }
            }
        });

        modifyUserNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stack is reset before moving on, so it becomes [20, 3] and back from the
                // phone page always returns home, whatever the earlier history was.
                pageStack.clear();
                pageStack.add(20);
                navigateTo(3);
            }
        });

        inBindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code may be sent only after a finished countdown has written the resend text
                // onto the send button. Otherwise a rate-limit toast is shown. The request uses
                // type 3.
                if (TextUtils.equals("重发验证码", sendCodeButton.getText().toString())) {
                    sendVerifyCode(3);
                } else {
                    ToastUtil.showToast(context, "操作频繁，请一分钟后再试", 1);
                }

            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly six characters are required. Any other length, including zero, shows the
                // wrong-code toast without contacting the server.
                if (codeView.getCodeText().length() == 6) {
                    verifySmsCode(3);
                } else {
                    ToastUtil.showToast(context, "短信验证码错误", 2);
                }
            }
        });

        newAccountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first. An empty result gets the fill-in toast. Under 6
                // characters gets the format toast: "abc12" (5) is refused, "abc123" (6) goes to
                // upgradeAccount with type 6. Only the lower length bound is checked here.
                newAccount = newLoginAccountEdit.getText().toString().trim();
                if (!"".equals(newAccount) && newAccount != null) {
                    if (!TextUtils.isEmpty(newAccount) && newAccount.length() >= 6) {
                        upgradeAccount(6);
                    } else {
                        ToastUtil.showToast(context, "账号格式错误\n6~20位字母数字组合", 2);
                    }
                } else {
                    ToastUtil.showToast(context, "请填写账号", 1);
                }
            }
        });

        // The small-dialog background is applied before the status request, so the home panel
        // looks finished while loading is shown.
        applyBackground(0);
        loadUserStatus();

        // For type "3" the password row becomes INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
            modifyPasswordLayout.setVisibility(View.INVISIBLE);
        } else {
            modifyPasswordLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 根据SDK更改背景样式
     *
     * @param mode
     */
    public void applyBackground(int mode) {

        // Mode 0 sizes the home look from the dialog dimensions, mode 1 uses the system dimensions
        // on white, and mode 2 uses the larger UI dimensions for the rename flow. Each mode
        // redraws the title bar at its own width so it matches the background beneath it.
        switch (mode) {

            //正常的模式
            case 0:

                accountLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, accountLayout, XYTheme.dialogWidth, XYTheme.dialogHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
                titleBgLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleBgLayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
                // When both small-dialog image sizes are 0, a plain rounded colour is drawn.
                // Otherwise the small-dialog image is drawn at those sizes.
                if (XYTheme.littledialogbackgroundColorWidth == 0 && XYTheme.littledialogbackgroundColorHeight == 0) {
                    backgroundLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, backgroundLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, 10));
                } else {
                    ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_littledialogbackground.png");
                }

                break;
            case 1:
                // Draws a white rounded background at system size and redraws the title bar at
                // that width.
                backgroundLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, backgroundLayout, XYTheme.systemWidth, XYTheme.systemHeight, "#FFFFFF", XYTheme.UIRadius));
                titleBgLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleBgLayout, XYTheme.systemWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
                break;

            case 2:
                titleBgLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleBgLayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
                // When both big-dialog image sizes are 0, a plain rounded colour is drawn.
                // Otherwise the big-dialog image is drawn at the big-dialog sizes.
                if (XYTheme.bigdialogbackgroundColorWidth == 0 && XYTheme.bigdialogbackgroundColorHeight == 0) {
                    backgroundLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, 10));
                } else {
                    ViewStyleUtils.setBackgroundImage(this, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // With the stack [20, 3, 4], back shows page 4's predecessor, page 3, with isBack true and
        // leaves [20, 3]. With only [20], the default back handling runs and the activity closes.
        if (pageStack != null && pageStack.size() > 1) {
            int way = pageStack.get(pageStack.size() - 2);
            LogUtil.error("way : " + way);
            pageStack.remove(pageStack.size() - 1);
            KeyboardUtils.hideKeyboard(XYAccountManagementActivity.this);
            showPage(way, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forward navigation: showPage pushes the code unless it already sits on top of the stack.
     */
    protected void navigateTo(int way) {
        showPage(way, false);
    }

    protected void showPage(int way, boolean isBack) {
        // Pushing only when the code differs from the top keeps repeated calls from stacking.
        // navigateTo(4) while page 4 is on top leaves the stack unchanged but still runs page 4's
        // forward branch.
        if (!isBack) {
            int i = pageStack.get(pageStack.size() - 1);
            LogUtil.error("config : " + way + "    i : " + i);
            // 与栈顶相同的页面不重复入栈
            if (i != way) {
                LogUtil.error("add : " + way);
                pageStack.add(way);
            }
        } else {
            LogUtil.error("isBack : " + way);
        }
        // Every page first hides all five panels. Each case then shows only the panel it needs.
        accountLayout.setVisibility(View.GONE);
        validationPhoneLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);
        setLoginLayout.setVisibility(View.GONE);
        newLoginLayout.setVisibility(View.GONE);


        switch (way) {

            //账号首页
            case 20:
                // Going home resets everything the flow touched: background mode 0, the empty name
                // field, the cleared code cells, the keyboard and the countdown. The countdown
                // ends through onFinish, which also restores the resend text that
                // inBindPhoneButton checks.
                applyBackground(0);
                newLoginAccountEdit.setText("");
                codeView.clearAll();
                codeView.hideKeyboard();
                // Going home stops any running countdown and makes the resend button usable again.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                backImage.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                titleText.setText("账号管理");
                validationPhoneLayout.setVisibility(View.GONE);
                inVerifyFlow = false;
                identityCardLayout.setVisibility(View.GONE);
                break;

            //切换账号
            case 0:
                showSwitchAccountDialog();
                break;

            //安全手机
            case 1:
                startActivity(new Intent(this, XYIsBindPhoneActivity.class));
                break;

            //设置密码
            case 2:
                startActivity(new Intent(this, XYSetthePasswordActivity.class));
                break;

            //修改用户名
            case 3:
                titleText.setText("修改用户名");
                // Forward entry switches to the big background, marks the flow active and shows
                // the masked bound phone. Coming back from page 4 only swaps the panels and arrow
                // visibility, because that setup already happened.
                if (!isBack) {
                    applyBackground(2);
                    inVerifyFlow = true;
                    inBindPhoneText.setText(StringUtils.getPhone(StringUtils.bindPhone));
                    validationPhoneLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                } else {
                    validationPhoneLayout.setVisibility(View.VISIBLE);
                    inputCodeLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                }
                break;

            //验证码
            case 4:
                titleText.setText("输入短信验证码");
                // Forward entry restarts the countdown, so the 60 seconds begin when the code page
                // opens. A resend that calls navigateTo(4) again restarts it from 60.
                if (!isBack) {
                    codePhoneText.setText(StringUtils.getPhone(StringUtils.bindPhone));
                    countDownTimer.cancel();
                    countDownTimer.start();
                    codeView.setFocus(0);
                    validationPhoneLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.GONE);
                    backImage.setVisibility(View.VISIBLE);
                } else {
                    codeView.hideKeyboard();
                    inputCodeLayout.setVisibility(View.VISIBLE);
                    setLoginLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.GONE);
                    backImage.setVisibility(View.VISIBLE);
                }
                break;

            //设置登录账号
            case 5:
                titleText.setText("设置登录账号");
                // For type "0" the raw account is shown. For other types the uname is shown if
                // set, otherwise the account passed through StringUtils.getPhone.
                if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                    loginAccountText.setText(XYSdk.userInfo.account);
                } else {
                    if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
                        loginAccountText.setText(XYSdk.userInfo.uname);
                    } else {
                        loginAccountText.setText(StringUtils.getPhone(XYSdk.userInfo.account));
                    }
                }
                if (!isBack) {
                    codeView.hideKeyboard();
                    inputCodeLayout.setVisibility(View.GONE);
                    setLoginLayout.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                } else {
                    setLoginLayout.setVisibility(View.VISIBLE);
                    newLoginLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                }
                break;

            //更改登录账号成功
            case 6:
                // Only forward entry draws the success panel. Back is blocked on this page by
                // onKeyDown, and upgradeAccount finishes the activity soon after.
                if (!isBack) {
                    titleText.setText("登录用户名更新成功");
                    setLoginLayout.setVisibility(View.GONE);
                    newLoginValueText.setText(newAccount);
                    newLoginLayout.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * 界面返回键和手机键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The success page is recognised by its title text. While that title is shown, the back
        // key is consumed here and never reaches onBackPressed's stack handling. All other keys,
        // and the back key on other pages, take the default path.
        if (titleText.getText().toString().equals("登录用户名更新成功")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //这里重写返回键
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取用户状态
     */
    private void loadUserStatus() {

        // Without a logged-in user the method returns before any loading indicator appears.
        if (XYSdk.userInfo == null) return;
        showLoading();
        StringBuilder url = new StringBuilder();
        url.append("https://api.example/sdkv2/profile/getUserStatus");
        StringBuilder params = new StringBuilder();
        params.append("bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        params.append("&token=" + XYSdk.userInfo.token);
        params.append("&uid=" + XYSdk.userInfo.id);

        // StringUtils.AESencryption builds the request from the plain parameter string and the
        // URL. Soul.loopGet sends it, and the callback type tells XYJsonCallback to parse an
        // XYCommonResp wrapping an encrypted payload.
        Soul.loopGet(StringUtils.AESencryption(context, params, url.toString()))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                try {
                    // Loading is dismissed first so that the indicator goes away even if a later
                    // step throws. A non-success reply changes nothing further.
                    dismissLoading();
                    XYCommonResp<EncryptedPayload> result = response.body();
                    if (response.body().isSuccess()) {

                        // The payload's data is decrypted with the key sent alongside it, and the
                        // resulting JSON is parsed into XY2AccountManagement.
                        String entityStr = StringUtils.AESdecrypt(result.result.data, result.result.key);
                        XY2AccountManagement info = new Gson().fromJson(entityStr, XY2AccountManagement.class);
                        // These writes feed static state that onResume and other handlers read
                        // later, for example the masked real name and card in the identity dialog.
                        XYSdk.userInfo.ischild = info.ischild;
                        StringUtils.realcard = info.realcard;
                        StringUtils.realname = info.realname;
                        isSetPass = info.isetpass;
                        bindPhone = info.bindPhone;
                        isLogin = info.islogin;
                        StringUtils.pwdPhone = info.pwdPhone;


                        LogUtil.error("=====user" + response.body().result);
                        uidText.setText("UID  :   " + info.uid);
                        // A phone counts as bound unless bindPhone is null or empty. Both branches
                        // store the number and islogin statically. Only a bound phone with islogin
                        // other than "0" shows the phone-account row.
                        boolean hasBoundPhone = !(TextUtils.equals(info.bindPhone, "") || TextUtils.equals(info.bindPhone, null));
                        if (!hasBoundPhone) {
                            StringUtils.bindPhone = bindPhone;
                            inBindPhoneLabelText.setText("绑定手机");
                            phoneAccountIcon.setVisibility(View.GONE);
                            phoneAccountNameText.setVisibility(View.GONE);
                            phoneAccountText.setVisibility(View.GONE);
                            StringUtils.islogin = info.islogin;
                        } else {
                            StringUtils.bindPhone = bindPhone;
                            inBindPhoneLabelText.setText("换绑手机");
                            StringUtils.islogin = info.islogin;
                            if (TextUtils.equals(info.islogin, "0")) {
                                phoneAccountIcon.setVisibility(View.GONE);
                                phoneAccountNameText.setVisibility(View.GONE);
                                phoneAccountText.setVisibility(View.GONE);
                            } else {
                                phoneAccountIcon.setVisibility(View.VISIBLE);
                                phoneAccountNameText.setVisibility(View.VISIBLE);
                                phoneAccountText.setVisibility(View.VISIBLE);
                                phoneAccountNameText.setText(StringUtils.getPhone(info.bindPhone));
                            }

                        }

                        // isetpass "1" labels the row as changing a password. Any other value
                        // labels it as setting one.
                        if (TextUtils.equals(info.isetpass, "1")) {
                            modifyPasswordText.setText("修改密码");
                            StringUtils.isetpass = info.isetpass;
                        } else {
                            modifyPasswordText.setText("设置密码");
                            StringUtils.isetpass = info.isetpass;
                        }

                        // The rename pencil appears only when ismodify is "1" and the type is not
                        // "3". For type "3" the static ismodify keeps its previous value.
                        if (TextUtils.equals(info.ismodify, "1")) {
                            if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                                modifyUserNameImage.setVisibility(View.GONE);
                            } else {
                                modifyUserNameImage.setVisibility(View.VISIBLE);
                                StringUtils.ismodify = info.ismodify;
                            }

                        } else {

                            modifyUserNameImage.setVisibility(View.GONE);
                            StringUtils.ismodify = info.ismodify;
                        }

                        // The badge image follows isbang, and the static copy is what the avatar
                        // click and onResume consult.
                        if (TextUtils.equals(info.isbang, "1")) {
                            StringUtils.isbang = info.isbang;
                            realNameImage.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_haverealname.png"));
                        } else {
                            StringUtils.isbang = info.isbang;
                            realNameImage.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_norealname.png"));
                        }

                        // The username hint icon needs both a set password and a bound phone.
                        if (TextUtils.equals(info.isetpass, "1") && !TextUtils.isEmpty(info.bindPhone)) {
                            userNameIcon.setVisibility(View.VISIBLE);
                        } else {
                            userNameIcon.setVisibility(View.GONE);
                        }

                        // Child accounts hide the management rows, the phone row, the badge and
                        // the rename controls, and show the switch button and notice instead.
                        // Their name is shown without line splitting.
                        if (TextUtils.equals(XYSdk.userInfo.ischild, "1")) {
                            switchAccountButton.setVisibility(View.VISIBLE);
                            wordAccountText.setVisibility(View.VISIBLE);
                            serverIcon.setVisibility(View.VISIBLE);
                            phoneAccountText.setVisibility(View.GONE);
                            phoneAccountNameText.setVisibility(View.GONE);
                            phoneAccountIcon.setVisibility(View.GONE);
                            realNameImage.setVisibility(View.GONE);
                            managementLayout.setVisibility(View.GONE);
                            modifyUserNameImage.setVisibility(View.GONE);
                            userNameIcon.setVisibility(View.GONE);
                            isChildAccount = true;
                            if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                                userNameText.setText(XYSdk.userInfo.account);
                            } else {
                                if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
                                    userNameText.setText(XYSdk.userInfo.uname);
                                } else {
                                    userNameText.setText(StringUtils.getPhone(XYSdk.userInfo.account));
                                }
                            }
                        } else {
                            isChildAccount = false;
                            if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                                // Names longer than 16 characters are split onto two lines. A
                                // 20-character account becomes its first 16 characters, a newline,
                                // then the last 4.
                                if (XYSdk.userInfo.account.length() > 16) {
                                    String s1 = XYSdk.userInfo.account.substring(0, 16);
                                    String s2 = XYSdk.userInfo.account.substring(16, XYSdk.userInfo.account.length());
                                    userNameText.setText(s1 + "\n" + s2);
                                } else {
                                    userNameText.setText(XYSdk.userInfo.account);
                                }

                            } else {
                                if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
                                    if (XYSdk.userInfo.uname.length() > 16) {
                                        String s3 = XYSdk.userInfo.uname.substring(0, 16);
                                        String s4 = XYSdk.userInfo.uname.substring(16, XYSdk.userInfo.uname.length());
                                        userNameText.setText(s3 + "\n" + s4);
                                    } else {
                                        userNameText.setText(XYSdk.userInfo.uname);
                                    }

                                } else {
                                    if (XYSdk.userInfo.account.length() > 16) {
                                        String s5 = XYSdk.userInfo.account.substring(0, 16);
                                        String s6 = XYSdk.userInfo.account.substring(16, XYSdk.userInfo.account.length());
                                        userNameText.setText(s5 + "\n" + s6);
                                    } else {
                                        // With no uname and a name of 16 characters or fewer, type
                                        // "3" shows the account as is. Other types pass it through
                                        // StringUtils.getPhone.
                                        if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                                            userNameText.setText(XYSdk.userInfo.account);
                                        } else {
                                            userNameText.setText(StringUtils.getPhone(XYSdk.userInfo.account));
                                        }
                                    }
                                }
                            }
                        }

                        boolean avatar = false;
                        // An avatar is loaded only for a non-empty URL, cropped to a circle by
                        // Glide. Otherwise the bundled head image from onCreate stays.
                        if (info.headimgurl == null || info.headimgurl.equals("")) {
                            avatar = false;
                        } else {
                            avatar = true;
                        }
                        if (avatar) {
                            Glide.with(context).load(info.headimgurl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headImage);
                        }

                    }
                } catch (Exception e) {
                    // Any exception from decrypting, parsing or updating views is printed and ends
                    // the update. Views already changed keep their new state.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks stop writing to the send button after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            // Redraws the home rows from XYSdk.userInfo and the StringUtils fields without a new
            // request. Values those fields hold after returning from another screen show up here,
            // and on first start it runs before loadUserStatus has replied.
            if (XYSdk.userInfo == null) return;

            if (TextUtils.equals(StringUtils.isbang, "1")) {
                realNameImage.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_haverealname.png"));
            } else {
                realNameImage.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_norealname.png"));
            }

            boolean hasBoundPhone;

            // The same null-or-empty test as loadUserStatus, applied to the static number.
            if (StringUtils.bindPhone == null || StringUtils.bindPhone.equals("")) {
                hasBoundPhone = false;
            } else {
                hasBoundPhone = true;
            }

            if (hasBoundPhone) {
                inBindPhoneLabelText.setText("换绑手机");
                if (TextUtils.equals(StringUtils.islogin, "0")) {
                    phoneAccountIcon.setVisibility(View.GONE);
                    phoneAccountNameText.setVisibility(View.GONE);
                    phoneAccountText.setVisibility(View.GONE);
                } else {
                    phoneAccountIcon.setVisibility(View.VISIBLE);
                    phoneAccountNameText.setVisibility(View.VISIBLE);
                    phoneAccountText.setVisibility(View.VISIBLE);
                    // The phone is masked with a four-star middle. Keeping 3 and 4 characters, an
                    // 11-digit number works out as 3 + 4 + 4 = 11.
                    phoneAccountNameText.setText(StringUtils.maskMiddle(StringUtils.bindPhone, "****", 3, 4));
                }

                // The pencil visibility is set only when a phone is bound. Without one it keeps
                // whatever state it had.
                if (TextUtils.equals(StringUtils.ismodify, "1")) {
                    if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                        modifyUserNameImage.setVisibility(View.GONE);
                    } else {
                        modifyUserNameImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    modifyUserNameImage.setVisibility(View.GONE);
                }

            } else {
                inBindPhoneLabelText.setText("绑定手机");
                phoneAccountIcon.setVisibility(View.GONE);
                phoneAccountNameText.setVisibility(View.GONE);
                phoneAccountText.setVisibility(View.GONE);
            }

            if (TextUtils.equals(StringUtils.isetpass, "1") && hasBoundPhone) {
                userNameIcon.setVisibility(View.VISIBLE);
            } else {
                userNameIcon.setVisibility(View.GONE);
            }

            if (TextUtils.equals(StringUtils.isetpass, "1")) {
                modifyPasswordText.setText("修改密码");
            } else {
                modifyPasswordText.setText("设置密码");
            }

            // A missing ischild is treated as "0", so a user with no reported value gets the full
            // management layout.
            if (XYSdk.userInfo.ischild == null || XYSdk.userInfo.ischild.equals("")) {
                XYSdk.userInfo.ischild = "0";
            }
            if (TextUtils.equals(XYSdk.userInfo.ischild, "1")) {
                switchAccountButton.setVisibility(View.VISIBLE);
                wordAccountText.setVisibility(View.VISIBLE);
                serverIcon.setVisibility(View.VISIBLE);
                phoneAccountText.setVisibility(View.GONE);
                phoneAccountNameText.setVisibility(View.GONE);
                phoneAccountIcon.setVisibility(View.GONE);
                realNameImage.setVisibility(View.GONE);
                managementLayout.setVisibility(View.GONE);
                modifyUserNameImage.setVisibility(View.GONE);
                userNameIcon.setVisibility(View.GONE);
                if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                    userNameText.setText(XYSdk.userInfo.account);
                } else {
                    if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
                        userNameText.setText(XYSdk.userInfo.uname);
                    } else {
                        userNameText.setText(StringUtils.getPhone(XYSdk.userInfo.account));
                    }
                }
                isChildAccount = true;
            } else {
                isChildAccount = false;
                if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                    if (XYSdk.userInfo.account.length() > 16) {
                        String s7 = XYSdk.userInfo.account.substring(0, 16);
                        String s8 = XYSdk.userInfo.account.substring(16, XYSdk.userInfo.account.length());
                        userNameText.setText(s7 + "\n" + s8);
                    } else {
                        userNameText.setText(XYSdk.userInfo.account);
                    }

                } else {
                    if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
                        if (XYSdk.userInfo.uname.length() > 16) {
                            String s9 = XYSdk.userInfo.uname.substring(0, 16);
                            String s10 = XYSdk.userInfo.uname.substring(16, XYSdk.userInfo.uname.length());
                            userNameText.setText(s9 + "\n" + s10);
                        } else {
                            userNameText.setText(XYSdk.userInfo.uname);
                        }

                    } else {
                        if (XYSdk.userInfo.account.length() > 16) {
                            String s11 = XYSdk.userInfo.account.substring(0, 16);
                            String s12 = XYSdk.userInfo.account.substring(16, XYSdk.userInfo.account.length());
                            userNameText.setText(s11 + "\n" + s12);
                        } else {
                            if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                                userNameText.setText(XYSdk.userInfo.account);
                            } else {
                                userNameText.setText(StringUtils.getPhone(XYSdk.userInfo.account));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 实名认证弹窗
     */
    public void showIdentityCardDialog() {
        // The dialog is shown before setContentView so that its window exists. The custom layout
        // then replaces the default one, and its views are looked up through dialog.getWindow().
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(ResUtil.getIdentifier(context, "layout", "xyyou_dialog_identitycard"));
        ImageView closeImage = (ImageView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_iv_close"));
        TextView identityCardName = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_identitycard_name"));
        TextView identityCardId = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_identitycard_id"));
        // While this dialog is open the flow flag is set. Dismissing the dialog by any route
        // clears it again through the listener.
        inVerifyFlow = true;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                inVerifyFlow = false;
            }
        });

        if (!TextUtils.isEmpty(StringUtils.realname)) {
            identityCardName.setText(StringUtils.maskName(StringUtils.realname));
        }

        if (!TextUtils.isEmpty(StringUtils.realcard)) {
            // An 18-character card number gets a 14-star mask keeping 2 and 2 characters, so 2 +
            // 14 + 2 = 18. Any other length gets 11 stars, which with 2 + 2 covers exactly 15
            // characters.
            if (StringUtils.realcard.length() == 18) {
                identityCardId.setText(StringUtils.maskMiddle(StringUtils.realcard, "**************", 2, 2));
            } else {
                identityCardId.setText(StringUtils.maskMiddle(StringUtils.realcard, "***********", 2, 2));
            }
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 切换账号弹窗
     */
    public void showSwitchAccountDialog() {
        // Uses the same show-then-setContentView order as the identity dialog. The view under the
        // ok id is labelled cancel, and the view under the cancel id is labelled confirm.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(ResUtil.getIdentifier(context, "layout", "xyyou_dialog_select"));
        LinearLayout content = (LinearLayout) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_lly_content_dialog"));
        TextView tipsText = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_content_dialog"));
        TextView dismissButton = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_ok_dialog"));
        TextView switchButton = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_cancel_dialog"));
        dismissButton.setText("取消");
        switchButton.setText("确定");
        ViewStyleUtils.setTextStyle(switchButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Zero width and height are passed with only the last corner radius set, so only one
        // corner of the confirm button is rounded.
        switchButton.setBackground(ViewStyleUtils.createCornerDrawable(this, switchButton, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        tipsText.setText("确定切换其他账号？");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType 1 is set before the logout, then the dialog and this activity are
                // closed, and XYLoginCenter handles the logout.
                StringUtils.loginType = 1;
                dialog.dismiss();
                finish();
                XYLoginCenter.instance().logout(context);
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 屏幕点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a view closes both hints.
        triangleText.setVisibility(View.GONE);
        triangleImage.setVisibility(View.GONE);
        triangleOneText.setVisibility(View.GONE);
        triangleOneImage.setVisibility(View.GONE);
        // When a view has focus, the soft keyboard is hidden and the result of that call is
        // returned. In that case the default touch handling is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    public void sendVerifyCode(final int type) {

        // Stored so that the resend button repeats the same type.
        verifyType = type;

        // The send goes through sendMobileCode with the user's account, the static bound phone,
        // the type, two empty strings, the uid and the token.
        sendMobileCode(XYSdk.userInfo.account, StringUtils.bindPhone, type, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new StatusCallback() {

            @Override
            public void onComplete() {
            }

            // The callback delivers the verify id through onError. The id is kept on the user and
            // in currentVerifyId, and the flow moves to the code page.
            @Override
            public void onError(String verifyId) {
                XYSdk.userInfo.verifyId = verifyId;
                currentVerifyId =   verifyId;
                navigateTo(4);
            }
        });

    }

    /**
     * 账号管理验证码
     *
     * @param type
     */
    public void verifySmsCode(int type) {
        // Sends the stored verify id, the six typed digits, the user's uid and token, the type and
        // the bound phone, encrypted the same way as the status request.
        showLoading();
        StringBuilder url = new StringBuilder();
        url.append("https://api.example/sdkv2/profile/verifyCode");
        StringBuilder params = new StringBuilder();
        params.append("verifyId=" + currentVerifyId);
        params.append("&verifyToken=" + codeView.getCodeText());
        params.append("&uid=" + XYSdk.userInfo.id);
        params.append("&token=" + XYSdk.userInfo.token);
        params.append("&type=" + type);
        params.append("&mobile=" + StringUtils.bindPhone);
        Soul.loopGet(StringUtils.AESencryption(context, params, url.toString()))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();
                XYCommonResp<EncryptedPayload> result = response.body();
                // On success the decrypted reply supplies a fresh verify id, which replaces the
                // old one, and the flow moves to the name page with the server message as a toast.
                // On failure only the server message is shown, and the user stays on the code page
                // to retry.
                if (response.body().isSuccess()) {
                    String entityStr = StringUtils.AESdecrypt(result.result.data, result.result.key);
                    XY2BindPhone info = new Gson().fromJson(entityStr, XY2BindPhone.class);
                    currentVerifyId = info.verifyId;
                    navigateTo(5);
                    ToastUtil.showToast(context, response.body().msg, 3);
                } else {
                    ToastUtil.showToast(context, response.body().msg, 2);
                }
            }

        });

    }

    /**
     * 升级账号
     *
     * @param type
     */
    public void upgradeAccount(int type) {

        String na = "";
        try {
            // The new name is URL-encoded as UTF-8, so characters such as & or = cannot split the
            // parameter string. If encoding fails, an empty value is sent.
            na = URLEncoder.encode(newAccount, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showLoading();
        StringBuilder url = new StringBuilder();
        url.append("https://api.example/sdkv2/profile/upgradeAccount");
        StringBuilder params = new StringBuilder();
        // The parameters pair the current account with the encoded new name and include type, uid,
        // token and phone, so the server can match the change to the verified session.
        params.append("account=" + XYSdk.userInfo.account);
        params.append("&newAccount=" + na);
        params.append("&uid=" + XYSdk.userInfo.id);
        params.append("&token=" + XYSdk.userInfo.token);
        params.append("&type=" + type);
        params.append("&mobile=" + StringUtils.bindPhone);
        Soul.loopGet(StringUtils.AESencryption(context, params, url.toString()))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();
                XYCommonResp<EncryptedPayload> result = response.body();
                if (response.body().isSuccess()) {
                    String entityStr = StringUtils.AESdecrypt(result.result.data, result.result.key);
                    XY2BindPhone info = new Gson().fromJson(entityStr, XY2BindPhone.class);

                    // For type "0" the locally saved account list is rewritten. A new record under
                    // the new name keeps the password, uid, token and type, with the current time.
                    if (TextUtils.equals(XYSdk.userInfo.type, "0")) {
                        AccountDao dao = new AccountDao(context);
                        dao.saveAccount(new AccountRecord(newAccount, XYSdk.userInfo.password, System.currentTimeMillis(), XYSdk.userInfo.id, XYSdk.userInfo.token, XYSdk.userInfo.type));
                        // The old record is deleted before userInfo.account is overwritten,
                        // because the delete looks it up by the old name.
                        dao.deleteAccount(XYSdk.userInfo.account);
                        XYSdk.userInfo.account = newAccount;
                    }

                    // Type "3" stores the new name as the account, and every other type as the
                    // uname. Type "0" therefore ends with both fields set to the new name.
                    if (TextUtils.equals(XYSdk.userInfo.type, "3")) {
                        XYSdk.userInfo.account = newAccount;
                    } else {
                        XYSdk.userInfo.uname = newAccount;
                    }

                    XYSdk.userInfo.verifyId = info.verifyId;
                    navigateTo(6);
                    // The success page shows for 2000 ms, then the activity finishes. The back key
                    // is held on that page during the wait.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    ToastUtil.showToast(context, response.body().msg, 2);
                }
            }

        });

    }


}
