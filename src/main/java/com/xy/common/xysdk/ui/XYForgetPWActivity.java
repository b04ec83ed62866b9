/*
 * Runs a multi-step forgotten-password flow inside one activity: a choice of recovery method,
 * account lookup, SMS code check, new password entry, and a success screen that logs in
 * automatically. showStep makes one panel visible at a time and re-binds the single action button
 * for that step. stepHistory records the steps pushed so far, so the back icon and the back key
 * can pop them. The account, phone and password are kept in fields, so later steps and the delayed
 * login in handler reuse what earlier steps collected. Each server call sends an AES-encrypted
 * query through Soul.loopGet and, on a successful response, decrypts the payload with the key the
 * response carries.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LengthLimitInputFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * sendMobileCode, showCode, showLoading, dismissLoading and captchaDialog are not declared here,
 * so they are inherited through BaseControlActivity.
 */
public class XYForgetPWActivity extends BaseControlActivity {

    private TextView resetText;
    private TextView safetyText;
    private TextView accountSetPwText;
    private TextView showSafeText;
    private TextView phoneText;
    private TextView lowText;
    private TextView middleText;
    private TextView highText;
    private TextView passText;
    private TextView changeAccountText;
    private TextView loggingText;
    private TextView showAccountText;
    private TextView statusText;
    private TextView tipSelectText;
    private TextView phoneSelectText;
    private TextView artificialSelectText;
    private TextView appSelectText;
    private TextView tipAccountText;
    private TextView sendCodeText;
    private ImageView oneCircleIcon;
    private ImageView oneLineIcon;
    private ImageView twoCircleIcon;
    private ImageView twoLineIcon;
    private ImageView threeCircleIcon;
    private ImageView lockIcon;
    private ImageView eyeIcon;
    private ImageView phoneSelectIcon;
    private ImageView artificialSelectIcon;
    private ImageView appSelectIcon;
    private ImageView closeIcon;
    private ImageView backIcon;
    private LinearLayout selectLayout;
    private LinearLayout selfHelpLayout;
    private LinearLayout supportLayout;
    private LinearLayout appLayout;
    private LinearLayout verifyLayout;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private XY_CodeView codeView;
    private LinearLayout mainLayout;
    private TextView actionButton;
    private TextView titleText;
    private RelativeLayout topLayout;
    private RelativeLayout successLayout;
    private RelativeLayout passwordBox;
    private EditText accountEdit;
    private EditText passwordEdit;
    private View dialogView;
    private View fillView1;
    private View fillView2;
    private View bgView;
    private AlertDialog appDialog;
    /**
     * Set by the account lookup before showStep(stepVerify) reads it: true selects the SMS code
     * panel and false the no-bound-phone panel. It is boxed, but it is only ever assigned true or
     * false, so unboxing in showStep never meets null.
     */
    private Boolean hasBoundPhone = false;

    /**
     * Trimmed text from the account step. The verify panel, the resend link, the password request
     * and the delayed login all reuse it.
     */
    private String account = "";
    /**
     * Mobile number taken from the decrypted lookup response. It stays "" when the lookup reports
     * that no phone is bound.
     */
    private String phone = "";
    /**
     * Trimmed text from the password step. It is sent once to set the password and again by
     * handler to log in.
     */
    private String password = "";
    /**
     * Step ids 1 to 5 serve as case labels in showStep and as entries in stepHistory. They must
     * stay distinct constant values to remain valid case labels.
     */
    private final int stepSelect = 1;
    private final int stepAccount = 2;
    private final int stepVerify = 3;
    private final int stepPassword = 4;
    private final int stepSuccess = 5;
    /**
     * Stays 0 until the first showStep call. onBackPressed compares it against stepSuccess.
     */
    private int currentStep = 0;
    // Steps shown so far, used for back navigation
    private ArrayList<Integer> stepHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name through ResUtil, so the resource name must match exactly.
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_xyforget_pw"));

