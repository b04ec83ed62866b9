/*
 * Runs the SDK's login dialog as a small state machine. showState picks one of nine integer states
 * and re-renders three parts for it: the header, the central panel and the bottom action button.
 * Each login path lives in one state or click handler: SMS code login, account login, registration
 * with a server-suggested account, code entry, a game-start screen, phone binding and QR-scan
 * login. The account calls build their URL with StringUtils.AESencryption, send it with Soul, then
 * decrypt the EncryptedPayload and parse it with Gson. A successful login stores the user in the
 * shared XYSdk.userInfo and hands off to XYLoginCenter.handleLoginSuccess. Two CountDownTimers and
 * a Handler message drive the timed steps (SMS resend lock, automatic game start, login after
 * binding), and onDestroy cancels all three.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.bumptech.glide.Glide;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.data.ScanLogin;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.util.AppUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.ScreenshotUtil;
import com.xy.common.xysdk.util.SdkPrefs;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LengthLimitInputFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登录弹窗页面
 */
public class XYLoginThemeActivity extends BaseControlActivity {

    private RelativeLayout rootLayout, mainLayout;// 主布局
    private View bgView;// 背景色布局
    private RelativeLayout topLayout, middleLayout;// 顶部和中部布局
    private LinearLayout bottomLayout;// 底部布局
    private ImageView backImage, closeImage;// 返回，关闭
    private TextView titleText, versionText;// 标题，版本号
    private ImageView logoImage;// logo图标
    private TextView bindPhoneButton;// 绑定手机按钮

    // 登录显示
    private LinearLayout phoneLayout;// 手机号登陆布局
    /**
     * Container behind the phone input; initUi gives it the shared input-box background drawable.
     */
    private FrameLayout phoneInputFrame;
    private TextView phoneText, phoneTitleText, phoneTipText;
    private EditText phoneEdit;// 输入框
    private TextView sendText;// 验证码按钮
    private RelativeLayout phoneAgreementLayout;// 用户协义布局
    private ImageView phoneAgreeCheck, phoneLoginIcon;
    private TextView phoneAgreementText;
    /**
     * Texts of the one-click panel: the masked local number, and the carrier agreement notice that
     * initUi builds as a clickable span.
     */
    private TextView localLoginTipText, localPhoneText;

    /**
     * The three tab buttons switch among the phone, account and register states. Their selected
     * look is drawn by updateTabs, not by these views.
     */
    private LinearLayout accountLayout, phoneTabButton, accountTabButton, registerTabButton;// 账号登陆布局
    private EditText accountEdit, passwordEdit;// 输入框
    private ImageView clearImage, refreshImage, eyeImage;// 清除、刷新、眼睛
    private TextView forgetPwButton, accountTipText, registerTipText;// 忘记密码
    private TextView accountAgreementText;// 注册协议
    private ImageView accountAgreeCheck;// 用户协义
    private TextView showText, highSafeText, middleSafeText, lowSafeText;// 密码安全等级
    private TextView saveText;// 保存
    private LinearLayout safeLevelTextLayout;// 密码强度提示
    private RelativeLayout safeLevelLayout;// 密码强度布局
    /**
     * Backgrounds of the two credential rows; initUi gives both the same input-box drawable.
     */
    private RelativeLayout accountInputLayout, passwordInputLayout;
    private TextView accountLabelText, passwordLabelText;

    /**
     * Row holding the forget-password button; shown only in accountLoginState.
     */
    private RelativeLayout forgetPwLayout;

    private RelativeLayout codeLayout;// 短信验证码布局
    private TextView sendCodeText;// 验证码手机号
    private XY_CodeView codeView;// 验证码自定义view

    private LinearLayout successLayout;// 绑定成功布局
    private TextView bindSuccText, bindTipText;// 绑定成功，提示
    private TextView loggingInText, switchText;// 登录，切换账号按钮
    private TextView actionButton;// 底部操作按钮

    /**
     * Tab strip: hidden in gameStartState and INVISIBLE in the code and binding states, so it
     * keeps its space there.
     */
    private LinearLayout tabLayout;
    private ImageView phoneIcon, accountIcon, registerIcon;
    private TextView otherLoginButton, localLoginButton;
    /**
     * State ids passed to showState; each value selects one branch in updateHeaderView,
     * updateLoginPanel and updateActionButton. The launch extra "code" is read as one of these
     * numbers, so callers must use the same values (1 phone, 2 account, 3 register, and so on).
     */
    private final int phoneLoginState = 1;
    private final int accountLoginState = 2;
    private final int registerState = 3;
    private final int codeVerifyState = 4;
    private final int gameStartState = 5;
    private final int bindSuccessState = 6;
    private final int bindPhoneState = 7;
    private final int bindCodeState = 8;
    private final int oneClickState = 9;

    /**
     * Current state. 0 matches no constant, so the first showState call always renders. The back
     * and resend handlers read it at click time to decide what to do.
     */
    private int loginState = 0;
    /**
     * Local number for one-click login. When it is empty, the phone tab and the back arrow go to
     * phoneLoginState instead of oneClickState. initUi masks it as the first three characters,
     * "****", then everything from index 7, so 12345678901 is shown as 123****8901.
     */
    private String phoneNumber = "";
    /**
     * Chooses which agreement title and link the one-click notice uses. A value outside 0 to 2
     * appends no title, and the span setup in initUi then fails inside its try block.
     */
    private int carrierType = 0; // 运营商类型，0:中国移动 1:中国电信 2:中国联通
    /**
     * Request codes. The first is matched in onRequestPermissionsResult for the scanner
     * permissions; the second is matched in onActivityResult for the CaptureActivity result.
     */
    private static final int REQUEST_SCAN_PERMISSIONS = 4102;
    private static final int REQUEST_CODE_SCAN = 20109;

    /**
     * Both permissions are requested together before scanning on API 23+, but only the first
     * result (camera) is checked when the request returns.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,};

    /**
     * Performs the final login hand-off for the bind-success page. bindSuccessState posts message
     * 0 with a 3000 ms delay, so the page stays up for about three seconds first. switchText and
     * onDestroy remove message 0, so the hand-off does not run after the user leaves. Returning
     * false only lets the Handler's own empty handleMessage run as well.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
            return false;
        }
    });
    /**
     * From the isNeedBack extra. When true, the back arrow shows on the entry states, and pressing
     * it there closes the activity instead of switching state.
     */
    private boolean needBack = false;
    /**
     * From the showAccout extra; initUi uses it to pre-fill the account or phone input, but only
     * when the isset extra is true.
     */
    private String showAccountName = "";
    /**
     * verifyId returned by the latest bind-phone code request. bindCodeState sends it back
     * together with the typed code. Only the bind flow stores it; the login-code flow discards its
     * verifyId.
     */
    private String lastVerifyId = "";

