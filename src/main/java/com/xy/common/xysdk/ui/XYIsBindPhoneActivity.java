/*
 * Runs the SDK's phone-binding screen, for binding a first phone or for replacing a bound phone
 * after the old number is verified. Three panels share one window: number input, six-digit code
 * input, and the bound-number or success card. showStepWithBack switches between them by step id,
 * and stepStack records the visited ids so back navigation can replay earlier steps. Each server
 * step builds a query string, encrypts it into a URL, and sends it with Soul.loopGet. The reply is
 * decrypted, and the results go into static StringUtils fields that refreshUserStatus later
 * reloads. A 60-second CountDownTimer drives the resend label, and that label also gates further
 * sends.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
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
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

/**
 * Step ids used here are 20 for the entry view, 1 for code input, 2 for new-number input and 3 for
 * the success card. Only these ids reach stepStack and the switch in showStepWithBack.
 */
public class XYIsBindPhoneActivity extends BaseControlActivity {
    private EditText mobileEdit;
    private ImageView phoneIcon;
    private Button nextButton;
    private TextView titleText;
    private LinearLayout mobileInputLayout, codeInputLayout, boundPhoneLayout;
    private LinearLayout titleLayout;
    /**
     * Holds the number that the next code send or bind request targets. It starts as oldPhone and
     * is replaced by the trimmed input when the next button is pressed.
     */
    private String mobile;
    private Context context;
    private XY_CodeView codeView;
    private Button resendButton, completeButton, doneButton;
    private TextView explainText;
    /**
     * Both come from the launching intent: oldPhone from the "bindPhone" extra and sourceType from
     * the "code" extra. A sourceType of "1" switches the prompt texts and enables the promo window
     * on close or bind.
     */
    private String oldPhone,sourceType;
    private TextView codeSentText, codePhoneText, boundPhoneText, instructionText, successText, successHintText;
    private ImageView closeIcon, boundPhoneIcon, backIcon;
    /**
     * Derived only from the static StringUtils.bindPhone. It picks the first layout in onCreate,
     * while later decisions test oldPhone instead.
     */
    private Boolean isBound = false;
    /**
     * Set when a code is sent and replaced by verifyCode's response. The bind, change and verify
     * requests each send the current value.
     */
    private String verifyId;
    /**
     * Type of the last code send: 4 for a first binding and 5 for rebinding in the calls here. The
     * resend button and showCode reuse it.
     */
    private int requestType = 0;
    /**
     * History of step ids, seeded with 20. Forward moves push only when the id differs from the
     * top, and back moves pop, so back handling never empties it.
     */
    private ArrayList<Integer> stepStack = new ArrayList<>();
    private RelativeLayout titleBar, phoneInputBg;
    private LinearLayout bgLayout;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = XYIsBindPhoneActivity.this;
        // Seeding with the entry step lets back from step 1 return to step 20 instead of closing.
        stepStack.add(20);
        // Hides the navigation bar. The sticky immersive flag lets a swipe show it briefly before
        // it hides again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Layout and view ids are looked up by resource name through ResUtil rather than R
        // constants, so renaming a resource breaks these lookups.
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_isbind_phone"));
        //标题栏

        titleBar = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
        titleText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
        divider = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_view"));
        backIcon = findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
        // The title divider stays hidden on every step; no later code shows it.
        divider.setVisibility(View.GONE);
        titleLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_ll_tile"));
        bgLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_isbindphone_bg_shape"));
        titleLayout.setVisibility(View.VISIBLE);
        //手机号界面
        mobileInputLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_input_mobile"));
        explainText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_bindphone_explain"));
        phoneIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_account_phone"));
        phoneInputBg = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_gray_input_shape_phone"));
        mobileEdit = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_edit_input_mobile"));
        nextButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_input_mobile"));
        //验证码界面
        codeInputLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_inputcode"));
        codeSentText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_verification_code_sent"));
        codePhoneText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_verificationcodeview"));
        resendButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_send_code"));
        completeButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_complete"));