        // Order matters. bindViews fills the fields that applyTheme and bindListeners dereference.
        // applyTheme seeds stepHistory with stepSelect, and only then does showStep(stepSelect,
        // true) display it without pushing, so the history starts as [1].
        bindViews();
        applyTheme();
        bindListeners();
        showStep(stepSelect, true);
    }

    /**
     * Registers listeners that stay fixed for the activity's life. The action button is handled
     * differently: showStep re-binds it for every step.
     */
    private void bindListeners() {
        selfHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap through StringUtils.openisclick with an event label, then moves
                // forward.
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                // Pushes the account step, so the history [1] becomes [1, 2].
                pushStep(stepAccount);
            }
        });


        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                // Opens XYServiceActivity on top without finishing this one, so returning from it
                // lands back on the choice screen.
                Intent intent = new Intent(XYForgetPWActivity.this, XYServiceActivity.class);
                startActivity(intent);
            }
        });


        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");

                // Checks for the package on the device. If present, a confirm dialog offers to
                // launch it. If absent, XYLoginCenter.getAppHelp is called with the
                // ForgetVipApp_Android key.
                if (isAppInstalled("com.xy.mobiletoken")) {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");

                    showAppDialog();

                } else {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                    XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one step. With history [1, 2, 3] the previous step is 2, the list shrinks
                // to [1, 2], and showStep runs with isBack true so 2 is not pushed a second time.
                // With only [1] left, the activity finishes.
                if (stepHistory != null && stepHistory.size() > 1) {
                    int previousStep = stepHistory.get(stepHistory.size() - 2);
                    stepHistory.remove(stepHistory.size() - 1);
                    showStep(previousStep, true);
                } else {
                    XYForgetPWActivity.this.finish();
                }
            }
        });
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new code for the stored account and phone. The countdown is restarted
                // inside onError; cancel comes first so a running countdown starts over from 60
                // seconds instead of overlapping.
                sendMobileCode(account, phone, 2, "", "", "", "", new StatusCallback() {
                    @Override
                    public void onError(String error) {
                        codeView.clearAll();
                        codeView.setFocus(0);
                        codeTimer.cancel();
                        codeTimer.start();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });


        changeAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pending what-0 message, so the delayed login in handler does not
                // fire after the user switches accounts.
                handler.removeMessages(0);
                try {
                    // Dismisses the inherited captcha dialog before this activity finishes, so no
                    // window stays attached to a finishing activity. The try block absorbs any
                    // exception that dismiss may throw.
                    if (captchaDialog != null && captchaDialog.isShowing()) {
                        captchaDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands over to account switching. finish removes this flow from the back stack.
                Intent intent = new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class);
                startActivity(intent);
                finish();
            }
        });

        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds whether the password is currently shown. A click flips the tag and
                // swaps the eye image and the transformation method together, so all three stay in
                // step.
                if (!((Boolean) eyeIcon.getTag())) {
                    eyeIcon.setImageBitmap(BitmapLoader.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setTag(true);
                } else {
                    eyeIcon.setImageBitmap(BitmapLoader.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setTag(false);
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
    }

    /**
     * Besides styling, this seeds stepHistory with stepSelect, so it must run exactly once before
     * the first showStep.
     */
    private void applyTheme() {
        // This entry is the root of the history. Back navigation never removes the last remaining
        // entry; it finishes the activity instead.
        stepHistory.add(stepSelect);

        // Matches the backgrounds the stepSelect case sets in showStep, using the small dialog
        // dimensions.
        ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        actionButton.setBackground(ViewStyleUtils.createRoundDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        accountEdit.setBackground(BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordBox.setBackground(BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));

        backIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));

        closeIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));

        phoneSelectIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_phone_forget.png"));
        artificialSelectIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_artificial_forget.png"));
        appSelectIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_app_forget.png"));

        oneLineIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_line.png"));
        twoLineIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_line.png"));
        oneCircleIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_solidcircle.png"));
        twoCircleIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_hollowcircle.png"));
        threeCircleIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_hollowcircle.png"));

        lockIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_lock.png"));
        // Starts the eye as closed, but the assignments further down this method override it.
        eyeIcon.setTag(false);
        eyeIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_eyesclosed.png"));
        backIcon.setVisibility(View.VISIBLE);

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);

        ViewStyleUtils.setTextStyle(tipSelectText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneSelectText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(artificialSelectText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(appSelectText, XYTheme.buttonSize, XYTheme.primaryColor);

        ViewStyleUtils.setTextStyle(tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(passText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(statusText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);

        ViewStyleUtils.setTextStyle(accountSetPwText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(showSafeText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(safetyText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyleUtils.setTextStyle(resetText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loggingText, XYTheme.loginTipSize, XYTheme.mainColor);

        ViewStyleUtils.setTextStyle(changeAccountText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setEditTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setEditTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        // Input is constrained by LengthLimitInputFilter constructed with 20 and 0.
        passwordEdit.setFilters(new InputFilter[]{new LengthLimitInputFilter(20, 0)});

        // Overrides the closed-eye setup above: the field opens with the password visible and the
        // tag true, which is the state the eye listener expects on its first click.
        eyeIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_eyesopen.png"));
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        eyeIcon.setTag(true);

        titleText.setText("忘记密码");

        // The app-based option is offered only when global settings exist and floatSwitchSet
        // contains "5". Otherwise it is hidden and the two fill views are shown in its place.
        if (XYSdk.settings != null && XYSdk.settings.floatSwitchSet.contains("5")) {
            appLayout.setVisibility(View.VISIBLE);
            fillView1.setVisibility(View.GONE);
            fillView2.setVisibility(View.GONE);
        } else {
            appLayout.setVisibility(View.GONE);
            fillView1.setVisibility(View.VISIBLE);
            fillView2.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Finds every view by resource name through ResUtil. It must run before any other method
     * touches these fields.
     */
    private void bindViews() {
        bgView = findViewById(ResUtil.getIdentifier(this, "id", "xy_view_bg_forgetPW"));
        mainLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_mainui_forgetpw"));
        actionButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_action_forgetpw"));

        topLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_layout_top_forgetpw"));
        titleText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
        backIcon = findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));

        selectLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_select_forgetpw"));
        accountLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_account_forgetpw"));
        verifyLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_verify_forgetpw"));
        passwordLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_password_forgetpw"));
        successLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_succ_forgetpw"));

        tipSelectText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tipselect_forgetpw"));
        phoneSelectText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_phoneselect_forgetpw"));
        artificialSelectText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_rengongselect_forgetpw"));
        appSelectText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_appselect_forgetpw"));
        phoneSelectIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_phoneselect_forgetpw"));
        artificialSelectIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_rengongelect_forgetpw"));
        appSelectIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_appselect_forgetpw"));

        tipAccountText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tipaccount_forgetpw"));
        passText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tongguo_forgetpw"));
        showAccountText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_showaccount_forgetpw"));
        statusText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_status_forgetpw"));
        phoneText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_phone_forgetpw"));
        sendCodeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_send_forgetpw"));
        codeView = findViewById(ResUtil.getIdentifier(this, "id", "xy_cv_code_forgetpw"));

        oneCircleIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_onecircle_forgetpw"));
        oneLineIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_oneline_forgetpw"));
        twoCircleIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_twocircle_forgetpw"));
        twoLineIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_twoline_forgetpw"));
        threeCircleIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_threecircle_forgetpw"));

        safetyText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_anquan_forgetpw"));
        accountSetPwText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_accountsetpw_forgetpw"));
        lockIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_lock_forgetpw"));
        eyeIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_eye_forgetpw"));
        lowText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_low_forgetpw"));
        middleText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_middle_forgetpw"));
        highText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_high_forgetpw"));
        showSafeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_showsafe_forgetpw"));
        resetText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_chongzhi_forgetpw"));
        loggingText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_logining_forgetpw"));

        changeAccountText = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_changeAccount_forgetpw"));
        selfHelpLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_zizhu_forgetpw"));
        supportLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_rengong_forgetpw"));
        appLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_app_forgetpw"));
        fillView1 = findViewById(ResUtil.getIdentifier(this, "id", "xy_tianchong1_forgetpw"));
        fillView2 = findViewById(ResUtil.getIdentifier(this, "id", "xy_tianchong2_forgetpw"));

        accountEdit = findViewById(ResUtil.getIdentifier(this, "id", "xy_et_account_forgetpw"));
        passwordBox = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_password_forgetpw"));
        passwordEdit = findViewById(ResUtil.getIdentifier(this, "id", "xy_et_password_login"));
    }

    /**
     * Forward navigation shows the step and records it in stepHistory. Back navigation calls
     * showStep with isBack true instead.
     */
    private void pushStep(int step) {
        showStep(step, false);
    }


    /**
     * Central state switch for the flow. Every call first hides all panels, shows the top bar and
     * action button, and hides the close and back icons. The matching case then re-enables what
     * its step needs and installs a new click listener on actionButton, which replaces the
     * previous step's listener. A step value with no case leaves only the top bar and the action
     * button visible.
     */
    private void showStep(int step, boolean isBack) {

        // Only forward moves are recorded. Back moves have already trimmed the list before they
        // call this.
        if (!isBack) {
            stepHistory.add(step);
        }
        // Set before the switch so onBackPressed sees the new step even while a request started
        // here is still in flight.
        currentStep = step;

        topLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);


        switch (step) {
            // The choice screen uses the small dialog size and hides the action button, because
            // the option rows take the clicks.
            case stepSelect:

                ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

                selectLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                titleText.setText("忘记密码");
                backIcon.setVisibility(View.VISIBLE);
                break;
            case stepAccount:
                // The account step switches to the full UI size and binds the button to the mobile
                // lookup.
                ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

                accountLayout.setVisibility(View.VISIBLE);
                titleText.setText("找回密码");
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetAccountFind", "1");
                        // Stored in the field so that the verify panel, the resend link and later
                        // steps all use this same trimmed value.
                        account = accountEdit.getText().toString().trim();

                        if (TextUtils.isEmpty(account)) {
                            ToastUtil.showToast(XYForgetPWActivity.this, "请输入账号", 2);
                            return;
                        }

                        // The send button only reads "resend" once the countdown has finished
                        if (!TextUtils.equals("重发验证码", sendCodeText.getText().toString())) {
                            ToastUtil.showToast(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }

                        // The request goes out only after both checks pass. showLoading is paired
                        // with the dismissLoading call in onSuccess.
                        showLoading();
                        // If encoding throws, the parameter is sent empty. Java requires UTF-8
                        // support, so the catch is a formality.
                        String encodedAccount = "";
                        try {
                            encodedAccount = URLEncoder.encode(account, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The fragment starts with '&' and is passed with the endpoint to
                        // StringUtils.AESencryption. Its return value is what Soul.loopGet
                        // requests.
                        StringBuilder urlBuilder = new StringBuilder()
                                .append("&account=" + encodedAccount);
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, urlBuilder, "https://api.gamesdk.example/sdkv2/profile/getUserMobile"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYForgetPWActivity.this) {

                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        dismissLoading();
                                        XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                                        // On success, the payload is decrypted with the key
                                        // returned alongside it and parsed as XYOther, whose
                                        // mobile becomes phone.
                                        if (response.body().isSuccess()) {
                                            String decrypted = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                                            Gson gson = new Gson();
                                            XYOther other = gson.fromJson(decrypted, XYOther.class);
                                            phone = other.mobile;
                                            // phone and hasBoundPhone are assigned before
                                            // pushStep, because showStep(stepVerify) reads both to
                                            // choose the panel and format the number.
                                            hasBoundPhone = true;
                                            pushStep(stepVerify);

                                            // The first code is requested right after the verify
                                            // panel appears. As with the resend link, onError
                                            // clears the code boxes, refocuses the first box and
                                            // restarts the 60 second countdown.
                                            sendMobileCode(account, phone, 2, "", "", "", "", new StatusCallback() {
                                                @Override
                                                public void onError(String error) {
                                                    codeView.clearAll();
                                                    codeView.setFocus(0);
                                                    codeTimer.cancel();
                                                    codeTimer.start();
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                        } else if (TextUtils.equals(response.body().errNo, "204")) {
                                            // Account has no bound phone
                                            hasBoundPhone = false;
                                            pushStep(stepVerify);
                                        } else {
                                            // Any other failure only shows the server message and
                                            // stays on the account step. The history is unchanged.
                                            ToastUtil.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });


                break;
            // Verify panel content depends on hasBoundPhone from the lookup. The account is shown
            // in both forms.
            case stepVerify:
                ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

                verifyLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                showAccountText.setText(account);
                if (hasBoundPhone) {
                    titleText.setText("密保验证");
                    statusText.setText("密保手机验证（勾选有效手机号）");
                    // The number is formatted by StringUtils.settingphone before display. The code
                    // boxes are reset and the second progress circle is filled.
                    phoneText.setText(StringUtils.settingphone(phone));
                    sendCodeText.setVisibility(View.VISIBLE);
                    codeView.clearAll();
                    codeView.setVisibility(View.VISIBLE);
                    codeView.setFocus(0);
                    twoCircleIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_solidcircle.png"));
                    twoLineIcon.setVisibility(View.VISIBLE);
                    threeCircleIcon.setVisibility(View.VISIBLE);
                    actionButton.setText("完成验证");
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText("重置密码");
                    statusText.setText("该账号未绑定手机");
                    // setText with an int is treated as a string resource id, so the tip comes
                    // from the xyyou2_bindPhone_tip string.
                    phoneText.setText(ResUtil.getIdentifier(this, "string", "xyyou2_bindPhone_tip"));
                    sendCodeText.setVisibility(View.GONE);
                    codeView.setVisibility(View.GONE);
                    twoCircleIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_hollowcircle.png"));
                    twoLineIcon.setVisibility(View.GONE);
                    threeCircleIcon.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }
                // Bound in both branches, but in the no-phone branch the button is hidden, so only
                // the phone branch can trigger it.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = codeView.getCodeText();
                        // Requires at least six characters. For example, "12345" is rejected with
                        // a toast and no request is sent.
                        if (TextUtils.isEmpty(code) || code.length() < 6) {
                            ToastUtil.showToast(XYForgetPWActivity.this, "请输入验证码", 2);
                            return;
                        }
                        showLoading();
                        // The account is encoded with Uri.encode here. Mobile and code are
                        // appended as they are.
                        StringBuilder urlBuilder = new StringBuilder()
                                .append("&account=" + Uri.encode(account))
                                .append("&mobile=" + phone)
                                .append("&code=" + code);
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, urlBuilder, "https://api.gamesdk.example/sdkv2/profile/authCode"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYForgetPWActivity.this) {

                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        dismissLoading();
                                        XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                                        if (response.body().isSuccess()) {
                                            String decrypted = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                                            Gson gson = new Gson();
                                            XY2BindPhone checkResult = gson.fromJson(decrypted, XY2BindPhone.class);
                                            // A status other than "0" requires an extra check
                                            // through the inherited showCode, given the numeric
                                            // status and verifyId; the flow moves to the password
                                            // step from that callback's onError. Status "0"
                                            // advances directly. Integer.parseInt expects status
                                            // to be numeric text.
                                            if (!TextUtils.equals(checkResult.status, "0")) {
                                                showCode(Integer.parseInt(checkResult.status), 0, checkResult.verifyId, new StatusCallback() {
                                                    @Override
                                                    public void onError(String error) {
                                                        pushStep(stepPassword);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                            } else {
                                                pushStep(stepPassword);
                                            }
                                        } else {
                                            ToastUtil.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });


                    }
                });
                break;
            // The password step clears any earlier entry and takes focus, so typing goes straight
            // into the new password field.
            case stepPassword:
                ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                titleText.setText("设置新密码");

                passwordEdit.setText("");
                accountSetPwText.setText("登录账号：" + account);
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                // Links the low, middle and high labels and the safety text to passwordEdit. This
                // runs on every visit to this step.
                ViewStyleUtils.bindPasswordStrength(XYForgetPWActivity.this, passwordEdit, lowText, middleText, highText,showSafeText);
                passwordLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved in the field because handler sends the same value again for the
                        // automatic login.
                        password = passwordEdit.getText().toString().trim();

                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showToast(XYForgetPWActivity.this, "请输入密码", 2);
                            return;
                        }
                        showLoading();
                        String encodedPassword = "";
                        try {
                            encodedPassword = URLEncoder.encode(password, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The account is Uri-encoded and the password URL-encoded. If encoding
                        // fails, the password parameter is sent empty.
                        StringBuilder urlBuilder = new StringBuilder()
                                .append("&account=" + Uri.encode(account))
                                .append("&password=" + encodedPassword);
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, urlBuilder, "https://api.gamesdk.example/sdkv2/profile/pwdSet"))
                                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                                }, XYForgetPWActivity.this) {

                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                        dismissLoading();
                                        XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                                        if (response.body().isSuccess()) {
                                            String decrypted = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                                            Gson gson = new Gson();
                                            XY2BindPhone checkResult = gson.fromJson(decrypted, XY2BindPhone.class);
                                            // Same status handling as the verify step: a non-"0"
                                            // status routes through showCode, and its onError
                                            // advances to the success step.
                                            if (!TextUtils.equals(checkResult.status, "0")) {
                                                showCode(Integer.parseInt(checkResult.status), 0, checkResult.verifyId, new StatusCallback() {
                                                    @Override
                                                    public void onError(String error) {
                                                        pushStep(stepSuccess);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                            } else {
                                                pushStep(stepSuccess);
                                            }
                                        } else {
                                            ToastUtil.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            // The success step schedules the automatic login three seconds ahead as message what
            // 0, broadcasts a close request and shows the result panel.
            case stepSuccess:
                // Log in with the new password after a short delay
                handler.sendEmptyMessageDelayed(0, 3000);
                // Sends the "activity_control" action with close_all set to 2 to receivers
                // registered for it. This activity keeps running so the delayed login can
                // complete.
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 2);
                sendBroadcast(intent);

                ViewStyleUtils.setBackgroundImage(XYForgetPWActivity.this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(XYForgetPWActivity.this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

                // The top bar is hidden, so neither title nor back icon shows. onBackPressed also
                // ignores the back key at this step.
                successLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * Built once and cached in appDialog and dialogView. Later calls reuse the same dialog and
     * listeners.
     */
    private void showAppDialog() {
        if (appDialog == null) {
            appDialog = new AlertDialog.Builder(this).create();

            dialogView = LayoutInflater.from(this)
                    .inflate(ResUtil.getIdentifier(this, "layout", "xyyou_dialog_select"), null);
            TextView contentText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
            // Labels and actions follow the variables, not the ids: the view found by the ok id
            // becomes "cancel", and the view found by the cancel id becomes "open".
            TextView cancelText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
            TextView confirmText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
            cancelText.setText("取消");
            confirmText.setText("打开");
            ViewStyleUtils.setTextStyle(confirmText, XYTheme.buttonSize, XYTheme.buttonColor);
            confirmText.setBackground(ViewStyleUtils.createCornerDrawable(XYForgetPWActivity.this, confirmText, 0, 0, XYTheme.mainColor, 0.0F, 0.0F, 0.0F, XYTheme.UIRadius));
            contentText.setText("是否打开“云盾令牌”APP ？");
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager manager = XYForgetPWActivity.this.getPackageManager();
                    // Gets the launcher intent for that package and starts it, then closes the
                    // dialog.
                    Intent launchIntent = manager.getLaunchIntentForPackage("com.xy.mobiletoken");
                    startActivity(launchIntent);

                    appDialog.dismiss();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appDialog.dismiss();
                }
            });
        }


        // AlertDialog installs its own layout when it is shown. The custom view is therefore set
        // after show so that it replaces that layout; this is repeated on every call.
        appDialog.show();
        appDialog.setContentView(dialogView);
    }

    /**
     * Collects the names of all packages returned by getInstalledPackages(0) and checks
     * membership. From Android 11 on, the list only holds packages this app is allowed to see. A
     * null list counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> installedPackageNames = new ArrayList<>();

        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                String name = packageInfo.packageName;
                installedPackageNames.add(name);
            }
        }

        return installedPackageNames.contains(packageName);
    }

    /**
     * Cancels the countdown so onTick and onFinish stop touching views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeTimer.cancel();
    }

    /**
     * Mirrors the back icon's history pop. It ignores the key entirely on the success step so the
     * pending login runs undisturbed. With only the root entry left, it falls through to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == stepSuccess) {
            return;
        }
        if (stepHistory != null && stepHistory.size() > 1) {
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            stepHistory.remove(stepHistory.size() - 1);
            showStep(previousStep, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Counts 60 seconds in one-second ticks. The send link is unclickable during the count; at the
     * end it is re-enabled with the resend text, which the account step checks before allowing a
     * new lookup.
     */
    CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setClickable(false);
            // The cast applies before the division. For example, 59400 ms becomes 59 and is shown
            // with the seconds suffix.
            sendCodeText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }
    };
    // Logs in with the account and the newly set password
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for any message it receives. In this class, the only sender is the success step
            // with what 0, which changeAccountText removes.
            String encodedPassword = "";
            try {
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The login carries the stored account and password, plus StringUtils.bdVid and
            // StringUtils.desginId.
            StringBuilder urlBuilder = new StringBuilder()
                    .append("&account=" + Uri.encode(account))
                    .append("&password=" + encodedPassword)
                    .append("&bd_vid=" + StringUtils.bdVid)
                    .append("&design_id=" + StringUtils.desginId);
            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, urlBuilder, "https://api.gamesdk.example/sdkv2/account/login"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, XYForgetPWActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                            if (response.body().isSuccess()) {
                                String decrypted = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                                Gson gson = new Gson();
                                // The parsed user replaces the global XYSdk.userInfo. Account,
                                // password and type "0" are then overwritten with local values
                                // before the object reaches XYLoginCenter.
                                XYSdk.userInfo = gson.fromJson(decrypted, XYUserInfo.class);
                                XYSdk.userInfo.account = account;
                                XYSdk.userInfo.password = password;
                                XYSdk.userInfo.type = "0";
                                // A non-"0" status needs extra verification through the showCode
                                // overload that takes a MessageCallback. Login completes from its
                                // onFailure; onCancel does nothing and leaves the activity open.
                                if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                                    showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                                        @Override
                                        public void onFailure(String error) {
                                            XYLoginCenter.instance().handleLoginSuccess(XYForgetPWActivity.this, XYSdk.userInfo);
                                            XYForgetPWActivity.this.finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                } else {
                                    XYLoginCenter.instance().handleLoginSuccess(XYForgetPWActivity.this, XYSdk.userInfo);
                                    XYForgetPWActivity.this.finish();
                                }
                            } else {
                                // On a failed login only the message is shown. The success panel
                                // stays, and the back key is still ignored at this step.
                                ToastUtil.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                            }
                        }
                    });

            // Returning false lets Handler also run its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });
}