    /**
     * Order matters here. findViews must fill every field before initUi, because initUi calls
     * showState, which touches all panels. Listeners are bound last. The final call passes the
     * "Open" tag to StringUtils.openisclick, the same helper the click handlers use with their own
     * tags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_xylogin_theme"));
        findViews();
        initUi();
        bindClickListeners();
        StringUtils.openisclick(this, "0", "", "Open", "1");
    }

    /**
     * Looks up each view by resource name through ResUtil.getIdentifier rather than R constants.
     * Layout ids are therefore checked only at run time, and a name that does not match shows up
     * later as a null field.
     */
    private void findViews() {
        rootLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_layout_login"));
        bgView = findViewById(ResUtil.getIdentifier(this, "id", "xy_view_bg_login"));
        mainLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_mainui_login"));
        topLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_top_login"));
        middleLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_middle_login"));
        bottomLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_bottom_login"));
        logoImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_logo_login"));
        backImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_back_login"));
        closeImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_close_login"));
        titleText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_title_login"));
        versionText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_version_login"));
        scanLoginText = findViewById(ResUtil.getIdentifier(this, "id", "tv_or_code_login"));

        phoneLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_phone_login"));
        phoneInputFrame = findViewById(ResUtil.getIdentifier(this, "id", "xy_fl_inputphone_login"));
        phoneText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_phone_login"));
        phoneAgreeCheck = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_phoneGou_login"));
        phoneAgreementLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_phone_xieyi_login"));
        phoneTitleText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_title_phonelogin"));
        phoneLoginIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_icon_phonelogin"));
        phoneAgreementText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_xieyi_phonelogin"));
        sendText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_send_login"));
        phoneTipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tipage_phonelogin"));

        localLoginTipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_logintip_locallogin"));
        localPhoneText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_localphone_login"));
        localPhoneLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_localphone_login"));
        accountLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_account_login"));
        forgetPwButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_forgetpw_login"));

        safeLevelLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_safeLevel_login"));
        clearImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_clear_login"));
        refreshImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_refresh_login"));
        eyeImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_eye_login"));
        accountEdit = findViewById(ResUtil.getIdentifier(this, "id", "xy_et_account_login"));
        passwordEdit = findViewById(ResUtil.getIdentifier(this, "id", "xy_et_password_login"));
        phoneEdit = findViewById(ResUtil.getIdentifier(this, "id", "xy_et_phone_login"));
        accountAgreeCheck = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_accountGou_login"));
        saveText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_save_login"));
        lowSafeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_low_login"));
        middleSafeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_middle_login"));
        highSafeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_high_login"));
        showText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_show_login"));
        accountInputLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_input_accountLogin"));
        passwordInputLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_input_passwordLogin"));
        accountLabelText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_zhanghao_login"));
        passwordLabelText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_mima_login"));

        accountAgreementText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_xieyi_accountlogin"));
        forgetPwLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_forgetpw_login"));
        accountTipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tipage_login"));
        registerTipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tipage_register"));

        safeLevelTextLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_safeLeveltext_login"));

        codeLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_code_login"));
        sendCodeText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_codefasong_login"));
        codeView = findViewById(ResUtil.getIdentifier(this, "id", "xy_cv_code_login"));
        successLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_succlogin_login"));
        bindSuccText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_bindsucc_login"));
        bindTipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tip_login"));
        loggingInText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_logining_login"));
        switchText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_switch_login"));
        actionButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_action_login"));

        phoneTabButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_phone_login"));
        accountTabButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_account_login"));
        registerTabButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_register_login"));

        phoneIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_phoneicon_login"));
        phoneActionText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_phoneaction_login"));
        accountIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_accounticon_login"));
        accountActionText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_accountaction_login"));
        registerIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_registericon_login"));
        registerActionText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_registeraction_login"));
        tabLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_tab_login"));

        otherLoginButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_other_login"));
        bindPhoneButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_bindPhone_login"));
        localLoginButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_locallogin_login"));
    }

