/*
 * Runs a multi-step screen that either sets a password after SMS verification of the bound phone,
 * or changes one after checking the old password or the secure phone. The "isetpass" intent extra
 * picks the mode. Steps are integer codes: 20 is the initial screen, 3 secure phone, 0 code entry,
 * 1 new password and 2 old password. showStep moves between them by toggling panel visibility, and
 * stepList records the forward path so that both back actions pop to the previous step. Each
 * server call sends AES-encrypted query data through Soul.loopGet. A success body carries an
 * encrypted payload that is decrypted with its own key and parsed by Gson. verify_id, obtained
 * when a code is sent or the old password checks out, is carried into verifyCode and
 * changePassword. A successful change resaves the account, refreshes status flags into StringUtils
 * statics and offers a re-login dialog.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.LengthLimitInputFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 文件描述：设置密码或修改密码Activity
 */

public class XYSetthePasswordActivity extends BaseControlActivity {
    /**
     * Set to this activity in onCreate so anonymous listeners and network callbacks can reach it
     * without the qualified XYSetthePasswordActivity.this form.
     */
    private Context context;

    private TextView verifyPhoneTv;
    private TextView tvTile;
    private TextView securityLevelTv;
    private TextView lv1;
    private TextView lv2;
    private TextView lv3;
    private TextView securitylevel_explain;
    private TextView selectauthenticationmode;
    private TextView password_change_options;
    private TextView loginphone;
    private TextView tvMobileVcode;
    private TextView securecellphoneverification;
    private TextView phoneverification;
    private Button btnVerifyCode;
    private Button btnSendCode;
    private EditText etPassword;
    private Button btnComplete;
    private Button btnCommit;
    private Button securecellphoneverificationButton;
    private LinearLayout lly_validation_phone;
    private LinearLayout lly_password_change_options;
    private LinearLayout lly_setnewpassword;
    private LinearLayout lly_securecellphoneverification;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivImg;
    private ImageView iv_show_passwords;
    private TextView tvInputedPhone;
    private RelativeLayout mRlTitle;
    private LinearLayout mInputCode;
    private TextView tvOriginalPassword;
    private TextView tvcodeNewPassword;
    private TextView safetyExplainText;
    private RelativeLayout inputbox_bg;
    private RelativeLayout rl_securitylevel;
    private RelativeLayout passwordoptionsRelativeLayout;
    private RelativeLayout phoneoptionsRelativeLayout;
    private RelativeLayout phoneOptionItem;
    private RelativeLayout otherOptionItem;
    private LinearLayout titlelayout;
    private LinearLayout bgLayout;
    private ImageView passwordIv;
    private ImageView passwordbackIv;
    private ImageView phoneIv;
    private ImageView phonebackIv;
    private ImageView cbFirst;
    private ImageView cbSecond;
    private View view1;
    private View view2;
    private TextView otherOptionText;
    private TextView phoneOptionText;
    /**
     * True while etPassword shows plain text. The eye icon toggles it, and showStep resets it:
     * step 1 starts shown and step 2 starts masked.
     */
    private boolean isPasswordShowing;
    /**
     * Navigation history of step codes. onCreate seeds it with 20. Forward showStep calls append a
     * code unless it equals the last entry, and each back action removes the last entry and
     * redisplays the new last one. Example: 20, then 3, then 0, then 1 gives [20, 3, 0, 1]; back
     * leaves [20, 3, 0] and shows step 0 with isReturn true.
     */
    private ArrayList<Integer> stepList = new ArrayList<>();
    private boolean isNewShow = true;
    private boolean isLoading = false;
    /**
     * True only in change mode when StringUtils.pwdPhone is non-empty. It decides whether the
     * secure-phone row can open step 3 and how the initial screen labels that row.
     */
    private boolean hasSecurePhone = false;
    /**
     * Kept in a field so that reLogin, as well as the dialog's own decline button, can dismiss the
     * re-login dialog.
     */
    private AlertDialog dialog;
    /**
     * Server-issued id that links the verification steps. sendVerifyCode's callback sets it, and
     * so do verifyOldPassword and verifyCode. It is sent back as verifyId by verifyCode and
     * changePassword.
     */
    private String verify_id;
    /**
     * Code type from the last sendVerifyCode call. The resend button and showCode reuse it, and it
     * is 0 until a code has been sent.
     */
    private int type;
    private XY_CodeView codeView;
    /**
     * Six-character text read from the code boxes when the complete button is pressed.
     */
    private String code;
    /**
     * Trimmed password from the last commit press. The old-password check and the change request
     * send it, and the saved account records and userInfo.password store it.
     */
    private String pwd;
    /**
     * Phone used for display, for sending codes and for verifying them. It comes from pwdPhone in
     * change mode or bindPhone in set mode, and stays empty if neither is read.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Beyond layout and styling, onCreate chooses the mode from the intent, fills the matching
        // initial panel and wires every button to the step and request methods below.
        super.onCreate(savedInstanceState);
        context = this;
        // The base entry 20 lets showStep read the last element and the back handlers read the one
        // before it. With only this entry left, back closes the screen instead of popping.
        stepList.add(20);
        // Immersive sticky mode hides the navigation bar, which comes back only briefly when the
        // user swipes from the edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The layout and every view id are looked up by name through ResUtil at runtime, so the
        // names must match the resources packaged with the app.
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_setthe_password"));

        bgLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_ll_tile_bg"));
        titlelayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_ll_tile"));
        mRlTitle = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        tvTile = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        ivClose = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
        ivBack = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
        lly_validation_phone = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_validation_phone"));
        safetyExplainText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_accountsafety_explain"));
        ivImg = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_iphoneicon"));
        verifyPhoneTv = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_inbind_phone"));
        btnVerifyCode = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_inbind_phone"));
        mInputCode = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_inputcode"));
        tvMobileVcode = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_verification_code_sent"));
        tvInputedPhone = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_code_phone"));
        codeView = (XY_CodeView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_verificationcodeview"));
        btnSendCode = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_send_code"));
        btnComplete = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_complete"));
        lly_setnewpassword = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_setnewpassword"));
        tvOriginalPassword = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_originalpassword"));
        tvcodeNewPassword = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_newpassword"));
        inputbox_bg = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_inputbox_bg"));
        etPassword = (EditText) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_edit_account_setnewpassword"));
        iv_show_passwords = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_show_passwords"));
        rl_securitylevel = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_securitylevel"));
        securityLevelTv = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securitylevel"));
        lv1 = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securitylevel_bottom"));
        lv2 = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securitylevel_centre"));
        lv3 = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securitylevel_high"));
        securitylevel_explain = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securitylevel_explain"));
        btnCommit = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_confirm"));
        lly_password_change_options = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_password_change_options"));
        selectauthenticationmode = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_selectauthenticationmode"));
        passwordoptionsRelativeLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_password_change_options_password"));
        passwordIv = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_loginpassword_icon"));
        password_change_options = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_password_change_options"));
        passwordbackIv = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_loginpassword_backicon"));
        view1 = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_view_setthe"));
        phoneoptionsRelativeLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_password_change_options_phone"));
        phoneIv = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_loginphone_icon"));
        loginphone = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_loginphone"));
        phonebackIv = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_loginphoneback"));
        view2 = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_view_loginphone"));
        lly_securecellphoneverification = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_securecellphoneverification"));
        securecellphoneverification = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_securecellphoneverification"));
        phoneOptionItem = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_item"));
        phoneOptionText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_item_tv"));
        cbFirst = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_item_cb"));
        otherOptionItem = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_itemone"));
        otherOptionText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_item_tvone"));
        cbSecond = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_item_cbone"));
        securecellphoneverificationButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_securecellphoneverification"));
        phoneverification = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_phoneverification"));
        // Input is capped through LengthLimitInputFilter with a limit of 20. The minimum of 6 is
        // checked only when the commit button is pressed.
        etPassword.setFilters(new InputFilter[]{new LengthLimitInputFilter(20, 0)});
        ViewStyleUtils.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");

        // All five content panels get the same background sized to the screen height minus the
        // title bar. They pass 0, 0, R, R as corner radii while the title bar passes R, R, 0, 0,
        // so together they form one rounded card.
        lly_validation_phone.setBackground(ViewStyleUtils.createCornerDrawable(this, lly_validation_phone, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        mInputCode.setBackground(ViewStyleUtils.createCornerDrawable(this, mInputCode, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        lly_password_change_options.setBackground(ViewStyleUtils.createCornerDrawable(this, lly_password_change_options, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        lly_setnewpassword.setBackground(ViewStyleUtils.createCornerDrawable(this, lly_setnewpassword, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        lly_securecellphoneverification.setBackground(ViewStyleUtils.createCornerDrawable(this, lly_securecellphoneverification, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        titlelayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titlelayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));

        ViewStyleUtils.setImageBackground(this, inputbox_bg, "xyyou2_inputbox_bg.png");
        ivBack.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        ivClose.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        ivImg.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        passwordIv.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_lock.png"));
        passwordbackIv.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_back_right.png"));
        phoneIv.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        phonebackIv.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_back_right.png"));
        // The phone option starts checked and the other option unchecked, which matches what the
        // phoneOptionItem click handler restores.
        cbFirst.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_pay_checked.png"));
        cbSecond.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_pay_uncheck.png"));

        titlelayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titlelayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));

        securecellphoneverificationButton.setBackground(ViewStyleUtils.createRoundDrawable(this, securecellphoneverificationButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(securecellphoneverificationButton, XYTheme.buttonSize, XYTheme.buttonColor);
        btnCommit.setBackground(ViewStyleUtils.createRoundDrawable(this, btnCommit, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(btnCommit, XYTheme.buttonSize, XYTheme.buttonColor);
        btnComplete.setBackground(ViewStyleUtils.createRoundDrawable(this, btnComplete, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(btnComplete, XYTheme.buttonSize, XYTheme.buttonColor);
        btnVerifyCode.setBackground(ViewStyleUtils.createRoundDrawable(this, btnVerifyCode, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(btnVerifyCode, XYTheme.buttonSize, XYTheme.buttonColor);

        ViewStyleUtils.setTextStyle(tvTile, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvOriginalPassword, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(safetyExplainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(verifyPhoneTv, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvMobileVcode, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvInputedPhone, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(btnSendCode, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(tvcodeNewPassword, XYTheme.buttonSize, XYTheme.primaryColor);
        etPassword.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
        ViewStyleUtils.setTextStyle(etPassword, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(selectauthenticationmode, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(password_change_options, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginphone, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(securityLevelTv, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(securitylevel_explain, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(view1, 0, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(view2, 0, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(securecellphoneverification, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneverification, XYTheme.buttonSize, XYTheme.supportColor);

        // Both option rows are 250 by 32 with radius 5. The selected row gets
        // selectorbackgroundColor with mainColor text and the other a transparent fill with
        // primaryColor text; the two row click handlers swap these.
        phoneOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, phoneOptionItem, 250, 32, XYTheme.selectorbackgroundColor, 5));
        otherOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, otherOptionItem, 250, 32, XYTheme.transparent, 5));
        ViewStyleUtils.setTextStyle(phoneOptionText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(otherOptionText, XYTheme.buttonSize, XYTheme.primaryColor);

        Intent intent = getIntent();
        // Only the exact value "1" selects change mode. Any other value, including a missing
        // extra, falls through to set mode.
        String stringExtra = intent.getStringExtra("isetpass");

        LogUtil.error("===isetpass" + stringExtra);
        if ("1".equals(stringExtra)) {//修改密码
            // Change mode takes the secure phone from StringUtils.pwdPhone, which
            // refreshAccountStatus fills from the server.
            mobile = StringUtils.pwdPhone;
            ivClose.setVisibility(View.VISIBLE);
            tvTile.setText("\u4fee\u6539\u5bc6\u7801");
            lly_password_change_options.setVisibility(View.VISIBLE);

            // An empty or null pwdPhone means no secure phone, so the phone option later only
            // shows a toast instead of opening step 3.
            if (mobile == null || mobile.equals("")) {
                hasSecurePhone = false;
            } else {
                hasSecurePhone = true;
            }
            if (!hasSecurePhone) {
                // The span runs from index 4 to the end, so everything after the first four
                // characters is drawn in supportColor and the first four keep the view's own
                // color.
                SpannableStringBuilder loginpassword_reasonTv = new SpannableStringBuilder("\u5bc6\u4fdd\u624b\u673a  (\u672a\u8bbe\u7f6e)");
                loginpassword_reasonTv.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor)), 4, loginpassword_reasonTv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginphone.setText(loginpassword_reasonTv);
            } else {
                // With a phone present, its display form fills the first row and the second row is
                // hidden. INVISIBLE keeps its space here, while showStep(20) uses GONE for the
                // same row.
                phoneOptionText.setText(StringUtils.getPhone(mobile));
                phoneOptionItem.setVisibility(View.VISIBLE);
                otherOptionItem.setVisibility(View.INVISIBLE);
            }
        } else {//设置密码
            // Set mode uses the bound phone and opens on the phone validation panel. Its button
            // sends a type 2 code and then moves to step 0.
            mobile = StringUtils.bindPhone;
            verifyPhoneTv.setText(StringUtils.getPhone(mobile));
            ivClose.setVisibility(View.VISIBLE);

            tvTile.setText("\u8bbe\u7f6e\u5bc6\u7801");
            lly_validation_phone.setVisibility(View.VISIBLE);
        }
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same behavior as onBackPressed. With only the base step left the activity
                // finishes; otherwise the top step is popped.
                if (stepList == null || stepList.size() <= 1) {
                    finish();
                } else {
                    // The code is read before the removal, because after removing the last entry
                    // it becomes the new last element. showStep gets isReturn true, so it does not
                    // push the code again.
                    int prepareback = stepList.get(stepList.size() - 2);

                    LogUtil.error("way : " + prepareback);
                    stepList.remove(stepList.size() - 1);
                    KeyboardUtils.hideKeyboard(XYSetthePasswordActivity.this);
                    showStep(prepareback, true);

                }
            }
        });


        //关闭页面
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while hiding either keyboard are only printed, so the screen still
                // finishes.
                try {
                    KeyboardUtils.hideKeyboard(etPassword, context);
                    codeView.hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        //手机验证
        btnVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                if (btnSendCode.getText().toString().equals("\u91cd\u53d1\u9a8c\u8bc1\u7801")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtil.showToast(context, "\u64cd\u4f5c\u9891\u7e41\uff0c\u8bf7\u4e00\u5206\u949f\u540e\u518d\u8bd5", 1);
                }
            }
        });
        //重新获取验证码
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending clears all code boxes and focuses the first one. It cancels the timer
                // before starting it so the countdown restarts from the full 60 seconds, and it
                // resends with the last used code type.
                codeView.clearAll();
                codeView.setFocus(0);
                resendTimer.cancel();
                resendTimer.start();
                sendVerifyCode(type);
            }
        });
        //完成
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeView.getCodeText();
                // Only exactly six characters pass. For example, "12345" or an empty box row shows
                // the error toast and sends nothing.
                boolean isCode = code != null && !code.equals("") && code.length() == 6;

                if (isCode) {
                    verifyCode(2);
                } else {
                    ToastUtil.showToast(context, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u9519\u8bef", 2);
                }
            }
        });


        // 设置/修改密码
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current title acts as the step state for this shared button. The text set by
                // showStep case 2 leads to the old-password check, and the text set by case 1
                // leads to the change request. Any other title does nothing.
                pwd = etPassword.getText().toString().trim();
                if (tvTile.getText().toString().equals("\u8f93\u5165\u539f\u5bc6\u7801")) {
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showToast(context, "\u5bc6\u7801\u4e0d\u53ef\u4e3a\u7a7a", 1);
                    } else if (pwd.length() < 6) {
                        ToastUtil.showToast(context, "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef", 2);
                    } else {
                        verifyOldPassword();
                    }
                } else if (tvTile.getText().toString().equals("\u8bf7\u8bbe\u7f6e\u65b0\u5bc6\u7801")) {
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showToast(context, "\u5bc6\u7801\u4e0d\u53ef\u4e3a\u7a7a", 1);
                    } else if (pwd.length() < 6) {
                        ToastUtil.showToast(context, "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\n6~20\u4f4d\u5b57\u6bcd\u6570\u5b57\u7b26\u53f7", 2);
                    } else {
                        changePassword();
                    }
                }
            }
        });
        // Without a secure phone the row only shows a toast. With one, it moves forward to the
        // secure-phone verification step 3.
        phoneoptionsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSecurePhone) {
                    ToastUtil.showToast(context, "\u672a\u8bbe\u7f6e\u5bc6\u4fdd\u624b\u673a", 1);
                } else {
                    goToStep(3);
                }
            }
        });
        // The password option always moves forward to old-password step 2.
        passwordoptionsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStep(2);
            }
        });
        // The two row handlers only change appearance: background, text color and check icon. No
        // field records which row is chosen, and the send buttons always use the stored mobile.
        phoneOptionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, phoneOptionItem, 250, 32, XYTheme.selectorbackgroundColor, 5));
                otherOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, otherOptionItem, 250, 32, XYTheme.transparent, 5));
                ViewStyleUtils.setTextStyle(phoneOptionText, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(otherOptionText, XYTheme.buttonSize, XYTheme.primaryColor);
                cbFirst.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_pay_checked.png"));
                cbSecond.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_pay_uncheck.png"));
            }

        });
        otherOptionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, phoneOptionItem, 250, 32, XYTheme.transparent, 5));
                otherOptionItem.setBackground(ViewStyleUtils.createRoundDrawable(context, otherOptionItem, 250, 32, XYTheme.selectorbackgroundColor, 5));
                ViewStyleUtils.setTextStyle(phoneOptionText, XYTheme.buttonSize, XYTheme.primaryColor);
                ViewStyleUtils.setTextStyle(otherOptionText, XYTheme.buttonSize, XYTheme.mainColor);
                cbFirst.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_pay_uncheck.png"));
                cbSecond.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_pay_checked.png"));
            }

        });
        // Same send gate as btnVerifyCode. It sends a type 2 code to the secure phone and, once
        // the id arrives, moves to step 0.
        securecellphoneverificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnSendCode.getText().toString().equals("\u91cd\u53d1\u9a8c\u8bc1\u7801")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtil.showToast(context, "\u64cd\u4f5c\u9891\u7e41\uff0c\u8bf7\u4e00\u5206\u949f\u540e\u518d\u8bd5", 1);
                }
            }
        });

        iv_show_passwords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transformation method flips between masked and plain text. The eye icon is
                // replaced to match.
                if (isPasswordShowing) {
                    iv_show_passwords.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_eyesclosed.png"));
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordShowing = false;
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show_passwords.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_eyesopen.png"));
                    isPasswordShowing = true;

                }
                // Changing the transformation method can reset the cursor, so it is moved back to
                // the end of the text.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
    }

    /**
     * 验证密码时，设置hint字体的大小
     */
    public void setHintText(String text) {
        // The hint gets its own AbsoluteSizeSpan of XYTheme.accountSize in dp (the second argument
        // is true), independent of the typed text size. The span covers the whole hint.
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(XYTheme.accountSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etPassword.setHint(new SpannedString(ss));
    }

    @Override
    public void onBackPressed() {

        // Same behavior as the back arrow. For example, [20, 2] pops to [20] and redisplays step
        // 20, while [20] alone falls through to the default back behavior.
        if (stepList == null || stepList.size() <= 1) {
            super.onBackPressed();
        } else {
            int prepareback = stepList.get(stepList.size() - 2);

            LogUtil.error("way : " + prepareback);
            stepList.remove(stepList.size() - 1);
            KeyboardUtils.hideKeyboard(XYSetthePasswordActivity.this);
            showStep(prepareback, true);

        }
    }

    /**
     * 前进到指定步骤
     */
    protected void goToStep(int config) {

        // Forward navigation: showStep with isReturn false, so the step is pushed onto stepList
        // unless it is already on top.
        showStep(config, false);
    }

    /**
     * 显示指定步骤的界面，isReturn为true时表示由返回操作进入
     */
    protected void showStep(int config, boolean isReturn) {

        // Pushing only when the code differs from the top keeps repeats off the history. For
        // example, with [20, 3, 0] another goToStep(0) after a resend leaves the list unchanged.
        // On return the caller has already popped the list, so nothing is added here.
        if (!isReturn) {
            int i = stepList.get(stepList.size() - 1);
            LogUtil.error("config : " + config + "    i : " + i);

            if (i != config) {
                LogUtil.error("add : " + config);
                stepList.add(config);
            }

        } else {

            LogUtil.error("isBack : " + config);
        }

        // Each case turns on its own panel and title. The forward branch also hides the panel it
        // came from, while the return branch hides the panel of the step being left.
        switch (config) {
            // 密保手机验证界面
            case 3:

                // Forward entry comes from the initial options panel; return entry comes from step
                // 0, so the code panel is hidden and its boxes cleared.
                lly_securecellphoneverification.setVisibility(View.VISIBLE);
                tvTile.setText("\u5bc6\u4fdd\u624b\u673a\u9a8c\u8bc1");

                if (!isReturn) {
                    ivClose.setVisibility(View.GONE);
                    ivBack.setVisibility(View.VISIBLE);
                    lly_password_change_options.setVisibility(View.GONE);
                    mInputCode.setVisibility(View.GONE);
                } else {
                    mInputCode.setVisibility(View.GONE);
                    codeView.clearAll();
                    codeView.hideKeyboard();
                }

                break;
            // 回到初始界面
            case 20:
                // The mode is read again from the intent so the initial screen is rebuilt just as
                // onCreate built it, including the secure-phone label. Here the second option row
                // is hidden with GONE.
                if ("1".equals(getIntent().getStringExtra("isetpass"))) {//修改密码
                    ivBack.setVisibility(View.GONE);
                    ivClose.setVisibility(View.VISIBLE);
                    tvTile.setText("\u4fee\u6539\u5bc6\u7801");
                    lly_password_change_options.setVisibility(View.VISIBLE);
                    lly_securecellphoneverification.setVisibility(View.GONE);
                    lly_setnewpassword.setVisibility(View.GONE);
                    if (!hasSecurePhone) {
                        SpannableStringBuilder loginpassword_reasonTv = new SpannableStringBuilder("\u5bc6\u4fdd\u624b\u673a  (\u672a\u8bbe\u7f6e)");
                        loginpassword_reasonTv.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor)), 4, loginpassword_reasonTv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        loginphone.setText(loginpassword_reasonTv);
                    } else {
                        phoneOptionText.setText(StringUtils.getPhone(mobile));
                        phoneOptionItem.setVisibility(View.VISIBLE);
                        otherOptionItem.setVisibility(View.GONE);
                    }
                } else {//设置密码
                    ivBack.setVisibility(View.GONE);
                    ivClose.setVisibility(View.VISIBLE);
                    tvTile.setText("\u8bbe\u7f6e\u5bc6\u7801");
                    lly_validation_phone.setVisibility(View.VISIBLE);
                    mInputCode.setVisibility(View.GONE);
                }
                // Leaving for the initial screen hides the code keyboard and empties the password
                // field so no typed password remains visible.
                codeView.hideKeyboard();
                etPassword.setText("");
                break;
            // 配置验证码界面
            case 0:
                // The panel, title and phone text are set in both directions. Only forward entry
                // restarts the resend countdown and focuses the first code box.
                mInputCode.setVisibility(View.VISIBLE);
                tvTile.setText("\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                tvInputedPhone.setText(StringUtils.getPhone(mobile));

                if (!isReturn) {
                    mInputCode.setVisibility(View.VISIBLE);
                    tvTile.setText("\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                    lly_securecellphoneverification.setVisibility(View.GONE);
                    // Cancel before start so the countdown restarts at 60 seconds even if a
                    // previous one is still running.
                    resendTimer.cancel();
                    resendTimer.start();
                    codeView.setFocus(0);
                    ivClose.setVisibility(View.GONE);
                    ivBack.setVisibility(View.VISIBLE);
                    lly_validation_phone.setVisibility(View.GONE);
                } else {
                    // Returning here comes from step 1, so the new-password panel is hidden and
                    // the code boxes are emptied for a fresh entry.
                    ivBack.setVisibility(View.VISIBLE);
                    ivClose.setVisibility(View.GONE);
                    codeView.clearAll();
                    codeView.hideKeyboard();
                    lly_setnewpassword.setVisibility(View.GONE);
                }
                break;
            // 配置设置新密码界面
            case 1:
                // Forward entry prepares a fresh new-password form. It starts in plain text with
                // the 6 to 20 hint and the strength meter, and shows the close button instead of
                // the back arrow.
                tvTile.setText("\u8bf7\u8bbe\u7f6e\u65b0\u5bc6\u7801");
                lly_setnewpassword.setVisibility(View.VISIBLE);

                if (!isReturn) {
                    isPasswordShowing = true;
                    iv_show_passwords.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_eyesopen.png"));
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setHintText("\u652f\u63016~20\u4f4d\u6570\u5b57\u5b57\u6bcd\u7b26\u53f7");
                    tvcodeNewPassword.setText("\u65b0\u5bc6\u7801");
                    etPassword.setText("");
                    rl_securitylevel.setVisibility(View.VISIBLE);
                    // This local type shadows the field of the same name. The account label uses
                    // uname only when userInfo.type is "1" and uname is non-empty; otherwise it
                    // uses the account.
                    String type = XYSdk.userInfo.type;
                    if (TextUtils.equals(type, "1")) {
                        String uname = XYSdk.userInfo.uname;
                        if (!TextUtils.isEmpty(uname)) {
                            tvOriginalPassword.setText("\u767b\u5f55\u8d26\u53f7 : " + uname);
                        } else {
                            tvOriginalPassword.setText("\u767b\u5f55\u8d26\u53f7 : " + XYSdk.userInfo.account);
                        }
                    } else {
                        tvOriginalPassword.setText("\u767b\u5f55\u8d26\u53f7 : " + XYSdk.userInfo.account);
                    }
                    ivClose.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.GONE);
                    mInputCode.setVisibility(View.GONE);
                    // Links etPassword to the three level views and the explanation text so the
                    // strength display follows what is typed.
                    ViewStyleUtils.bindPasswordStrength(this, etPassword, lv1, lv2, lv3, securitylevel_explain);

                }
                break;
            //修改密码时输入原密码
            case 2:

                tvTile.setText("\u8f93\u5165\u539f\u5bc6\u7801");
                // The watcher strips spaces by splitting on " " and joining the parts, then puts
                // the cursor at the edit start. For example, typing a space after "ab" gives "ab "
                // with start 2, which becomes "ab" with the cursor at 2. The setText call fires
                // the watcher again, but the new text has no spaces, so it stops.
                etPassword.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString().contains(" ")) {
                            String[] parts = s.toString().split(" ");
                            String withoutSpaces = "";
                            for (int i = 0; i < parts.length; i++) {
                                withoutSpaces += parts[i];
                            }
                            etPassword.setText(withoutSpaces);
                            etPassword.setSelection(start);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // The field is emptied on both entry paths so an old password never carries over
                // into this step.
                etPassword.setText("");
                // Forward entry hides the options panel and the strength meter and masks the
                // input. The back arrow is hidden here, so only the system back action pops to
                // step 20.
                if (!isReturn) {
                    lly_setnewpassword.setVisibility(View.VISIBLE);
                    isPasswordShowing = false;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tvOriginalPassword.setText("\u539f\u5bc6\u7801\u9a8c\u8bc1\u901a\u8fc7\u540e\u5373\u53ef\u8bbe\u7f6e\u65b0\u5bc6\u7801");
                    tvcodeNewPassword.setText("\u539f\u5bc6\u7801");
                    setHintText("\u8bf7\u8f93\u5165\u5f53\u524d\u767b\u5f55\u5bc6\u7801");
                    rl_securitylevel.setVisibility(View.GONE);
                    lly_password_change_options.setVisibility(View.GONE);
                    ivClose.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.GONE);
                    mInputCode.setVisibility(View.GONE);
                } else {
                    // Return entry rebuilds the same masked old-password form and resets the eye
                    // icon to closed to match the transformation.
                    rl_securitylevel.setVisibility(View.GONE);
                    lly_setnewpassword.setVisibility(View.VISIBLE);
                    iv_show_passwords.setImageBitmap(BitmapLoader.loadBitmap(context, "xyyou2_eyesclosed.png"));
                    isPasswordShowing = false;
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    tvOriginalPassword.setText("\u539f\u5bc6\u7801\u9a8c\u8bc1\u901a\u8fc7\u540e\u5373\u53ef\u8bbe\u7f6e\u65b0\u5bc6\u7801");
                    tvcodeNewPassword.setText("\u539f\u5bc6\u7801");
                    setHintText("\u8bf7\u8f93\u5165\u5f53\u524d\u767b\u5f55\u5bc6\u7801");
                }

                break;
        }

    }


    /**
     * 询问是否立即重新登录
     */
    public void showReLoginDialog() {
        // show() runs before setContentView so the custom layout replaces the AlertDialog's
        // default content inside the dialog window that show() created.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(ResUtil.getIdentifier(context, "layout", "xyyou_dialog_select"));
        LinearLayout mLayout = (LinearLayout) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_lly_content_dialog"));
        TextView mTv = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_content_dialog"));
        TextView mBtOk = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_ok_dialog"));
        TextView mBtCancel = (TextView) dialog.getWindow().findViewById(ResUtil.getIdentifier(context, "id", "xyyou_tv_cancel_dialog"));

        // The view with the ok id acts as the decline button and the one with the cancel id as the
        // accept button. The accept button gets mainColor, the button text style and a rounded
        // bottom corner.
        mBtOk.setText("\u6682\u4e0d");
        ViewStyleUtils.setTextStyle(mBtCancel, XYTheme.buttonSize, XYTheme.buttonColor);
        mBtCancel.setBackground(ViewStyleUtils.createCornerDrawable(this, mBtCancel, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        mBtCancel.setText("\u597d\u7684");

        mTv.setText("\u662f\u5426\u7acb\u5373\u91cd\u65b0\u767b\u5f55\uff1f");
        // Neither outside touches nor back can cancel the dialog, so the user must pick one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLogin();
            }
        });
        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 退出当前账号并重新登录
     */
    public void reLogin() {

        // Picks the name to reuse on the next login with the same rule as step 1's account label.
        // It stores that name and loginType 2 in StringUtils statics.
        String name;
        String type = XYSdk.userInfo.type;
        if (TextUtils.equals(type, "1")) {
            String uname = XYSdk.userInfo.uname;
            if (!TextUtils.isEmpty(uname)) {
                name = uname;
            } else {
                name = XYSdk.userInfo.account;
            }
        } else {
            name = XYSdk.userInfo.account;
        }
        StringUtils.changName = name;
        StringUtils.loginType = 2;

        // userInfo.password takes the password just submitted, which is the new password after a
        // change.
        XYSdk.userInfo.password = pwd;
        dialog.dismiss();
        // Broadcasts action "activity_control" with close_all 4. Registered receivers of that
        // action decide what to close. This screen then finishes and logs out through
        // XYLoginCenter.
        Intent intent=new Intent("activity_control");
        intent.putExtra("close_all", 4);
        sendBroadcast(intent);
        finish();
        XYLoginCenter.instance().logout(context);
    }

    /**
     * Checks the typed password as the current one. Status "0" moves to new-password step 1. Any
     * other status goes to showCode with the current type and verify_id: its onError also moves to
     * step 1, and its onComplete only shows the message. A failed response shows the server
     * message.
     */
    public void verifyOldPassword() {
        showLoading();
        String encodedPassword = "";
        try {
            // URL-encoding keeps characters such as & or = in the password from breaking the
            // key=value query. If encoding failed, an empty password would be sent.
            encodedPassword = URLEncoder.encode(pwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder data = new StringBuilder()
                .append("password=" + encodedPassword)
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token);
        Soul.loopGet(StringUtils.AESencryption(context, data, "https://sdk-api.example/sdkv2/profile/verifyPwd"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // The loading indicator is dismissed first so it closes whatever the
                        // outcome of the body.
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            // The result payload is decrypted with the key that came in the same
                            // response, and the JSON is parsed as XY2BindPhone for status and
                            // verifyId.
                            String jsonString = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2BindPhone info = new Gson().fromJson(jsonString, XY2BindPhone.class);

                            verify_id = info.verifyId;
                            // The id goes into both the field and userInfo.verifyId so that later
                            // requests in this screen and elsewhere carry the same verification.
                            XYSdk.userInfo.verifyId = verify_id;
                            if (TextUtils.equals(info.status, "0")) {
                                goToStep(1);
                                ToastUtil.showToast(context, response.body().msg, 3);
                            } else {
                                showCode(Integer.valueOf(info.status), type, verify_id, new StatusCallback() {
                                    @Override
                                    public void onError(String error) {

                                        goToStep(1);
                                        ToastUtil.showToast(context, response.body().msg, 3);
                                    }

                                    @Override
                                    public void onComplete() {
                                        ToastUtil.showToast(context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtil.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Sends the new password with account, a fixed type 2 and the verify_id from the earlier step.
     * Status "0", or an error reported through showCode, opens the re-login dialog and saves the
     * account with the returned access token. The saving method depends on userInfo.type: "0"
     * saves with the password, any other type saves as an auto account.
     */
    public void changePassword() {
        showLoading();
        String encodedPassword = "";
        try {
            encodedPassword = URLEncoder.encode(pwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder data = new StringBuilder()
                .append("password=" + encodedPassword)
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&account=" + XYSdk.userInfo.account)
                .append("&type=2")
                .append("&verifyId=" + verify_id);
        Soul.loopGet(StringUtils.AESencryption(context, data, "https://sdk-api.example/sdkv2/profile/pwdEdit"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            String jsonString = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2BindPhone info = new Gson().fromJson(jsonString, XY2BindPhone.class);

                            if (TextUtils.equals(info.status, "0")) {
                                showReLoginDialog();
                                ToastUtil.showToast(context, response.body().msg, 3);
                                String type = XYSdk.userInfo.type;
                                if (TextUtils.equals(type, "0")) {

                                    // In the status "0" branch the new pwd is passed as the
                                    // password. The showCode error branch passes userInfo.password
                                    // instead.
                                    saveAccountWithPassword(XYSdk.userInfo.account, pwd, info.access_token);
                                } else {
                                    saveAutoAccount(XYSdk.userInfo.account, info.access_token);
                                }
                            } else {
                                showCode(Integer.valueOf(info.status), type, verify_id, new StatusCallback() {
                                    @Override
                                    public void onError(String error) {
                                        showReLoginDialog();
                                        ToastUtil.showToast(context, response.body().msg, 3);
                                        String type = XYSdk.userInfo.type;
                                        if (TextUtils.equals(type, "0")) {
                                            saveAccountWithPassword(XYSdk.userInfo.account, XYSdk.userInfo.password, info.access_token);
                                        } else {
                                            saveAutoAccount(XYSdk.userInfo.account, info.access_token);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        ToastUtil.showToast(context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtil.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Switches the session to password login: token, account, password and type "0" are written to
     * userInfo. An AccountRecord is then built from the pwd field, the current time, id, token,
     * type and autotoken, and saved through AccountDao. Account status is refreshed afterwards.
     */
    private void saveAccountWithPassword(String name, String password, String token) {
        XYSdk.userInfo.token = token;
        XYSdk.userInfo.account = name;
        XYSdk.userInfo.password = password;
        XYSdk.userInfo.type = "0";

        String type = XYSdk.userInfo.type;
        if (!TextUtils.equals(type, "3")) {

            AccountDao dao = new AccountDao(context);

            AccountRecord record = new AccountRecord(XYSdk.userInfo.account, pwd, System.currentTimeMillis(), XYSdk.userInfo.id, XYSdk.userInfo.token, XYSdk.userInfo.type);
            record.setAutoToken(XYSdk.userInfo.autotoken);
            dao.saveAccount(record);
            XYSdk.userInfo.password = pwd;

        }
        refreshAccountStatus();
    }

    private void saveAutoAccount(String name, String token) {
        // Returns without saving or refreshing when the name or the stored autotoken is empty. In
        // that case userInfo keeps its old token and type.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (TextUtils.isEmpty(XYSdk.userInfo.autotoken)) {
            return;
        }

        // Unlike the password path, type becomes "1". The record still stores the pwd field and
        // the current autotoken.
        XYSdk.userInfo.token = token;
        XYSdk.userInfo.account = name;
        XYSdk.userInfo.type = "1";

        String type = XYSdk.userInfo.type;
        if (!TextUtils.equals(type, "3")) {

            AccountDao dao = new AccountDao(context);
            AccountRecord record = new AccountRecord(XYSdk.userInfo.account, pwd, System.currentTimeMillis(), XYSdk.userInfo.id, XYSdk.userInfo.token, XYSdk.userInfo.type);
            record.setAutoToken(XYSdk.userInfo.autotoken);
            dao.saveAccount(record);
            XYSdk.userInfo.password = pwd;

        }
        refreshAccountStatus();
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(int codeType) {
        // The type is stored first so the resend button can repeat the same code type later.
        this.type = codeType;

        // sendMobileCode receives the account, the phone, the type, two empty strings, uid and
        // token. The string its onError delivers is used as the new verify id, which then opens
        // code-entry step 0; onComplete does nothing here.
        sendMobileCode(XYSdk.userInfo.account, mobile, codeType, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new StatusCallback() {
            @Override
            public void onError(String data) {
                XYSdk.userInfo.verifyId = data;
                verify_id = data;
                goToStep(0);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 校验短信验证码
     */
    public void verifyCode(int codeType) {
        // The code is read again from the boxes rather than from the code field. The mobile, type
        // and verify_id tie it to the code that was sent.
        showLoading();
        StringBuilder data = new StringBuilder()
                .append("verifyToken=" + codeView.getCodeText())
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&mobile=" + mobile)
                .append("&type=" + codeType)
                .append("&verifyId=" + verify_id);
        Soul.loopGet(StringUtils.AESencryption(context, data, "https://sdk-api.example/sdkv2/profile/verifyCode"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (response.body().isSuccess()) {
                            String jsonString = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2BindPhone info = new Gson().fromJson(jsonString, XY2BindPhone.class);

                            // The id from the payload replaces the earlier one, and changePassword
                            // then sends this value.
                            verify_id = info.verifyId;

                            goToStep(1);
                            ToastUtil.showToast(context, response.body().msg, 3);
                        } else {
                            ToastUtil.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }
    /**
     * Fetches user status with bd_vid, design_id, token and uid, and copies the phone and flag
     * fields into StringUtils statics. onCreate reads bindPhone and pwdPhone from these, so a
     * later visit sees the updated phones. Failed responses change nothing.
     */
    private void refreshAccountStatus() {
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder().append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdk.userInfo.token).append("&uid=" + XYSdk.userInfo.id), "https://sdk-api.example/sdkv2/profile/getUserStatus")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {
                    String jsonString = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    XY2AccountManagement accountManagement = new Gson().fromJson(jsonString, XY2AccountManagement.class);
                    StringUtils.bindPhone = accountManagement.bindPhone;
                    StringUtils.pwdPhone = accountManagement.pwdPhone;
                    StringUtils.ismodify = accountManagement.ismodify;
                    StringUtils.isetpass = accountManagement.isetpass;
                    StringUtils.isbang = accountManagement.isbang;
                    StringUtils.islogin = accountManagement.islogin;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops further ticks from touching btnSendCode after the screen
        // is destroyed.
        super.onDestroy();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * A 60 second countdown ticking once a second. While it runs the resend button is disabled and
     * shows the seconds left plus a suffix; when it ends the button is enabled with the text that
     * both send gates compare against.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setEnabled(false);

            // The span start follows the digit count so the number and the next character keep
            // their color and the rest turns secondaryColor. At 45 seconds the label begins with
            // "45" and the span starts at 3; at 9 it begins with "9" and starts at 2.
            if (millisUntilFinished / 1000 < 10) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder((millisUntilFinished / 1000) + "\u79d2\u540e\u91cd\u53d1");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnSendCode.setText(spannableString);
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder((millisUntilFinished / 1000) + "\u79d2\u540e\u91cd\u53d1");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnSendCode.setText(spannableString);
            }
        }

        @Override
        public void onFinish() {
            // Re-enabling the button and writing this exact text both opens the resend button and
            // lets the two phone verification buttons pass their text check.
            btnSendCode.setEnabled(true);
            btnSendCode.setText("\u91cd\u53d1\u9a8c\u8bc1\u7801");
        }
    };

}