        //绑定手机号
        boundPhoneLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_inbind_phone"));
        instructionText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_bindphone_instructions"));
        boundPhoneIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_account_bindphone"));
        boundPhoneText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_inbind_phone"));
        successText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_bindphone_update_successfully"));
        doneButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_inbind_phone"));
        successHintText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_bindphone_successfully"));

        // Backgrounds and icons come from named image assets, with sizes, colors and radii taken
        // from the static XYTheme values.
        ViewStyleUtils.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        ViewStyleUtils.setImageBackground(this, phoneInputBg, "xyyou2_inputbox_bg.png");
        backIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        boundPhoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
        // Panels use UIHeight minus titleHeight and the title uses titleHeight, so together they
        // span XYTheme.UIHeight. The radius arguments are mirrored between the panel calls and the
        // title call.
        mobileInputLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, mobileInputLayout,
                XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        codeInputLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, codeInputLayout,
                XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        boundPhoneLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, boundPhoneLayout,
                XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0, 0, XYTheme.UIRadius, XYTheme.UIRadius));
        titleLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleLayout,
                XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
        nextButton.setBackground(ViewStyleUtils.createRoundDrawable(this, nextButton,
                XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(nextButton, XYTheme.buttonSize, XYTheme.buttonColor);
        completeButton.setBackground(ViewStyleUtils.createRoundDrawable(this, completeButton,
                XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        doneButton.setBackground(ViewStyleUtils.createRoundDrawable(this, doneButton,
                XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(doneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(explainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(mobileEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        // Color.parseColor throws IllegalArgumentException if XYTheme.secondaryColor is not a
        // valid color string. The countdown spans parse the same value.
        mobileEdit.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(resendButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(instructionText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(boundPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(successText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(successHintText, XYTheme.buttonSize, XYTheme.supportColor);

        Intent intent = getIntent();
        // Absent extras give null. Every later test of oldPhone treats null and the empty string
        // alike through TextUtils.equals.
        oldPhone = intent.getStringExtra("bindPhone");
        sourceType=intent.getStringExtra("code");
        mobile = oldPhone;
        isBound = !(StringUtils.bindPhone == null || StringUtils.bindPhone.equals(""));

        // A first binding opens directly on the number input with only the close icon, because
        // there is no earlier step to go back to.
        if (!isBound) {
            closeIcon.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            mobileInputLayout.setVisibility(View.VISIBLE);
            // A sourceType of "1" marks entry after a recharge, so the texts ask the user to
            // protect the account's funds rather than showing the generic binding prompt.
            if(TextUtils.equals(sourceType,"1")){
                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
            }else{
                titleText.setText("绑定手机");
                explainText.setText("绑定手机不怕忘记密码，给账号多一道保护。");
            }

        } else {
            // Rebinding starts on the bound-number card. The number input stays hidden until the
            // old number is verified, and its hint now asks for the new number.
            backIcon.setVisibility(View.GONE);
            mobileInputLayout.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
            titleText.setText("手机换绑");
            boundPhoneText.setText(StringUtils.getPhone(oldPhone));
            boundPhoneLayout.setVisibility(View.VISIBLE);
            SpannableString ss2 = new SpannableString("请输入新手机号");
            mobileEdit.setHint(ss2);
            // An islogin of "1" means the bound phone can also log in, and the hint says so. Any
            // other value describes it as usable for security only.
            if (TextUtils.equals(StringUtils.islogin, "1")) {
                successHintText.setText("当前手机可用于登录和密保。");
            } else {
                successHintText.setText("当前手机号可用于密保。");
            }

        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two or more history entries, the keyboard is hidden, the top step is popped
                // and the step below is redrawn with isBack true. With only the seed left, the
                // screen closes. Example: [20, 1] becomes [20] and step 20 is redrawn.
                if (stepStack != null && stepStack.size() > 1) {
                    int way = stepStack.get(stepStack.size() - 2);
                    LogUtil.error("way : " + way);
                    stepStack.remove(stepStack.size() - 1);
                    KeyboardUtils.hideKeyboard(XYIsBindPhoneActivity.this);
                    showStepWithBack(way, true);
                } else {
                    finish();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When sourceType is "1" and StringUtils.isPayShowWindow is set, closing also
                // opens the promo window with "2". That window uses StringUtils.gameActivity,
                // since this activity is already finishing.
                KeyboardUtils.hideKeyboard(mobileEdit, context);
                if(TextUtils.equals(sourceType,"1")){
                    finish();
                    if(StringUtils.isPayShowWindow){
                        XYLoginCenter.instance();
                        XYLoginCenter.showPromoWindow(StringUtils.gameActivity,"2");
                    }
                }else{
                    finish();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The trimmed input becomes the target that sendVerifyCode, bindMobile and
                // changeMobile send afterwards.
                mobile = mobileEdit.getText().toString().trim();
                if ("".equals(mobile) || mobile == null) {
                    ToastUtil.showToast(context, "请输入手机号", 1);
                    return;
                }
                // Length is the only format rule: any trimmed input of exactly 11 characters
                // passes, while 10 or 12 characters show the format toast.
                if (TextUtils.isEmpty(mobile) || !(mobile.length() == 11)) {
                    ToastUtil.showToast(context, "手机号格式错误", 2);
                    return;
                }
                // Sending is gated by the resend label. The timer's onFinish writes this exact
                // text, so while a countdown such as "45秒后重发" shows, the request is refused with
                // the retry-later toast.
                if (resendButton.getText().toString().equals("重发验证码")) {
                    // With no old phone this is a first binding, sent as type 4. When rebinding,
                    // type 5 is used and the new number must differ from oldPhone.
                    if (TextUtils.equals(oldPhone, null) || TextUtils.equals(oldPhone, "")) {
                        sendVerifyCode(4);
                    } else {
                        if (mobile.equals(oldPhone)) {
                            ToastUtil.showToast(context, "新手机不能与老手机相同", 2);
                        } else {
                            sendVerifyCode(5);
                        }
                    }

                } else {
                    ToastUtil.showToast(context, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the six code boxes and refocuses the first one before sending again with
                // requestType.
                codeView.clearAll();
                codeView.setFocus(0);
                // Cancelling before starting restarts the countdown from 60 seconds even if it is
                // mid-run. onTick disables this button, so clicks normally arrive only after
                // onFinish.
                countDownTimer.cancel();
                countDownTimer.start();
                sendVerifyCode(requestType);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("====", "isphone" + String.valueOf(isBound));
                // Only the code length is checked locally. Anything other than six characters
                // shows the code-error toast and sends nothing.
                if (!(codeView.getCodeText().length() == 6)) {
                    ToastUtil.showToast(context, "短信验证码错误", 2);
                    return;
                }
                // The step 2 explanation marks the second code entry of a rebinding. It is set
                // only when step 2 is drawn and reset on back to step 1, so this text decides
                // between changing the number and verifying the old one.
                if (explainText.getText().toString().equals("短信验证通过后，即自动绑定成功。")) {
                    //控制流程 , changemobile
                    changeMobile(5);
                    return;
                }
                // With no old phone, the code confirms a first binding. With an old phone, it
                // proves ownership of that number through verifyCode.
                if (TextUtils.equals(oldPhone, null) || TextUtils.equals(oldPhone, "")) {
                    bindMobile(4);
                } else {
                    verifyCode(5);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads "好的" only after step 3 draws the success card, so the button
                // then just closes. On the entry card it is the send action.
                if (doneButton.getText().toString().equals("好的")) {
                    finish();
                } else {
                    if (resendButton.getText().toString().equals("重发验证码")) {
                        // Until the new-number step has been submitted, mobile still holds
                        // oldPhone, so this type 5 send targets the old number. It is gated by the
                        // resend label like the next button.
                        sendVerifyCode(5);
                    } else {
                        ToastUtil.showToast(context, "操作频繁，请一分钟后再试", 1);
                    }
                }
            }
        });

    }

    /**
     * Counts down 60 seconds in one-second ticks. Forward entry to step 1 and the resend button
     * start it. Cancel followed by a direct onFinish call resets the label immediately.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setEnabled(false);
            // The grey span starts after the digits and 秒. With 9 seconds left the text is "9秒后重发"
            // and the span starts at index 2; with 45 left it is "45秒后重发" and starts at 3. Only
            // the number and 秒 keep the main color.
            if (millisUntilFinished / 1000 < 10) {
                String time = (millisUntilFinished / 1000) + "秒后重发";
                SpannableStringBuilder style = new SpannableStringBuilder(time);
                style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 2, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resendButton.setText(style);
            } else {
                String time = (millisUntilFinished / 1000) + "秒后重发";
                SpannableStringBuilder style = new SpannableStringBuilder(time);
                style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 3, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resendButton.setText(style);
            }
        }

        @Override
        public void onFinish() {
            // Re-enables the button and writes the exact label that the next and done buttons
            // compare against before allowing a send.
            resendButton.setEnabled(true);
            resendButton.setText("重发验证码");
        }
    };

    @Override
    public void onBackPressed() {
        // Applies the back icon's pop-and-redraw rule to the hardware back key. Example: from [20,
        // 1, 2], back pops to [20, 1] and redraws step 1 with isBack true. With only the seed
        // left, the default handling closes the screen.
        if (stepStack != null && stepStack.size() > 1) {
            int way = stepStack.get(stepStack.size() - 2);
            LogUtil.error("way : " + way);
            stepStack.remove(stepStack.size() - 1);
            KeyboardUtils.hideKeyboard(XYIsBindPhoneActivity.this);
            showStepWithBack(way, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forward entry point used by the network callbacks and sendVerifyCode; the step is recorded
     * in the history before drawing.
     */
    protected void goToStep(int config) {
        showStepWithBack(config, false);
    }

    protected void showStepWithBack(int config, boolean isBack) {
        // The push is skipped when the id already sits on top, so repeated goToStep(3) calls in
        // changeMobile redraw without growing the history. Back moves never push, because the
        // caller has already popped.
        if (!isBack) {
            int i = stepStack.get(stepStack.size() - 1);
            LogUtil.error("config : " + config + "    i : " + i);
            if (i != config) {
                LogUtil.error("add : " + config);
                stepStack.add(config);
            }
        } else {
            LogUtil.error("isBack : " + config);
        }
        // Both input panels are hidden before every draw. The bound card is not hidden here, so
        // each case shows or hides it itself.
        mobileInputLayout.setVisibility(View.GONE);
        codeInputLayout.setVisibility(View.GONE);
        switch (config) {
            case 1:
                //验证码界面
                codePhoneText.setText(StringUtils.getPhone(mobile));
                closeIcon.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                codeInputLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                if (!isBack) {
                    codeView.clearAll();
                    boundPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    countDownTimer.cancel();
                    countDownTimer.start();
                } else {
                    // Coming back from step 2 stops the countdown and forces its finished label.
                    // It also shows the old number again and restores the entry card's send label
                    // and explanation, so the complete button returns to the verifyCode path.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearAll();
                    codePhoneText.setText(StringUtils.getPhone(oldPhone));
                    codeView.hideKeyboard();
                    successText.setVisibility(View.GONE);
                    boundPhoneLayout.setVisibility(View.GONE);
                    doneButton.setText("发送验证码");
                    instructionText.setVisibility(View.VISIBLE);
                    explainText.setText("绑定手机不怕忘记密码，给账号多一道保护。");
                }
                break;
            case 2:
                if (!isBack) {
                    //输入手机号界面
                    mobileInputLayout.setVisibility(View.VISIBLE);
                    titleText.setText("设置新手机");
                    explainText.setText("短信验证通过后，即自动绑定成功。");
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearAll();
                    codeInputLayout.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                } else {
                    // Going back to this step leaves the timer untouched. A countdown started for
                    // the new number keeps gating the next button until it ends.
                    mobileInputLayout.setVisibility(View.VISIBLE);
                    titleText.setText("设置新手机");
                    explainText.setText("短信验证通过后，即自动绑定成功。");
                    codeView.clearAll();
                    codeInputLayout.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                }
                break;
            case 3:
                //完成界面
                titleText.setText("绑定手机更新成功");
                boundPhoneText.setText(StringUtils.getPhone(mobile));
                doneButton.setText("好的");
                boundPhoneLayout.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                instructionText.setVisibility(View.GONE);
                successText.setVisibility(View.VISIBLE);
                successHintText.setVisibility(View.GONE);
                // StringUtils.islogin is read at draw time. changeMobile assigns it only after its
                // first goToStep(3), and only its later goToStep(3) calls redraw with the new
                // value. For type "1" accounts without login ability, the text is left as it was.
                if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        successText.setText("可使用该手机号登录本账号。");
                    }
                } else {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        successText.setText("当前手机可用于登录和密保。");
                    } else {
                        successText.setText("当前手机号可用于密保。");
                    }
                }
                break;
            case 20:
                // Step 20 is reached only by back navigation, since goToStep never receives it.
                // Whether oldPhone is empty picks the entry view again.
                if (TextUtils.equals(oldPhone, null) || TextUtils.equals(oldPhone, "")) {
                    titleText.setText("绑定手机");
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    mobileInputLayout.setVisibility(View.VISIBLE);
                } else {
                    mobileInputLayout.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    backIcon.setVisibility(View.GONE);
                    titleText.setText("手机换绑");
                    boundPhoneLayout.setVisibility(View.VISIBLE);
                    boundPhoneText.setText(StringUtils.getPhone(oldPhone));
                }
                // Clears any partly entered code and closes the code view's keyboard on returning
                // to the entry.
                codeView.clearAll();
                codeView.hideKeyboard();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the success title shows, the back key is consumed here, so the card can be left
        // only through the done or close button. Other keys and titles get the default handling.
        if (titleText.getText().toString().equals("绑定手机更新成功")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the type for resends, then calls the inherited sendMobileCode with the account, the
     * target number, uid and token. Its onError callback carries the new verify id and opens step
     * 1; onComplete does nothing here.
     */
    public void sendVerifyCode(int type) {
        requestType = type;
        sendMobileCode(XYSdk.userInfo.account, mobile, type, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new StatusCallback() {
            @Override
            public void onError(String sentVerifyId) {
                // The id is stored both on XYSdk.userInfo and in the field that the later requests
                // read.
                XYSdk.userInfo.verifyId = sentVerifyId;
                verifyId = sentVerifyId;
                goToStep(1);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Confirms a first binding with the entered code. It sends verifyId, the six-digit code, uid,
     * token, type, the new number and the account name.
     */
    public void bindMobile(int type) {
        showLoading();
        StringBuilder sb = new StringBuilder();
        sb.append("verifyId=" + verifyId).append("&code=" + codeView.getCodeText()).append("&uid=" + XYSdk.userInfo.id).
                append("&token=" + XYSdk.userInfo.token).append("&type=" + type).append("&mobile=" + mobile).
                append("&account=" + XYSdk.userInfo.account);
        // StringUtils.AESencryption turns the parameters and endpoint into the request URL. The
        // reply's result.data is decrypted with result.key and then parsed by Gson, the same
        // pattern every request here uses.
        String requestUrl = StringUtils.AESencryption(context, sb, "https://www.game-sdk.example/sdkv2/profile/bindMobile");
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                // Loading is dismissed before the body is examined, so it closes on both outcomes.
                dismissLoading();
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2BindPhone phone = new Gson().fromJson(decrypt, XY2BindPhone.class);

                    // Status "0" means the binding is done. Step 2 is drawn, then
                    // refreshUserStatus(2) reloads the account and closes the screen when that
                    // request succeeds. The statics written here are replaced when that refresh
                    // succeeds.
                    if (TextUtils.equals(phone.status, "0")) {
                        goToStep(2);
                        refreshUserStatus(2);
                        StringUtils.islogin = phone.islogin;
                        // The number is stored as StringUtils.bindPhone only when it is usable for
                        // login; otherwise the static is emptied.
                        if (phone.islogin.equals("1")) {
                            StringUtils.bindPhone = mobile;
                            ToastUtil.showToast(context, "绑定成功，该手机可用于登录或找回密码。", 3);
                        } else {
                            StringUtils.bindPhone = "";
                            ToastUtil.showToast(context, "绑定成功，该手机可用于找回密码。", 3);
                        }
                        StringUtils.isbindPhone = true;
                    } else {
                        // A non-zero status is handed to showCode with the last type and verifyId.
                        // Integer.valueOf throws NumberFormatException for a non-numeric status.
                        // The onError branch repeats the status "0" handling, and onComplete shows
                        // the server message.
                        showCode(Integer.valueOf(phone.status), requestType, verifyId, new StatusCallback() {
                            @Override
                            public void onError(String str) {
                                goToStep(2);
                                refreshUserStatus(2);
                                StringUtils.isbindPhone = true;
                                StringUtils.islogin = phone.islogin;
                                if (TextUtils.equals(phone.islogin, "1")) {
                                    StringUtils.bindPhone = mobile;
                                    ToastUtil.showToast(context, "绑定成功，该手机可用于登录或找回密码。", 3);
                                } else {
                                    StringUtils.bindPhone = "";
                                    ToastUtil.showToast(context, "绑定成功，该手机可用于找回密码。", 3);
                                }
                            }

                            @Override
                            public void onComplete() {
                                ToastUtil.showToast(context, response.body().msg, 2);
                            }
                        });
                    }
                    // This check runs after either status branch. After a recharge with the promo
                    // flag set, the promo window opens over this activity and the screen finishes
                    // immediately.
                    if(TextUtils.equals(sourceType,"1")){
                        if(StringUtils.isPayShowWindow){
                            XYLoginCenter.instance();
                            XYLoginCenter.showPromoWindow(XYIsBindPhoneActivity.this,"2");
                            finish();
                        }
                    }

                } else {
                    // An unsuccessful body only shows the server message, leaving the user on the
                    // code step to try again.
                    ToastUtil.showToast(context, response.body().msg, 2);
                }

            }
        });

    }

    /**
     * Completes a rebinding with the same parameters as bindMobile, sent to the change endpoint.
     * It carries the verifyId of the latest code send, which went to the new number.
     */
    public void changeMobile(int type) {
        showLoading();
        StringBuilder sb = new StringBuilder();
        sb.append("verifyId=" + verifyId).append("&code=" + codeView.getCodeText()).append("&uid=" + XYSdk.userInfo.id).
                append("&token=" + XYSdk.userInfo.token).append("&type=" + type).append("&mobile=" + mobile).
                append("&account=" + XYSdk.userInfo.account);
        String requestUrl = StringUtils.AESencryption(context, sb, "https://www.game-sdk.example/sdkv2/profile/changeMobile");
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {
                    String str = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2BindPhone phone = new Gson().fromJson(str, XY2BindPhone.class);
                    if (TextUtils.equals(phone.status, "0")) {
                        // Success first draws step 3, then branches on account type. Type "1" with
                        // login ability refreshes again with config 3 and stays open. Type "1"
                        // without it clears bindPhone and calls refreshUserStatus(4), which closes
                        // the screen once that refresh succeeds. Other types stay on step 3.
                        goToStep(3);
                        refreshUserStatus(3);
                        StringUtils.islogin = phone.islogin;
                        if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                            if (TextUtils.equals(phone.islogin, "1")) {
                                StringUtils.bindPhone = mobile;
                                goToStep(3);
                                refreshUserStatus(3);
                            } else {
                                StringUtils.bindPhone = "";
                                refreshUserStatus(4);
                            }
                        } else {
                            refreshUserStatus(3);
                            goToStep(3);
                            if (TextUtils.equals(phone.islogin, "1")) {
                                StringUtils.bindPhone = mobile;
                            } else {
                                StringUtils.bindPhone = "";
                            }
                        }
                        StringUtils.isbindPhone = true;
                        ToastUtil.showToast(context, response.body().msg, 3);
                    } else {
                        // A non-zero status goes through showCode. Its onError branch repeats the
                        // success handling without the leading goToStep(3) and
                        // refreshUserStatus(3), and onComplete shows the server message as an
                        // error toast.
                        showCode(Integer.valueOf(phone.status), requestType, verifyId, new StatusCallback() {
                            @Override
                            public void onError(String str) {
                                StringUtils.islogin = phone.islogin;
                                if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                                    if (TextUtils.equals(phone.islogin, "1")) {
                                        StringUtils.bindPhone = mobile;
                                        goToStep(3);
                                        refreshUserStatus(3);
                                    } else {
                                        StringUtils.bindPhone = "";
                                        refreshUserStatus(4);
                                    }
                                } else {
                                    refreshUserStatus(3);
                                    goToStep(3);
                                    if (TextUtils.equals(phone.islogin, "1")) {
                                        StringUtils.bindPhone = mobile;
                                    } else {
                                        StringUtils.bindPhone = "";
                                    }
                                }
                                StringUtils.isbindPhone = true;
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
     * Proves control of the already bound number. The code is sent as verifyToken and the number
     * as StringUtils.bindPhone rather than the mobile field.
     */
    public void verifyCode(int type) {
        showLoading();
        StringBuilder sb = new StringBuilder();
        sb.append("verifyId=" + verifyId).append("&verifyToken=" + codeView.getCodeText()).append("&uid=" + XYSdk.userInfo.id).
                append("&token=" + XYSdk.userInfo.token).append("&type=" + type).append("&mobile=" + StringUtils.bindPhone);
        String requestUrl = StringUtils.AESencryption(context, sb, "https://www.game-sdk.example/sdkv2/profile/verifyCode");
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                dismissLoading();
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {
                    String str = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2BindPhone phone = new Gson().fromJson(str, XY2BindPhone.class);
                    // The verifyId from the response replaces the old one before step 2 opens for
                    // entering the new number.
                    verifyId = phone.verifyId;
                    goToStep(2);
                    ToastUtil.showToast(context, response.body().msg, 3);
                } else {
                    ToastUtil.showToast(context, response.body().msg, 2);
                }

            }
        });
    }

    //获取用户基本信息
    private void refreshUserStatus(int config) {
        // Reloads the account flags using token and uid plus the bd_vid and design_id statics. No
        // loading is shown and an unsuccessful body is ignored; config only decides whether the
        // screen closes.
        StringBuilder sb = new StringBuilder();
        sb.append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdk.userInfo.token).
                append("&uid=" + XYSdk.userInfo.id);
        String requestUrl = StringUtils.AESencryption(this, sb, "https://www.game-sdk.example/sdkv2/profile/getUserStatus");
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                XYCommonResp<EncryptedPayload> resp = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2AccountManagement management = new Gson().fromJson(decrypt, XY2AccountManagement.class);
                    // Configs 2 and 4 close the screen, while config 3 leaves the success card
                    // open. finish does not return early, so the statics below are still updated.
                    if (config == 2 || config == 4) {
                        finish();
                    }
                    // Server values replace the statics written by the bind and change handlers,
                    // including bindPhone and islogin.
                    StringUtils.bindPhone = management.bindPhone;
                    StringUtils.pwdPhone = management.pwdPhone;
                    StringUtils.ismodify = management.ismodify;
                    StringUtils.isetpass = management.isetpass;
                    StringUtils.isbang = management.isbang;
                    StringUtils.islogin = management.islogin;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches the resend button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