    /**
     * Reads the launch extras and renders the initial state. It then applies XYTheme sizes and
     * colors and loads the bitmap assets for every panel, including hidden ones, so later state
     * switches mostly just toggle visibility.
     */
    private void initUi() {
        // Fallback used only if reading the intent throws; getIntExtra itself already defaults to
        // 1 (phoneLoginState) when "code" is absent.
        int state = phoneLoginState;// 默认手机号登陆
        boolean isShowSwitch = false;
        try {
            Intent intent = getIntent();
            state = intent.getIntExtra("code", 1);
            isShowSwitch = intent.getBooleanExtra("isset", false);
            needBack = intent.getBooleanExtra("isNeedBack", false);
            showAccountName = intent.getStringExtra("showAccout");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // needBack was read just above, so updateHeaderView can already decide on the back arrow
        // during this first render.
        showState(state);
        // The pre-fill comes after showState because updateLoginPanel clears both account inputs
        // when it enters accountLoginState.
        if (state == accountLoginState && isShowSwitch) {
            accountEdit.setText(showAccountName);
        } else if (state == phoneLoginState && isShowSwitch) {
            phoneEdit.setText(showAccountName);
        }

        // The scan-to-login entry is made visible only when XYConfig.isPCLogin is set; otherwise
        // the layout's own visibility applies.
        if (XYConfig.isPCLogin) {
            scanLoginText.setVisibility(View.VISIBLE);
        }

        versionText.setText(AppUtils.getAppName(this) + "\nv13.37");

        //通用布局
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);

        // Loads the remote logo through Glide only when logoIconSet is neither empty nor null;
        // otherwise the layout's image stays.
        if (XYSdk.settings != null && !TextUtils.equals(XYSdk.settings.logoIconSet, "") && !TextUtils.equals(XYSdk.settings.logoIconSet, null)) {
            Glide.with(this).load(XYSdk.settings.logoIconSet).into(logoImage);
        }

        backImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        //手机号登录
        phoneAgreeCheck.setTag(true);
        ViewStyleUtils.setTextStyle(phoneTitleText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneAgreementText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setEditTextStyle(phoneEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(sendText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(phoneTipText, XYTheme.buttonSize, XYTheme.secondaryColor);

        //一键登陆
        ViewStyleUtils.setTextStyle(localLoginButton, XYTheme.buttonSize, XYTheme.mainColor);//按钮
        ViewStyleUtils.setTextStyle(localLoginTipText, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(localPhoneText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        // Builds the masked local number and the clickable agreement notice. Any exception is
        // caught and leaves these one-click texts unset, for example substring on a phoneNumber
        // shorter than 8 characters, which includes the empty default.
        try {
            // Masking trace for 12345678901: startStr is "123", endStr is substring(7) = "8901",
            // and the display text is "123****8901".
            String startStr = phoneNumber.substring(0, 3);
            String endStr = phoneNumber.substring(7);

            String displayPhone = startStr + "****" + endStr;
            localPhoneText.setText(displayPhone);
            String displayPhoneText = "登录即代表您同意";
            switch (carrierType) {
                case 0:
                    displayPhoneText += "中国移动认证服务协议";
                    break;
                case 1:
                    displayPhoneText += "中国电信认证服务协议";
                    break;
                case 2:
                    displayPhoneText += "中国联通认证服务协议";
                    break;
                default:
                    break;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(displayPhoneText);
            // The clickable range is the last 10 characters, the length of each carrier agreement
            // title appended above. The fixed prefix has 8 characters, so the span covers indices
            // 8 to 18. With no title appended, the start becomes -2 and setSpan throws into the
            // catch.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Opens the in-app agreement viewer with code "3", passing the title and link
                    // that match the current carrierType.
                    String title = "", url = "";
                    switch (carrierType) {
                        case 0:
                            title = "中国移动认证服务协议";
                            url = "https://wap.cmpassport.com/resources/html/contract.html";
                            break;
                        case 1:
                            title = "中国电信认证服务协议";
                            url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                            break;
                        case 2:
                            title = "中国联通认证服务协议";
                            url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
                            break;
                        default:
                            break;
                    }
                    startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code",
                            "3").putExtra("title", title).putExtra("url", url));
                }
            }, displayPhoneText.length() - 10, displayPhoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // setText copies the spans it is given, so the text is set again after the color span
            // is added; only the second call shows the color. LinkMovementMethod is what lets the
            // ClickableSpan receive taps.
            localLoginTipText.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)),
                    displayPhoneText.length() - 10,
                    displayPhoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            localLoginTipText.setMovementMethod(LinkMovementMethod.getInstance());//不设置无法响应点击事件
            localLoginTipText.setText(spannableStringBuilder);
            // A transparent highlight stops a tapped span from flashing a selection color.
            localLoginTipText.setHighlightColor(getResources().getColor(android.R.color.transparent)); //传空和透明色
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 年龄限制提示
        if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.game_age_notice) && !TextUtils.equals(XYSdk.settings.game_age_notice, "0")) {
            phoneTipText.setText("本游戏适合" + XYSdk.settings.game_age_notice + "岁以上玩家");
        } else {
            phoneTipText.setVisibility(View.INVISIBLE);
        }
        phoneInputFrame.setBackground(BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        phoneLoginIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        phoneAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_checked.png"));

        //账号登录
        ViewStyleUtils.setTextStyle(accountLabelText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(passwordLabelText, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setEditTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setEditTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(forgetPwButton, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(accountAgreementText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(saveText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(accountTipText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(registerTipText, XYTheme.buttonSize, XYTheme.secondaryColor);
        // 年龄限制提示
        if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.game_age_notice) && !TextUtils.equals(XYSdk.settings.game_age_notice, "0")) {
            accountTipText.setText("本游戏适合" + XYSdk.settings.game_age_notice + "岁以上玩家");
            registerTipText.setText("本游戏适合" + XYSdk.settings.game_age_notice + "岁以上玩家");
        } else {
            // Without a notice, the account tip keeps its space (INVISIBLE) while the register tip
            // is removed from the layout (GONE).
            accountTipText.setVisibility(View.INVISIBLE);
            registerTipText.setVisibility(View.GONE);
        }

        // Length filter on the password input; its 20 matches the upper bound checked in
        // loginWithAccount and in the register handler.
        passwordEdit.setFilters(new InputFilter[]{new LengthLimitInputFilter(20, 0)});
        //页面布局
        clearImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        refreshImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_refresh.png"));
        accountInputLayout.setBackground(BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));
        // Tag false means the password is masked. The eye handler, and the account and register
        // states, change this tag together with the transformation method so the two never
        // disagree.
        eyeImage.setTag(false);// 眯起
        eyeImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_eyesclosed.png"));

        // Starts ticked, like the phone checkbox, so the register check passes until the user
        // unticks it.
        accountAgreeCheck.setTag(true);
        accountAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_checked.png"));
        //手机验证码
        ViewStyleUtils.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.primaryColor);
        //账号成功页
        ViewStyleUtils.setTextStyle(bindSuccText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(bindTipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.supportColor);
        //底部
        ViewStyleUtils.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Rounded background sized from XYTheme.buttonWidth and buttonHeight, filled with
        // mainColor and using buttonRadius for the corners.
        actionButton.setBackground(ViewStyleUtils.createRoundDrawable(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        bindPhoneButton.setText(ResUtil.getIdentifier(this, "string", "xyyou2_bindPhone"));
        // Colors the xyyou2_bindPhone string from character index 9 to its end. The string needs
        // at least 9 characters or setSpan throws, and this block is not inside a try.
        SpannableStringBuilder str = new SpannableStringBuilder(bindPhoneButton.getText().toString());
        str.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), 9,
                bindPhoneButton.getText().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindPhoneButton.setText(str);

    }

    /**
     * Single entry point for changing screens. A request for the current state is ignored, so
     * tapping the active tab does nothing; for example, registerState does not fetch a new random
     * account. Otherwise the state is recorded first, then header, panel and button are updated in
     * that order. The click handlers created in updateActionButton read loginState later.
     */
    private void showState(int loginState) {
        if (this.loginState == loginState) {
            return;
        }
        this.loginState = loginState;
        updateHeaderView(loginState);
        updateLoginPanel(loginState);
        updateActionButton(loginState);
    }

    /**
     * Starts from a default header with only the version text shown, then turns on what each state
     * needs, so no state inherits a title or back arrow from the previous one. On the entry states
     * and oneClickState the back arrow depends on needBack. The two code-entry states show it
     * unconditionally.
     */
    private void updateHeaderView(int loginState) {
        topLayout.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        closeImage.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        versionText.setVisibility(View.VISIBLE);

        switch (loginState) {
            case phoneLoginState:
                if (needBack) {
                    backImage.setVisibility(View.VISIBLE);
                }

                logoImage.setVisibility(View.VISIBLE);
                break;
            case accountLoginState:
                if (needBack) {
                    backImage.setVisibility(View.VISIBLE);
                }
                logoImage.setVisibility(View.VISIBLE);
                break;
            case registerState:
                if (needBack) {
                    backImage.setVisibility(View.VISIBLE);
                }

                logoImage.setVisibility(View.VISIBLE);
                break;
            case codeVerifyState:
                titleText.setText("输入短信验证码");
                titleText.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                versionText.setVisibility(View.GONE);
                break;
            case gameStartState:
                logoImage.setVisibility(View.VISIBLE);
                break;
            case bindSuccessState:
                // The success page has no header at all.
                topLayout.setVisibility(View.GONE);
                break;
            case bindPhoneState:
                titleText.setText("输入手机号");
                titleText.setVisibility(View.VISIBLE);
                // The bind-phone step shows a close button instead of back; its handler completes
                // login without binding.
                closeImage.setVisibility(View.VISIBLE);
                versionText.setVisibility(View.GONE);
                break;
            case bindCodeState:
                titleText.setText("输入短信验证码");
                titleText.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                versionText.setVisibility(View.GONE);
                break;
            case oneClickState:
                if (needBack) {
                    backImage.setVisibility(View.VISIBLE);
                }

                logoImage.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }
    }

    /**
     * Hides all five panels and resizes the dialog background, then shows and prepares the panel
     * for the given state. Both heights get an extra 40 when XYSdk.isOtherLogin is set.
     * setOtherLoginVisible checks the same flag before it shows the other-login button.
     */
    private void updateLoginPanel(int loginState) {
        phoneLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        localPhoneLayout.setVisibility(View.GONE);

        if (XYSdk.isOtherLogin) {
            ViewStyleUtils.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight + 40, XYTheme.backgroundColor,
                    XYTheme.UIRadius));

        } else {
            ViewStyleUtils.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor,
                    XYTheme.UIRadius));
        }
        switch (loginState) {
            case phoneLoginState:
                updateTabs(1);

                phoneLayout.setVisibility(View.VISIBLE);

                phoneAgreementLayout.setVisibility(View.VISIBLE);
                // 是否显示用户协议
                if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.agreementSet) && !TextUtils.equals(XYSdk.settings.agreementSet, "0")) {
                    phoneAgreeCheck.setVisibility(View.VISIBLE);
                    phoneAgreementText.setVisibility(View.VISIBLE);
                } else {
                    phoneAgreeCheck.setVisibility(View.GONE);
                    phoneAgreementText.setVisibility(View.GONE);
                }
                break;
            case accountLoginState:
                // Masking and the eye tag are reset to hidden every time, because registerState
                // leaves the password visible.
                updateTabs(2);
                accountEdit.setHint("请输入登录用户名");
                passwordEdit.setHint("请输入登录密码");
                eyeImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_eyesclosed.png"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeImage.setTag(false);
                accountLayout.setVisibility(View.VISIBLE);
                safeLevelLayout.setVisibility(View.GONE);
                forgetPwLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }

                refreshImage.setVisibility(View.GONE);
                eyeImage.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.GONE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);

                // 去掉密码中的空格
                passwordEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                        if (charSequence.toString().contains(" ")) {
                            String[] str = charSequence.toString().split(" ");
                            String str2 = "";
                            for (int i = 0; i < str.length; i++) {
                                str2 += str[i];
                            }
                            passwordEdit.setText(str2);
                            // Puts the cursor back at the offset where the change began, which is
                            // where the space was typed.
                            passwordEdit.setSelection(start);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // Clearing the account input fires accountEdit's watcher, which hides clearImage
                // again.
                accountEdit.setText("");
                passwordEdit.setText("");
                break;
            case registerState:

                // 是否显示用户协议
                if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.agreementSet) && !TextUtils.equals(XYSdk.settings.agreementSet, "0")) {
                    accountAgreeCheck.setVisibility(View.VISIBLE);
                    accountAgreementText.setVisibility(View.VISIBLE);
                } else {
                    accountAgreeCheck.setVisibility(View.GONE);
                    accountAgreementText.setVisibility(View.GONE);
                }

                // The tab is highlighted after the agreement row is set up; the inputs then get
                // the 6 to 20 character hints that the register handler enforces.
                updateTabs(3);
                accountEdit.setHint("6~20位字母数字");
                passwordEdit.setHint("6~20位字母数字符号");
                // Only onShow reacts. When the strength labels appear, the register age tip is
                // hidden in their place; the response handlers below swap them back.
                ViewStyleUtils.bindPasswordStrength(this, passwordEdit, lowSafeText, middleSafeText, highSafeText, showText,
                        new ViewStyleUtils.PasswordStrengthCallback() {
                            @Override
                            public void onHide() {

                            }

                            @Override
                            public void onChange() {

                            }

                            @Override
                            public void onShow() {
                                registerTipText.setVisibility(View.GONE);
                                safeLevelTextLayout.setVisibility(View.VISIBLE);
                            }
                        });

                // Register shows the password in clear text so the generated one can be read, and
                // the eye tag is set true to match.
                eyeImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_eyesopen.png"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeImage.setTag(true);
                // Paired with dismissLoading in onSuccess. The request is asynchronous, so the
                // lines after it run before any account arrives.
                showLoading();
                // 获取随机账号密码
                StringBuilder parameters = new StringBuilder();
                // Only the device id is sent. AESencryption turns these "&key=value" pairs and the
                // endpoint into the URL passed to Soul.loopGet.
                parameters.append("&imei=" + PreferenceUtils.getIMEI(XYLoginThemeActivity.this));

                String registerURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/account/getRegAccount");

                Soul.loopGet(registerURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();

                        // On success, the payload is decrypted with the key that the response
                        // itself carries, then parsed as XY2BindPhone for its account, password,
                        // status and verifyId.
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            final XY2BindPhone regAccount = new Gson().fromJson(decryptedData, XY2BindPhone.class);
                            // A status other than "0" goes through showCode first;
                            // Integer.parseInt throws on a status that is not numeric. On that
                            // path the inputs are filled only in the StatusCallback's onError,
                            // which is where this code continues.
                            if (!TextUtils.equals(regAccount.status, "0")) {
                                showCode(Integer.parseInt(regAccount.status), 0, regAccount.verifyId, new StatusCallback() {
                                    @Override
                                    public void onError(String verifyId) {
                                        ToastUtil.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(regAccount.account);
                                        passwordEdit.setText(regAccount.password);
                                        registerTipText.setVisibility(View.VISIBLE);
                                        safeLevelTextLayout.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            } else {
                                ToastUtil.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                accountEdit.setText(regAccount.account);
                                passwordEdit.setText(regAccount.password);
                                registerTipText.setVisibility(View.VISIBLE);
                                safeLevelTextLayout.setVisibility(View.GONE);
                            }
                        } else {
                            accountEdit.setText("");
                            passwordEdit.setText("");
                            registerTipText.setVisibility(View.VISIBLE);
                            safeLevelTextLayout.setVisibility(View.GONE);
                            ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }

                    // Network errors get the same reset as a failed response, after the base
                    // XYJsonCallback handling.
                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        accountEdit.setText("");
                        passwordEdit.setText("");
                        registerTipText.setVisibility(View.VISIBLE);
                        safeLevelTextLayout.setVisibility(View.GONE);
                    }
                });

                // These lines run right after the request is queued, before any response. When the
                // response later fills the account input, accountEdit's watcher corrects the clear
                // button's visibility.
                accountLayout.setVisibility(View.VISIBLE);

                forgetPwLayout.setVisibility(View.GONE);
                safeLevelLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
                // 只有账号注册才可以点击
                refreshImage.setVisibility(View.VISIBLE);
                eyeImage.setVisibility(View.VISIBLE);

                saveText.setVisibility(View.GONE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);

                break;
            // Both code-entry states share this panel. The countdown is cancelled before start, so
            // entering again restarts the 60-second lock from the beginning.
            case codeVerifyState:
            case bindCodeState:
                codeView.clearAll();
                codeView.setFocus(0);
                codeLayout.setVisibility(View.VISIBLE);
                // The number typed in the phone input is shown above the code boxes, formatted by
                // StringUtils.getPhone.
                phoneText.setText(StringUtils.getPhone(phoneEdit.getText().toString().trim()));
                codeCountDown.cancel();
                codeCountDown.start();
                break;
            // Read-only view of the new credentials: both inputs are disabled, every edit icon is
            // hidden, and saveText is shown instead.
            case gameStartState:
                accountLayout.setVisibility(View.VISIBLE);
                safeLevelLayout.setVisibility(View.GONE);
                forgetPwLayout.setVisibility(View.GONE);

                clearImage.setVisibility(View.GONE);
                refreshImage.setVisibility(View.GONE);
                eyeImage.setVisibility(View.GONE);
                saveText.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                break;
            // The success page uses the smaller dialog size, with the same extra 40 height rule as
            // above.
            case bindSuccessState:
                if (XYSdk.isOtherLogin) {
                    ViewStyleUtils.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight + 40, XYTheme.backgroundColor,
                            XYTheme.UIRadius));

                } else {
                    ViewStyleUtils.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor,
                            XYTheme.UIRadius));

                }
                successLayout.setVisibility(View.VISIBLE);
                // Queues the login hand-off in loginHandler 3000 ms later; switchText can still
                // cancel it before it runs.
                loginHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case bindPhoneState:
                // Binding reuses the phone panel without the agreement row; the number typed here
                // is the one sent for binding.
                phoneAgreementLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                break;

            case oneClickState:
                // One-click login counts as the phone tab, so the phone tab is highlighted.
                updateTabs(1);
                localPhoneLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the bottom bar, then sets the action button's label and its single click listener for
     * the state. setOnClickListener replaces any earlier listener, so only the handler from the
     * most recent state that set one stays attached. oneClickState also re-purposes
     * localLoginButton.
     */
    private void updateActionButton(int loginState) {
        bottomLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        setOtherLoginVisible(View.VISIBLE);
        bindPhoneButton.setVisibility(View.GONE);
        localLoginButton.setVisibility(View.GONE);

        switch (loginState) {
            case phoneLoginState:
                // autologin is read only when StringUtils.isOneClickLogin is true, so
                // XYSdk.settings must be non-null in that case. INVISIBLE rather than GONE keeps
                // the button's space in the layout.
                if (StringUtils.isOneClickLogin && !XYSdk.settings.autologin.equals("0")) {// 机型支持一键登陆
                    localLoginButton.setVisibility(View.VISIBLE);
                } else {

                    localLoginButton.setVisibility(View.INVISIBLE);
                }

                localLoginButton.setText("本机号码一键登录");
                localLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One-click login needs mobile data, as reported by StringUtils.isMobile.
                        // The dialog root is hidden before XYLoginCenter starts the one-click
                        // flow, and onResume later decides whether it shows again.
                        if (StringUtils.isMobile(XYLoginThemeActivity.this)) {
                            StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "OneclickLogin", "1");
                            rootLayout.setVisibility(View.GONE);
                            XYLoginCenter.instance().startOneClickLogin(XYLoginThemeActivity.this, false);
                        } else {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请打开数据网络", 1);
                        }
                    }
                });

                actionButton.setText("发送验证码");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "SendSMS", "1");
                        String phone = phoneEdit.getText().toString().trim();
                        // Checks run in order and stop at the first failure: empty input, length,
                        // agreement tick, resend lock.
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入手机号", 1);
                            return;
                        }
                        // Only the length is checked here: exactly 11 characters.
                        if (phone.length() != 11) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "手机号格式错误", 2);
                            return;
                        }
                        // 勾选协议
                        boolean isCheck = (boolean) phoneAgreeCheck.getTag();
                        if (!isCheck) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请先勾选用户协议", 2);
                            return;
                        }
                        // 倒计时未结束时不允许重发验证码
                        boolean isResendCode = TextUtils.equals("重发验证码", sendText.getText().toString());
                        if (!isResendCode) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }

                        // Type 1 requests a login code. The empty account, uid and token arguments
                        // are used only by the bind request (type 4). The flow continues in the
                        // StatusCallback's onError, which moves to codeVerifyState.
                        sendMobileCode("", phone, 1, "", "", "", "", new StatusCallback() {
                            @Override
                            public void onError(String verifyId) {
                                codeView.clearAll();
                                codeView.setFocus(0);
                                showState(codeVerifyState);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                });

                break;
            case accountLoginState:
                actionButton.setText("登录");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are trimmed before validation, which happens in loginWithAccount.
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();

                        loginWithAccount(account, password);

                    }
                });

                break;
            case registerState:
                actionButton.setText("一键登录");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String account = accountEdit.getText().toString().trim();
                        String password = passwordEdit.getText().toString().trim();
                        // Checks stop at the first failure: empty account, empty password, account
                        // length 6 to 20, password length 6 to 20, agreement ticked. A 5-character
                        // account gets "账号格式错误" even if the password is wrong too.
                        if (TextUtils.isEmpty(account)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
                            return;
                        }
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
                            return;
                        }
                        if (account.length() > 20 || account.length() < 6) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "账号格式错误", 2);
                            return;
                        }
                        if (password.length() > 20 || password.length() < 6) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "密码格式错误", 2);
                            return;
                        }
                        boolean isCheck = (boolean) accountAgreeCheck.getTag();
                        if (!isCheck) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请先勾选用户协议", 1);
                            return;
                        }
                        showLoading();
                        String encodedPassword = "";
                        // UTF-8 is a charset every Java platform must support, so this catch is
                        // not expected to run; if it did, an empty password would be sent.
                        try {
                            encodedPassword = URLEncoder.encode(password, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        StringBuilder parameters = new StringBuilder();
                        // The password is URL-encoded so characters such as "&" stay inside their
                        // parameter. The other values are appended as they are.
                        parameters.append("&account=" + account).append("&password=" + encodedPassword)
                                .append("&bd_vid=" + StringUtils.bdVid)
                                .append("&design_id=" + StringUtils.desginId)
                                .append("&macaddr=" + PreferenceUtils.getMacAddr(XYLoginThemeActivity.this));

                        String accountURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/account/register");

                        Soul.loopGet(accountURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {

                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                dismissLoading();

                                XYCommonResp<EncryptedPayload> resp = response.body();
                                if (response.body().isSuccess()) {

                                    String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                                    // The parsed response replaces XYSdk.userInfo. Account and
                                    // password are then overwritten from the inputs, so
                                    // gameStartState and the onCancel refill show what the user
                                    // submitted.
                                    XYSdk.userInfo = new Gson().fromJson(decryptedData, XYUserInfo.class);
                                    //记录账号密码
                                    XYSdk.userInfo.account = accountEdit.getText().toString().trim();
                                    XYSdk.userInfo.password = passwordEdit.getText().toString().trim();
                                    XYSdk.userInfo.type = "0";

                                    // The registration is reported before the status check, so it
                                    // is logged even when showCode is shown next.
                                    XYLoginCenter.instance().reportRegisterLog(XYLoginThemeActivity.this, XYSdk.userInfo, "register");
                                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                                        // This call passes "1" where the login flows pass "0".
                                        // onFailure continues to gameStartState. onCancel returns
                                        // to account login with the credentials filled in;
                                        // showState clears the inputs on entry, so the setText
                                        // calls must come after it.
                                        showCode(Integer.parseInt(XYSdk.userInfo.status), "1", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                                            @Override
                                            public void onFailure(String verifyId) {
                                                showState(gameStartState);
                                            }

                                            @Override
                                            public void onCancel() {
                                                showState(accountLoginState);
                                                accountEdit.setText(XYSdk.userInfo.account);
                                                passwordEdit.setText(XYSdk.userInfo.password);
                                            }
                                        });
                                    } else {
                                        showState(gameStartState);

                                    }
                                } else {
                                    ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                }
                            }
                        });
                    }
                });


                break;
            case codeVerifyState:
                // The code screen hides tabs (INVISIBLE, keeping space) and the other-login
                // button.
                tabLayout.setVisibility(View.INVISIBLE);
                setOtherLoginVisible(View.GONE);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        final String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder parameters = new StringBuilder();
                        // token is sent empty, and type=1 matches the type-1 code request made by
                        // sendMobileCode.
                        parameters.append("&mobile=" + phone)
                                .append("&token=")
                                .append("&code=" + code)
                                .append("&type=1")
                                .append("&bd_vid=" + StringUtils.bdVid)
                                .append("&design_id=" + StringUtils.desginId);

                        String loginURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/account/mobileLogin");


                        Soul.loopGet(loginURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {

                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                dismissLoading();

                                XYCommonResp<EncryptedPayload> resp = response.body();
                                if (response.body().isSuccess()) {

                                    String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                                    XYSdk.userInfo = new Gson().fromJson(decryptedData, XYUserInfo.class);

                                    // The account name is taken from the typed phone number rather
                                    // than from the response.
                                    XYSdk.userInfo.account = phone;

                                    // New users are reported as a registration and others as a
                                    // platform login; type is set to "1" only after these reports
                                    // have run.
                                    if (XYSdk.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportRegisterLog(XYLoginThemeActivity.this, XYSdk.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportPlatformLogin(XYLoginThemeActivity.this, XYSdk.userInfo);
                                    }

                                    XYSdk.userInfo.type = "1";
                                    // The showCode continuation and the direct path both report
                                    // "PhoneLoginSuc" and hand off. onCancel does nothing, leaving
                                    // the user on the code screen.
                                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId,
                                                new MessageCallback() {
                                                    @Override
                                                    public void onFailure(String verifyId) {
                                                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdk.userInfo.id, "PhoneLoginSuc", "1");
                                                        XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    } else {
                                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdk.userInfo.id, "PhoneLoginSuc", "1");
                                        XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                                    }
                                } else {
                                    ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                }
                            }
                        });
                    }
                });

                break;
            case gameStartState:
                actionButton.setText("开始游戏");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling startGameCountDown before the hand-off stops its onFinish
                        // from calling handleLoginSuccess a second time.
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdk.userInfo.id, "GameStart", "1");
                        startGameCountDown.cancel();
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                    }
                });
                //游戏开始布局
                bindPhoneButton.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                setOtherLoginVisible(View.GONE);
                // On API 23+ the screenshot is saved at once if write permission is already held;
                // otherwise the permission callback calls saveScreenshot. Below API 23 there is no
                // runtime check, so it saves directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int check = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (check == PackageManager.PERMISSION_GRANTED) {// 允许
                        saveScreenshot();
                    } else {// 不允许
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    saveScreenshot();
                }

                break;
            case bindSuccessState:
                // The success page has no bottom bar; leaving it is handled by loginHandler or
                // switchText.
                bottomLayout.setVisibility(View.GONE);
                break;
            case bindPhoneState:
                tabLayout.setVisibility(View.INVISIBLE);
                setOtherLoginVisible(View.GONE);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }

                        // Type 4 requests a bind code and needs the account, id and token of the
                        // logged-in user, so XYSdk.userInfo must already be set by an earlier
                        // login.
                        sendMobileCode(XYSdk.userInfo.account, phone, 4, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new StatusCallback() {
                            @Override
                            public void onError(String verifyId) {
                                codeView.clearAll();
                                codeView.setFocus(0);
                                // The verifyId is kept for the bindMobile request that follows in
                                // bindCodeState.
                                lastVerifyId = verifyId;
                                showState(bindCodeState);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                    }
                });

                break;
            case bindCodeState:
                tabLayout.setVisibility(View.INVISIBLE);
                setOtherLoginVisible(View.GONE);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            // Returns silently when the phone input is empty, with no toast.
                            return;
                        }
                        final String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder parameters = new StringBuilder();
                        // Sends the current user's account, uid and token, plus lastVerifyId from
                        // the code request. A resend through sendText updates lastVerifyId, so the
                        // latest code and verifyId travel together.
                        parameters.append("&account=" + XYSdk.userInfo.account)
                                .append("&code=" + code)
                                .append("&mobile=" + phone)
                                .append("&type=4")
                                .append("&uid=" + XYSdk.userInfo.id)
                                .append("&token=" + XYSdk.userInfo.token)
                                .append("&verifyId=" + lastVerifyId);

                        String bindPhoneNumberURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/profile/bindMobile");

                        Soul.loopGet(bindPhoneNumberURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                        }, XYLoginThemeActivity.this) {

                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                                dismissLoading();

                                XYCommonResp<EncryptedPayload> resp = response.body();
                                if (response.body().isSuccess()) {

                                    String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                                    final XY2BindPhone bindResult = new Gson().fromJson(decryptedData, XY2BindPhone.class);
                                    // islogin "1" selects the message for a number that also works
                                    // for SMS login. The texts are set before bindSuccessState is
                                    // shown, so the success page displays them.
                                    if (TextUtils.equals(bindResult.islogin, "1")) {
                                        bindSuccText.setText("恭喜，手机绑定成功！");
                                        bindTipText.setText("该手机可用于手机短信登录、密码找回");
                                    } else {
                                        bindSuccText.setText("恭喜，密保手机绑定成功！");
                                        bindTipText.setText("该手机可用于密码找回");
                                    }
                                    if (!TextUtils.equals(bindResult.status, "0")) {
                                        // onFailure continues to the success page; onCancel leaves
                                        // the user on the code screen.
                                        showCode(Integer.parseInt(bindResult.status), "0", 0, bindResult.verifyId, new MessageCallback() {
                                            @Override
                                            public void onFailure(String verifyId) {
                                                showState(bindSuccessState);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                    } else {
                                        showState(bindSuccessState);
                                    }
                                } else {
                                    ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                }
                            }
                        });

                    }
                });

                break;
            case oneClickState:
                localLoginButton.setVisibility(View.VISIBLE);
                // In this state the secondary button leads to SMS login with another number.
                localLoginButton.setText("其他手机号登录");
                localLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showState(phoneLoginState);
                    }
                });
                actionButton.setText("本机号码一键登录");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action button here only shows a "not supported" toast.
                        Toast.makeText(XYLoginThemeActivity.this, "功能暂未支持", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    private TextView phoneActionText, accountActionText, registerActionText;

    /**
     * Resets all three tabs to the unselected color and icon, then highlights one: 1 is phone, 2
     * account, 3 register. Any other index, such as 0, leaves all three unselected.
     */
    private void updateTabs(int index) {
        ViewStyleUtils.setTextStyle(phoneActionText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(accountActionText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(registerActionText, XYTheme.buttonSize, XYTheme.secondaryColor);
        phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_phone_uncheck.png"));
        accountIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_uncheck.png"));
        registerIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_rigster_uncheck.png"));
        switch (index) {
            case 1:
                ViewStyleUtils.setTextStyle(phoneActionText, XYTheme.buttonSize, XYTheme.mainColor);
                phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_phone_check.png"));
                break;
            case 2:
                ViewStyleUtils.setTextStyle(accountActionText, XYTheme.buttonSize, XYTheme.mainColor);
                accountIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_check.png"));
                break;
            case 3:
                ViewStyleUtils.setTextStyle(registerActionText, XYTheme.buttonSize, XYTheme.mainColor);
                registerIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_rigster_check.png"));
                break;
            default:
                break;
        }
    }

    private LinearLayout localPhoneLayout;

    /**
     * Wires the listeners that do not depend on the current state; the action button and
     * localLoginButton are rewired per state in updateActionButton instead. Several handlers here
     * branch on loginState or phoneNumber at click time.
     */
    private void bindClickListeners() {

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the callback registered on XYLoginCenter; this button is visible
                // only when XYSdk.isOtherLogin is set.
                XYLoginCenter.instance().xyOtherLoginCallback.onOtherLogin();
            }
        });

        accountAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the agreement page (code "1") also ticks the box, so opening it counts
                // as accepting. Loading is dismissed right away because startActivity returns
                // immediately.
                showLoading();
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                accountAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_checked.png"));
                accountAgreeCheck.setTag(true);
                dismissLoading();
            }
        });

        phoneAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Same as the account agreement text: opening the agreement ticks the phone
                // checkbox.
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                phoneAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_checked.png"));
                phoneAgreeCheck.setTag(true);
                dismissLoading();
            }
        });

        phoneTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a local number known, the phone tab goes to one-click login; otherwise it
                // goes to SMS login.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    showState(oneClickState);
                } else {
                    showState(phoneLoginState);
                }
            }
        });

        accountTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(accountLoginState);
            }
        });

        registerTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(registerState);
            }
        });

        forgetPwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "ForgetPsd", "1");
                startActivity(new Intent(XYLoginThemeActivity.this, XYForgetPWActivity.class));
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires accountEdit's watcher, which hides this icon.
                accountEdit.setText("");
            }
        });

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches another random account (the icon shows only in registerState). Unlike
                // the fetch in updateLoginPanel, it sends no parameters and leaves the tip and
                // strength rows alone.
                showLoading();
                // 获取随机账号密码
                StringBuilder parameters = new StringBuilder();

                String registerURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/account/getRegAccount");

                Soul.loopGet(registerURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, XYLoginThemeActivity.this) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        // The "AccountRefresh" tag is reported once a response arrives, whether it
                        // succeeded or not.
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "AccountRefresh", "1");

                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                            final XY2BindPhone regAccount = new Gson().fromJson(decryptedData, XY2BindPhone.class);
                            // Same status gate as the first fetch: a status other than "0" fills
                            // the inputs only through showCode's onError continuation.
                            if (!TextUtils.equals(regAccount.status, "0")) {
                                showCode(Integer.parseInt(regAccount.status), 0, regAccount.verifyId, new StatusCallback() {
                                    @Override
                                    public void onError(String verifyId) {
                                        ToastUtil.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(regAccount.account);
                                        passwordEdit.setText(regAccount.password);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            } else {
                                ToastUtil.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                accountEdit.setText(regAccount.account);
                                passwordEdit.setText(regAccount.password);
                            }
                        } else {
                            ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }
                });

            }
        });

        eyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between visible and masked password using the Boolean tag, changing
                // icon, transformation method and tag together.
                if (!(boolean) eyeImage.getTag()) {// 睁开
                    eyeImage.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeImage.setTag(true);
                } else {// 眯起
                    eyeImage.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeImage.setTag(false);
                }
                // Keeps the cursor at the end of the password after the transformation method
                // changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        phoneAgreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag and bitmap change together; the send handler reads only the tag.
                boolean isCheck = (boolean) phoneAgreeCheck.getTag();
                if (isCheck) {
                    phoneAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_unchecked.png"));
                    phoneAgreeCheck.setTag(false);
                } else {
                    phoneAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_checked.png"));
                    phoneAgreeCheck.setTag(true);
                }
            }
        });

        accountAgreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag and bitmap change together; the register handler reads only the tag.
                boolean isCheck = (boolean) accountAgreeCheck.getTag();
                if (isCheck) {
                    accountAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_unchecked.png"));
                    accountAgreeCheck.setTag(false);
                } else {
                    accountAgreeCheck.setImageBitmap(BitmapLoader.loadBitmap(XYLoginThemeActivity.this, "xyyou2_checked.png"));
                    accountAgreeCheck.setTag(true);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity only when needBack is set and the state is one of the four
                // entry states. From any other state it goes to one-click or SMS login, depending
                // on phoneNumber. For example, in bindCodeState with phoneNumber empty, back leads
                // to phoneLoginState, not to bindPhoneState.
                if ((needBack && (loginState == accountLoginState || loginState == registerState || loginState == phoneLoginState || loginState == oneClickState))) {
                    finish();
                } else {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        showState(oneClickState);
                    } else {
                        showState(phoneLoginState);
                    }
                }

            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is visible only in bindPhoneState; it skips binding and completes login
                // with the current user.
                XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
            }
        });

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the game-start countdown first; otherwise its onFinish would complete
                // login while the user is binding a phone.
                startGameCountDown.cancel();
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdk.userInfo.id, "QuickBindPhone", "1");
                showState(bindPhoneState);
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Same space stripping as the password watcher: "a b" becomes "ab", and the
                // re-entered call finds no space and stops.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    accountEdit.setText(str2);
                    accountEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon in step with the text, including text set from code, such
                // as a generated account.
                if (editable.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);

                }
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend button next to the code boxes. codeCountDown makes it unclickable while
                // counting. At click time, loginState chooses between the bind code (type 4, which
                // updates lastVerifyId) and the login code (type 1).
                String phone = phoneEdit.getText().toString().trim();
                if (loginState == bindCodeState) {
                    sendMobileCode(XYSdk.userInfo.account, phone, 4, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new StatusCallback() {
                        @Override
                        public void onError(String verifyId) {
                            codeView.clearAll();
                            codeView.setFocus(0);
                            lastVerifyId = verifyId;
                            // Restarts the 60-second lock only after the request's continuation
                            // runs.
                            codeCountDown.cancel();
                            codeCountDown.start();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } else {
                    sendMobileCode("", phone, 1, "", "", "", "", new StatusCallback() {
                        @Override
                        public void onError(String verifyId) {
                            codeView.clearAll();
                            codeView.setFocus(0);
                            codeCountDown.cancel();
                            codeCountDown.start();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });

        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used from the bind-success page. It dismisses captchaDialog if showing and
                // removes the queued hand-off so it does not run, then opens the account-switch
                // screen with isBack set and finishes this one.
                showLoading();
                //切换账号
                try {
                    if (captchaDialog != null && captchaDialog.isShowing()) {
                        captchaDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loginHandler.removeMessages(0);
                startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("isBack", true));
                dismissLoading();
                finish();
            }
        });

        scanLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // targetSdk stays 0 if the package lookup fails. That counts as below M, so the
                // scanner opens without a runtime permission check.
                int targetSdk = 0;
                try {
                    PackageInfo packageInfo = getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                    targetSdk = packageInfo.applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    // 取不到时按旧版本处理
                }
                // Runtime permission checks apply only when both the device and targetSdkVersion
                // are API 23 or higher.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || targetSdk < Build.VERSION_CODES.M) {
                    openScanner();
                } else {

                    int cameraPermission = ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.CAMERA);
                    int storagePermission = ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Both permissions must be granted to skip the request; if either is missing,
                    // both are requested.
                    if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                        openScanner();
                    } else {
                        requestPermissions(permissions, REQUEST_SCAN_PERMISSIONS);
                    }
                }
            }
        });
    }

    /**
     * Launches the zxing CaptureActivity; the decoded text comes back in onActivityResult under
     * REQUEST_CODE_SCAN.
     */
    private void openScanner() {
        startActivityForResult(new Intent(this, CaptureActivity.class),
                REQUEST_CODE_SCAN);
    }


    /**
     * Expects a URL whose query holds uid, token and an optional type. For example,
     * "...?uid=7&token=ab&type=2" builds the map {uid=7, token=ab, type=2} and calls
     * loginByQrCode("2", "7", "ab"). Any path that does not reach that call, such as text without
     * "?" or a missing uid or token, falls through to the expired-code toast. A cancelled scan
     * shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("codedContent");
                if (!StringUtils.isEmpty(result)) {
                    String[] res = result.split("\\?");
                    if (res != null && res.length > 1) {
                        String query = res[1];
                        HashMap<String, String> map = new HashMap<>();
                        String[] paramsArr = query.split("&");
                        try {
                            for (String params : paramsArr) {
                                // Pairs without "=" are skipped. A value that itself contains "="
                                // keeps only the part before its first "=": "token=a=b" splits to
                                // ["token","a","b"], so "a" is stored.
                                String[] p = params.split("=");
                                if (p.length > 1) {
                                    map.put(p[0], p[1]);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String uid = map.get("uid");
                        String token = map.get("token");
                        // type defaults to "0" when the query has none.
                        String type = map.containsKey("type") ? map.get("type") : "0";
                        if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(token)) {
                            loginByQrCode(type, uid, token);
                            return;
                        }
                    }
                }
            }
            ToastUtil.showToast(this, "二维码已过期，请重新获取", 2);
        }
    }

    /**
     * Sends plain query parameters through Soul's params rather than an AES-built URL, and uses a
     * JsonCallback instead of XYJsonCallback. An errNo of "0" means the scan was accepted.
     */
    private void loginByQrCode(String type, final String uid, final String token) {
        showLoading();
        Soul.loopGet(com.xy.common.xysdk.network.NetworkConfig.apiUrl("https://www.game-portal.example/h5/account/webadloginn"))
                .params("uid", uid)
                .params("token", token)
                .params("gid", XYSdk.gameId)
                .params("type", type)
                .params("equip", PreferenceUtils.getIMEI(this))
                .params("oaid", StringUtils.oaid)
                .execute(new JsonCallback<XYCommonResp<ScanLogin>>(new TypeToken<XYCommonResp<ScanLogin>>() {
                }) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<ScanLogin>> response) {
                        dismissLoading();
                        if (response.body().errNo.equals("0")) {
                            ScanLogin scanLogin = response.body().result;
                            // On success, the user is rebuilt from the scanned uid and the
                            // returned mbtoken. The uid, the separate returned token and type "1"
                            // are saved through SdkPrefs, and first-open is marked false before
                            // the hand-off.
                            SdkPrefs.saveFirstOpen(XYLoginThemeActivity.this, false);
                            XYSdk.userInfo = new XYUserInfo(uid, "", "", "", "", scanLogin.mbtoken);
                            SdkPrefs.savePcUid(XYLoginThemeActivity.this, uid);
                            SdkPrefs.savePcToken(XYLoginThemeActivity.this, scanLogin.token);
                            SdkPrefs.savePcType(XYLoginThemeActivity.this, "1");

                            XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                        } else {
                            ToastUtil.showToast(XYLoginThemeActivity.this, "二维码已过期，请重新获取");
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<ScanLogin>> response) {
                        // Network errors dismiss loading and show the same expired-code toast as a
                        // rejected scan.
                        super.onError(response);
                        dismissLoading();
                        ToastUtil.showToast(XYLoginThemeActivity.this, "二维码已过期，请重新获取");
                    }
                });
    }

    /**
     * 60-second SMS resend lock that ticks every second. The cast binds before the division, so
     * 59985 ms gives 59985 / 1000 = 59 and the label "59秒后重发". onFinish writes back the exact
     * label the send handler checks and re-enables clicks.
     */
    CountDownTimer codeCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendText.setClickable(false);
            sendText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendText.setText("重发验证码");
            sendText.setClickable(true);
        }
    };

    /**
     * Five-second auto start, run after a saved screenshot. For example, 3990 ms left shows
     * "开始游戏（3s）". onFinish hands off login. The start and bind-phone buttons cancel it before
     * acting, and onDestroy cancels it as well.
     */
    CountDownTimer startGameCountDown = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            actionButton.setText("开始游戏（" + (int) millisUntilFinished / 1000 + "s" + "）");
        }

        @Override
        public void onFinish() {
            actionButton.setText("开始游戏");
            XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
        }
    };


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog from AppUtils instead of closing the login dialog.
        AppUtils.showExitDialog(this);
    }

    /**
     * Scan-to-login text; initUi makes it visible only when XYConfig.isPCLogin is set.
     */
    private TextView scanLoginText;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {// 写入许可权限回调
            // Runs whatever grantResults says; saveScreenshot itself reports whether the save
            // worked.
            saveScreenshot();
        }
        if (requestCode == REQUEST_SCAN_PERMISSIONS) {
            // Only grantResults[0], the camera result, is checked. On denial the app's settings
            // page opens so the user can grant it by hand.
            if (permissions.length > 0) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                    Uri uri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ToastUtil.showToast(this, "缺少权限无法扫描");
                }
            }
        }
    }

    /**
     * Shows loading and waits 1000 ms before ScreenshotUtil captures and saves the screen. Only a
     * successful save starts the five-second auto start; on failure the label is reset and the
     * user must tap the start button.
     */
    private void saveScreenshot() {
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                Bitmap bitmap = ScreenshotUtil.captureScreen(XYLoginThemeActivity.this);
                boolean saveResult = false;
                if (bitmap != null) {
                    if (ScreenshotUtil.saveBitmap(XYLoginThemeActivity.this, bitmap)) {
                        saveResult = true;
                    }
                }
                if (saveResult) {
                    ToastUtil.showToast(XYLoginThemeActivity.this, "保存截图成功", 3);
                    startGameCountDown.cancel();
                    startGameCountDown.start();
                } else {
                    actionButton.setText("开始游戏");
                    ToastUtil.showToast(XYLoginThemeActivity.this, "保存截图失败，请手动截图", 2);
                }
            }
        }, 1000);
    }

    /**
     * Request code for the screenshot's write permission, compared in onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;

    @Override
    protected void onDestroy() {
        // Stops both timers and the queued hand-off so none reaches handleLoginSuccess after the
        // activity is gone, then sets XYLoginCenter.loginThemeShown back to false.
        super.onDestroy();
        codeCountDown.cancel();
        startGameCountDown.cancel();
        loginHandler.removeMessages(0);
        XYLoginCenter.instance().loginThemeShown = false;
    }

    /**
     * Validates the input: empty account, empty password, then password length 6 to 20; account
     * length is not checked here. It then sends account, URL-encoded password and Build.MODEL to
     * the login endpoint. The response replaces XYSdk.userInfo, with account, raw password and
     * type "0" taken from the arguments. Login is handed off directly, or through showCode's
     * onFailure when status is not "0".
     */
    private void loginWithAccount(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
            return;
        }
        if (password.length() > 20 || password.length() < 6) {
            ToastUtil.showToast(XYLoginThemeActivity.this, "密码格式错误", 2);
            return;
        }
        showLoading();
        String encodedPassword = "";
        try {
            // Encoding keeps characters such as "&" inside the parameter; "a&b" is sent as
            // "a%26b".
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder parameters = new StringBuilder();
        parameters.append("&account=" + account).append("&password=" + encodedPassword)
                .append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId)
                .append("&model=" + Build.MODEL);

        String loginURL = StringUtils.AESencryption(XYLoginThemeActivity.this, parameters, "https://www.game-portal.example/sdkv2/account/login");

        Soul.loopGet(loginURL).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, this) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();

                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {

                    String decryptedData = StringUtils.AESdecrypt(resp.result.data, resp.result.key);

                    XYSdk.userInfo = new Gson().fromJson(decryptedData, XYUserInfo.class);

                    XYSdk.userInfo.account = account;
                    XYSdk.userInfo.password = password;
                    XYSdk.userInfo.type = "0";
                    // The platform login is reported before the status check, so it is logged even
                    // when showCode is shown next.
                    XYLoginCenter.instance().reportPlatformLogin(XYLoginThemeActivity.this, XYSdk.userInfo);

                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId,
                                new MessageCallback() {
                                    @Override
                                    public void onFailure(String verifyId) {
                                        XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginThemeActivity.this, XYSdk.userInfo);
                    }
                } else {
                    ToastUtil.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog whenever the activity pauses, for example while the agreement or
        // forget-password screen is on top; onResume decides whether it comes back.
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * 根据是否隐藏登录界面显示或隐藏根布局
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isHideLogin) {
            rootLayout.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the requested visibility only when XYSdk.isOtherLogin is set; otherwise the button
     * stays GONE whatever is asked.
     */
    private void setOtherLoginVisible(int visibility) {
        if (XYSdk.isOtherLogin) {
            otherLoginButton.setVisibility(visibility);
        } else {
            otherLoginButton.setVisibility(View.GONE);
        }
    }
}
