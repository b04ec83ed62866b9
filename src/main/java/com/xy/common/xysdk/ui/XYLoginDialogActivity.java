/*
 * Runs the SDK's login and registration dialog. onCreate reads saved preferences and then either
 * starts a silent login (mobile token, saved account or guest) or calls showMode, which
 * reconfigures one shared set of fields and buttons for each screen. currentMode is the shared
 * state: showMode sets it, and the tab listeners, the code timers and guestLogin read it to decide
 * what to do. Most requests build a query string of credentials and device fields, encrypt it with
 * the current timestamp and send it through RxLoader. Login and registration replies are decrypted
 * with AesUtil, parsed into XYUserInfo with Gson and saved, and then the activity finishes with
 * RESULT_OK.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.xy.common.xysdk.LoginApi;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesUtil;
import com.xy.common.xysdk.util.AppInfoUtil;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.ScreenshotUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * It passes itself as the last argument of XYLoginCenter.accountLogin and guestLogin. Views are
 * bound by resource name through ResUtil rather than through the generated R ids.
 */
public class XYLoginDialogActivity extends BaseControlActivity {
    /**
     * Secret handed to AesUtil.decrypt together with the per-response key carried in EData, for
     * the register, one-key and mobile login replies.
     */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult acts only when
     * the returned code equals it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 4098;

    /**
     * Each view below is looked up once in onCreate by its name in the layout. An id the layout
     * lacks leaves the field null, and the first use of that field then throws.
     */
    private View dialogLayout;
    private TextView registerAccountText;
    private TextView registerPasswordText;
    private TextView registerTipsText;
    /**
     * Made visible only by showRegisterSuccess, which fills registerAccountText and
     * registerPasswordText and hides the edit rows.
     */
    private LinearLayout registerSuccessLayout;
    private TextView versionText;
    /**
     * Overlay shown while a request runs. Every request path in this file hides it again on a
     * failed response and on error.
     */
    protected FrameLayout loadingLayout;

    /**
     * Holds the form itself. The silent start paths in onCreate hide it, and showMode makes it
     * visible again.
     */
    protected LinearLayout loginDialogLayout;
    private TextView dialogTitle;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * Phone number field, shown only in the mobile login and password recovery screens.
     */
    private EditText mobileEdit;
    protected TextView actionButton;
    /**
     * Built on the first back press and reused on later ones.
     */
    private AlertDialog exitDialog = null;

    private LinearLayout accountEditLayout;
    private LinearLayout mobileEditLayout;
    private LinearLayout passwordEditLayout;
    private View backButton;

    private ImageView accountEditIcon;
    private ImageView accountSwitch;
    private ImageView passwordEditIcon;
    private ImageView passwordSwitch;
    private View passwordDivider;
    /**
     * Created on the first tap of accountSwitch in a login screen and kept for later taps, so it
     * lists accountList as it was at that moment.
     */
    private ListPopupWindow accountPopup;
    /**
     * The "get code" button on the password row. The code timers drive its label and enabled
     * state; showMode resets it only when no countdown message is queued.
     */
    private TextView passwordGetButton;

    /**
     * Row with the remember-password and auto-login checkboxes, shown only on the login screens.
     */
    private LinearLayout loginConfigLayout;
    private View recodePasswordButton;
    private ImageView recodePasswordCheck;
    private View autoLoginButton;
    private ImageView autoLoginCheck;
    private TextView forgetPasswordButton;

    /**
     * registerHintLayout shows on the register screens; switchLayout holds the mobile, login and
     * register tabs.
     */
    private LinearLayout registerHintLayout;
    private View switchDivider;
    private LinearLayout switchLayout;
    private View mobileSwitch;
    private View switchDivider1;
    private View loginSwitch;
    private View registerSwitch;

    /**
     * Each delete button is visible only while its field holds text. The TextWatchers in onCreate
     * keep that in step.
     */
    private ImageView accountDeleteButton;
    private ImageView mobileDeleteButton;
    private ImageView passwordDeleteButton;

    /**
     * Screen modes for showMode. The same numbers are stored as loginConfig, so a saved config
     * doubles as the screen to open at start.
     */
    private static final int MODE_QUERY_ACCOUNT = 0;
    static final int MODE_LOGIN_PASSWORD = 1;
    private static final int MODE_LOGIN_AUTO = 2;
    private static final int MODE_LOGIN_MOBILE = 3;
    private static final int MODE_REGISTER = 4;
    private static final int MODE_MOBILE_PASS = 5;
    private static final int MODE_CHANGE_PASSWORD = 6;

    /**
     * Last account from XYLoginCenter. Its account and password prefill the fields, and a
     * successful changePassword overwrites both in memory.
     */
    protected XYAccount savedAccount;
    /**
     * Value read through PreferenceUtils. In this file, registration and one-key login store
     * MODE_LOGIN_AUTO, and mobile login stores MODE_LOGIN_MOBILE.
     */
    protected int loginConfig;
    /**
     * Set only by showMode. The tab listeners use it to ignore a tap on the tab already shown, the
     * code timers use it to decide whether to repaint the button, and guestLogin uses it to choose
     * between the success screen and an immediate finish.
     */
    private int currentMode;
    /**
     * Checkbox states, written to PreferenceUtils on every toggle. The two listeners keep the rule
     * that autoLogin is true only while recodePassword is also true.
     */
    private boolean recodePassword;
    private boolean autoLogin;
    /**
     * Taken from the can_cancel extra. When true, a tap on the outer dialogLayout ends the
     * activity with RESULT_CANCELED.
     */
    private boolean canCancel;
    private String guestUid = null;
    /**
     * 判断是否正在进行自动登录中
     */
    protected boolean autoLoginPending = false;
    /** The login tab's button sent the typed account and password; its mode is saved on success. */
    protected boolean passwordLogin = false;

    /**
     * Wall-clock milliseconds of the last successful code send, one for the login screen and one
     * for the recovery screen. The timers work out the seconds left from these values rather than
     * by counting ticks.
     */
    private long lastAccountCodeTime;
    private long lastMobileCodeTime;
    /**
     * Start of the three-second countdown on the registration success screen; it is set once the
     * screenshot is saved.
     */
    private long countDownStartTime;

    /**
     * accountCodeHandler times the login-screen code, mobileCodeHandler the recovery-screen code,
     * and countDownHandler runs the screenshot and auto-continue steps.
     */
    private Handler accountCodeHandler;
    private Handler mobileCodeHandler;
    private Handler countDownHandler;

    /**
     * Set after a successful changePassword so that the next login screen prefills the new
     * credentials in either login mode.
     */
    private boolean passwordChanged = false;
    /**
     * Account and phone that sendMobileCode verified. changePassword sends them with the new
     * password.
     */
    private String pendingAccount;
    private String pendingMobile;

    /**
     * Arguments for showRegisterSuccess, kept while the permission prompt is open and replayed
     * from onRequestPermissionsResult.
     */
    protected XYAccount pendingLoginAccount;
    protected View.OnClickListener pendingClickListener;

    /**
     * Binds the views, wires the listeners, loads the saved settings and then takes one of four
     * start paths at its end.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // Sticky immersive mode with a hidden navigation bar keeps the dialog full screen; a swipe
        // brings the bars back only briefly.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_dialog_login_register"));

        // With no intent, guestUid stays null and canCancel stays false, so a tap outside the form
        // does nothing.
        Intent intent = getIntent();
        if (null != intent) {
            this.guestUid = intent.getStringExtra("guest_uid");
            this.canCancel = intent.getBooleanExtra("can_cancel", false);
        }

        dialogLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutDialog"));
        registerAccountText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_registerAccount"));
        registerPasswordText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_registerPassword"));
        registerTipsText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_registerTips"));
        registerSuccessLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutRegisterSuccess"));
        versionText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_versionName"));
        loadingLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_loadingProgress"));
        loginDialogLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutLoginDialog"));
        dialogTitle = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_dialogTitle"));
        accountEdit = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_accountEdit"));
        passwordEdit = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_passwordEdit"));
        actionButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnAction"));
        accountEditLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutAccountEdit"));
        passwordEditLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutPasswordEdit"));
        backButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnBack"));
        accountEditIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_accountEditIcon"));
        accountSwitch = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_accountSwitch"));
        passwordEditIcon = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_passwordEditIcon"));
        passwordSwitch = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_passwordSwitch"));
        passwordDivider = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_passwordEditDivider"));
        passwordGetButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnPasswordGet"));
        loginConfigLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutLoginConfig"));
        registerHintLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutRegisterHint"));
        switchDivider = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutSwitchDivider"));
        switchLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutSwitch"));

        mobileSwitch = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_mobileSwitch"));
        loginSwitch = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_loginSwitch"));
        registerSwitch = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_registerSwitch"));

        recodePasswordButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnRecodePassword"));
        recodePasswordCheck = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_recodePasswordCheck"));
        autoLoginButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnAutoLogin"));
        autoLoginCheck = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_autoLoginCheck"));
        forgetPasswordButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnForgetPassword"));
        mobileEditLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_layoutMobileEdit"));
        mobileEdit = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_mobileEdit"));

        accountDeleteButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_accountDelete"));
        mobileDeleteButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_mobileDelete"));
        passwordDeleteButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_passwordDelete"));

        switchDivider1 = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_btnSwitchDivider_1"));

        // The outside-tap cancel is wired only when the caller allowed it. Otherwise, back press
        // is the only exit, through the confirmation dialog.
        if (canCancel) {
            dialogLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Clears the field. Hiding the button here matches what the watcher would do for the now
        // empty text.
        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                accountDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        mobileDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileEdit.setText("");
                mobileDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        // After every edit, the watcher moves the cursor to the end and shows the delete button
        // only for non-empty text; for example, clearing the last character hides it.
        accountEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    // 将光标移到末尾
                    accountEdit.setSelection(editable.length());
                    accountDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        mobileEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    // 将光标移到末尾
                    mobileEdit.setSelection(editable.length());
                    mobileDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    mobileDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    // 将光标移到末尾
                    passwordEdit.setSelection(editable.length());
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.setTypeface(accountEdit.getTypeface());
        // Label reads "v13.37". The same version string goes into the equip parameters of each
        // encrypted request.
        versionText.setText(String.format("v%s", "13.37"));
        // Unchecked and checked drawables, shared by both checkboxes so each toggle only swaps the
        // image.
        final int checkBackgroundRes = ResUtil.getIdentifier(this, "drawable", "xyyou_bg_edit_gray_stroke");
        final int checkedIconRes = ResUtil.getIdentifier(this, "drawable", "xyyou_icon_checked");

        // false ties the timer to MODE_LOGIN_MOBILE and lastAccountCodeTime; true ties it to
        // MODE_MOBILE_PASS and lastMobileCodeTime.
        accountCodeHandler = new CodeTimerHandler(this, false);
        mobileCodeHandler = new CodeTimerHandler(this, true);
        countDownHandler = new CountDownHandler(this);

        // These values feed the start decision at the end of onCreate and the prefills in
        // showMode.
        savedAccount = XYLoginCenter.instance().getLastAccount(this);
        loginConfig = PreferenceUtils.getLoginConfig(this);

        recodePassword = PreferenceUtils.isRecodePassword(this);
        recodePasswordCheck.setImageResource(recodePassword ? checkedIconRes : checkBackgroundRes);

        autoLogin = PreferenceUtils.isAutoLogin(this);
        autoLoginCheck.setImageResource(autoLogin ? checkedIconRes : checkBackgroundRes);
        // Unchecking "remember password" also unchecks auto login and saves both values, so that
        // autoLogin is never left true without recodePassword.
        recodePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recodePassword = !recodePassword;
                recodePasswordCheck.setImageResource(recodePassword ? checkedIconRes : checkBackgroundRes);
                PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, recodePassword);
                if (!recodePassword) {
                    autoLogin = false;
                    autoLoginCheck.setImageResource(checkBackgroundRes);
                    PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                }
            }
        });
        // Checking auto login also forces "remember password" on; unchecking auto login leaves
        // that setting as it is.
        autoLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoLogin = !autoLogin;
                autoLoginCheck.setImageResource(autoLogin ? checkedIconRes : checkBackgroundRes);
                PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                if (autoLogin) {
                    recodePassword = true;
                    recodePasswordCheck.setImageResource(checkedIconRes);
                    PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, recodePassword);
                }
            }
        });
        // The forgot-password link opens the recovery screen, where an account and phone are
        // verified by code.
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMode(MODE_MOBILE_PASS);
            }
        });

        // Any input type other than hidden text, including the phone type used for codes, maps to
        // hidden text; hidden text maps to visible. The icon follows the resulting type.
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int newInputType = passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setInputType(newInputType);
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == newInputType) {
                    passwordSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_invisible"));
                } else {
                    passwordSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_visible"));
                }
            }
        });

        // Each tab listener returns early when its screen is already shown, so a repeat tap does
        // not clear the fields.
        mobileSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentMode == MODE_LOGIN_MOBILE) {
                    return;
                }
                showMode(MODE_LOGIN_MOBILE);
            }
        });
        // The login tab opens the password screen only when that is the saved config, and the auto
        // screen otherwise.
        loginSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentMode == MODE_LOGIN_AUTO
                        || currentMode == MODE_LOGIN_PASSWORD) {
                    return;
                }
                showMode((loginConfig == MODE_LOGIN_PASSWORD) ? MODE_LOGIN_PASSWORD : MODE_LOGIN_AUTO);
            }
        });
        // The register tab opens the query-account screen only when that is the saved config, and
        // the register screen otherwise.
        registerSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentMode == MODE_REGISTER
                        || currentMode == MODE_QUERY_ACCOUNT) {
                    return;
                }
                showMode((loginConfig == MODE_QUERY_ACCOUNT) ? MODE_QUERY_ACCOUNT : MODE_REGISTER);
            }
        });

        // Stored on the login center. While it is false, the first two start branches below may
        // log in without showing the form.
        XYLoginCenter.instance().canShowLogin = PreferenceUtils.isUserLogout(this);

        // Example: loginConfig 2, autoLogin true and the stored flag false give showPasswordLogin
        // false, so the second branch runs; loginConfig 1 with the same flags skips it and reaches
        // showMode(1) when an account is saved.
        boolean showPasswordLogin = (MODE_LOGIN_PASSWORD == loginConfig || MODE_QUERY_ACCOUNT == loginConfig);
        boolean showMobileLogin = (MODE_LOGIN_MOBILE == loginConfig);
        // Silent mobile login. The form stays hidden behind the loading overlay until mobileLogin
        // either finishes or falls back to showMode.
        if (showMobileLogin && !XYLoginCenter.instance().canShowLogin) {
            autoLoginPending = true;
            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);

            // A non-empty token with an empty code makes mobileLogin use the token endpoint.
            // savedAccount.account is sent as the phone number because mobile login saves the
            // phone in that field.
            String lastToken = PreferenceUtils.getMobileAutoToken(this);
            mobileLogin(savedAccount.account, "", lastToken);
        } else if ((!showPasswordLogin && autoLogin && !XYLoginCenter.instance().canShowLogin)) {
            autoLoginPending = true;

            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            XYLoginCenter.instance().accountLogin(this, savedAccount.account, savedAccount.password, this);
        } else if (TextUtils.isEmpty(savedAccount.account)) {
            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            XYLoginCenter.instance().guestLogin(this, this);
        } else {
            showMode(loginConfig);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Back never closes the dialog directly; it only opens the exit confirmation.
     */
    public void onBackPressed() {
        if (null == exitDialog) {
            exitDialog = new AlertDialog.Builder(this).setMessage(getString(ResUtil.getIdentifier(this, "string", "xyyou_game_exit"))).setNegativeButton(ResUtil.getIdentifier(this, "string", "xyyou_update_cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    exitDialog.dismiss();
                }
            }).setPositiveButton(ResUtil.getIdentifier(this, "string", "xyyou_update_ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The confirmation sends the activity_control broadcast with close_all set to
                    // 1 and closes the loading toast. This activity does not call finish itself
                    // here.
                    Intent intent = new Intent("activity_control");
                    intent.putExtra("close_all", 1);
                    sendBroadcast(intent);
                    ToastUtil.dismissLoading();
                }
            }).create();
        }

        exitDialog.show();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears the shown flag on the login center, whichever way the activity ends.
        XYLoginCenter.instance().loginThemeShown = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The success screen is shown whether or not permission was granted. Only the screenshot
        // step that follows depends on storage access.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // 权限已申请
            showRegisterSuccess(pendingLoginAccount, pendingClickListener);
        }
    }

    /**
     * Builds the popup from the account names in list order. A tapped row fills both fields from
     * the XYAccount at the same position.
     */
    private void showAccountPopup(final ArrayList<XYAccount> accounts) {
        String[] arr = new String[accounts.size()];
        for (int i = 0, size = accounts.size(); i < size; i++) {
            arr[i] = accounts.get(i).account;
        }

        accountPopup = new ListPopupWindow(this);
        // Row layout looked up by name through ResUtil in the host app's resources.
        accountPopup.setAdapter(new ArrayAdapter<String>(this, ResUtil.getIdentifier(this, "layout", "simple_text_1"), arr));
        accountPopup.setAnchorView(accountEditLayout);
        // Non-modal, so taps outside the list still reach the dialog underneath.
        accountPopup.setModal(false);
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accountEdit.setText(accounts.get(position).account);
                passwordEdit.setText(accounts.get(position).password);
                accountPopup.dismiss();
            }
        });
        // On dismissal, restores the arrow icon and re-enables accountSwitch 300 ms later; a tap
        // landing inside that window cannot reopen the list.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                accountSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select"));

                accountSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountSwitch.setEnabled(true);
                    }
                }, 300L);
            }
        });
    }

    /**
     * Switches the single form to the given screen by rewriting texts, input types, icons,
     * visibility and the click listeners of the shared buttons. Listeners set for an earlier mode
     * are replaced, not stacked.
     */
    protected void showMode(final int mode) {
        // Shown unconditionally because the silent start paths and failed auto logins reach here
        // with the form hidden.
        loginDialogLayout.setVisibility(View.VISIBLE);
        currentMode = mode;
        String buttonTitle = "";
        String dialogTitleContent = "";
        // Already true for MODE_LOGIN_MOBILE. For MODE_CHANGE_PASSWORD it stays false, which
        // selects the password-change branch of the shared case below.
        boolean showMobilePassword = (MODE_LOGIN_MOBILE == mode);

        switch (mode) {
            case MODE_LOGIN_PASSWORD:
            case MODE_LOGIN_AUTO:
                // Read once here and captured by the accountSwitch listener, so the popup sees the
                // list as it was when this screen was shown.
                final ArrayList<XYAccount> accountList = XYLoginCenter.instance().accountList;
                buttonTitle = getString(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_login"));
                // Password mode, or any login mode after a password change, prefills both saved
                // fields. Auto mode prefills the password only while "remember password" is on;
                // any other saved config, such as mobile, starts empty.
                if (MODE_LOGIN_PASSWORD == mode || passwordChanged) {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                } else if (MODE_LOGIN_AUTO == loginConfig) {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(recodePassword ? savedAccount.password : "");
                    if (recodePassword) {
                        passwordEdit.setSelection(savedAccount.password.length());
                    }
                } else {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                }
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_account_input_short"));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_password_input_short"));
                accountEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_account"));
                accountSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select"));
                passwordEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password"));
                passwordSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitle.setVisibility(View.GONE);

                accountEditIcon.setVisibility(View.VISIBLE);
                // The account dropdown arrow appears only when at least one saved account exists.
                if (null == accountList || accountList.isEmpty()) {
                    accountSwitch.setVisibility(View.GONE);
                } else {
                    accountSwitch.setVisibility(View.VISIBLE);
                }
                passwordSwitch.setVisibility(View.GONE);
                passwordDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.VISIBLE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);

                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // The first tap builds the popup if a list exists. Later taps show it only when it
                // is hidden, disabling the arrow until the dismiss listener re-enables it.
                accountSwitch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null == accountPopup && null != accountList) {
                            showAccountPopup(accountList);
                        }
                        if (null != accountPopup && !accountPopup.isShowing()) {
                            accountSwitch.setEnabled(false);
                            accountSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select_up"));
                            accountPopup.show();
                        }
                    }
                });
                // Login action, reading the fields at tap time.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();

                        final String account = accountEdit.getText().toString();
                        final String password = passwordEdit.getText().toString();
                        // Checks run in order: empty after trimming, more than 20 characters, then
                        // any character in the special set. For example, "ab@cd" passes the first
                        // two checks and fails the third.
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                            return;
                        } else if (!isAccountLengthValid(account)) {
                            showToast("账号长度不能超过20");
                            return;
                        } else if (hasSpecialChars(account)) {
                            showToast("账号不能包含特殊字符");
                            return;
                        }

                        // Disabling the button before the request means a second tap cannot start
                        // another login; each failure path re-enables it.
                        actionButton.setEnabled(false);
                        switchLayout.setEnabled(false);
                        loadingLayout.setVisibility(View.VISIBLE);

                        // In password mode, unchanged saved credentials go to the one-key endpoint
                        // through guestLogin. Edited ones go through XYLoginCenter.accountLogin.
                        if (MODE_LOGIN_PASSWORD == mode && account.equals(savedAccount.account) && password.equals(savedAccount.password)) {
                            guestLogin(new XYAccount(account, password));
                        } else {
                            // Set only on the accountLogin branch.
                            passwordLogin = true;
                            XYLoginCenter.instance().accountLogin(XYLoginDialogActivity.this, account, password, XYLoginDialogActivity.this);
                        }
                    }
                });
                break;
            case MODE_REGISTER:
            case MODE_QUERY_ACCOUNT:
                // True when the saved config is one of the three login modes. Only then does the
                // register screen clear the fields and ask the server for a suggested account.
                boolean isSharedAccount = (MODE_LOGIN_MOBILE == loginConfig || MODE_LOGIN_AUTO == loginConfig || MODE_LOGIN_PASSWORD == loginConfig);
                buttonTitle = getString(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_one_key_register"));
                if (isSharedAccount && MODE_REGISTER == mode) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    // This fetch does not show the overlay or disable the buttons, unlike the
                    // refresh tap; its handlers re-enable them anyway.
                    fetchRegisterAccount();
                } else {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                }
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_account_input"));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_password_input"));
                accountEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_account"));
                // In this mode, accountSwitch shows a refresh icon and fetches a new suggested
                // account instead of opening the saved-account list.
                accountSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_refresh"));
                passwordEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password"));
                passwordSwitch.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitle.setVisibility(View.GONE);

                accountEditIcon.setVisibility(View.VISIBLE);
                accountSwitch.setVisibility(View.VISIBLE);
                passwordSwitch.setVisibility(View.VISIBLE);
                passwordDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.VISIBLE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // Buttons stay disabled and the overlay stays up until fetchRegisterAccount's
                // callback re-enables them on either outcome.
                accountSwitch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        accountSwitch.setEnabled(false);
                        actionButton.setEnabled(false);
                        switchLayout.setEnabled(false);

                        loadingLayout.setVisibility(View.VISIBLE);
                        fetchRegisterAccount();
                    }
                });
                // Register action. The account must not be all digits and must be 6–20 characters
                // with no special character, and the password must be 6–20 characters.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();

                        final String account = accountEdit.getText().toString();
                        final String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                            return;
                        } else if (!isAccountValid(account)) {
                            showToast("账号必须包含字母且长度在6-20之间\n若为手机号，请前往手机登录");
                            return;
                        } else if (hasSpecialChars(account)) {
                            showToast("账号不能包含特殊字符");
                            return;
                        } else if (!isPasswordValid(password)) {
                            showToast("密码长度必须在6-20之间");
                            return;
                        }

                        actionButton.setEnabled(false);
                        switchLayout.setEnabled(false);
                        loadingLayout.setVisibility(View.VISIBLE);

                        // MODE_REGISTER creates the account on the server. MODE_QUERY_ACCOUNT
                        // signs in with the shown pair through the one-key endpoint.
                        if (MODE_REGISTER == mode) {
                            registerAccount(account, password);
                        } else {
                            guestLogin(new XYAccount(account, password));
                        }
                    }
                });
                break;
            // Recovery screen: account, phone and code. The code goes in passwordEdit with a phone
            // keypad and visible text.
            case MODE_MOBILE_PASS:
                buttonTitle = getString(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_verify"));

                accountEdit.setText("");
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_account_input_short"));

                mobileEdit.setText("");

                passwordEdit.setText("");
                passwordEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_mobile_code_input"));
                accountEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_account"));

                passwordEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_mobile_code"));
                dialogTitle.setVisibility(View.GONE);

                accountSwitch.setVisibility(View.GONE);
                passwordSwitch.setVisibility(View.GONE);

                passwordDivider.setVisibility(View.VISIBLE);
                passwordGetButton.setVisibility(View.VISIBLE);

                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                // Tabs are hidden here, so the back button is the way out of this screen.
                switchLayout.setVisibility(View.GONE);

                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Back returns to the password screen when that is the saved config, and
                        // to the auto screen otherwise.
                        int targetMode = (loginConfig == MODE_LOGIN_PASSWORD) ? MODE_LOGIN_PASSWORD : MODE_LOGIN_AUTO;
                        showMode(targetMode);
                    }
                });

                // A non-empty code makes sendMobileCode verify it; on success, that method moves
                // to MODE_CHANGE_PASSWORD.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyboard();

                        final String account = accountEdit.getText().toString();
                        final String mobile = mobileEdit.getText().toString().trim();
                        final String code = passwordEdit.getText().toString().trim();

                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                            showToast("账号或手机号不能为空");
                            return;
                        } else if (TextUtils.isEmpty(code)) {
                            showToast("验证码不能为空");
                            return;
                        } else if (mobile.length() < 11) {
                            showToast("请输入正确的手机号");
                            return;
                        }

                        actionButton.setEnabled(false);
                        backButton.setEnabled(false);
                        loadingLayout.setVisibility(View.VISIBLE);

                        sendMobileCode(account, mobile, code);
                    }
                });
                break;
            // Falls through into MODE_CHANGE_PASSWORD's case with showMobilePassword true, so the
            // two modes share one block split by that flag.
            case MODE_LOGIN_MOBILE:
                showMobilePassword = true;
                dialogTitleContent = getString(ResUtil.getIdentifier(this, "string", "xyyou_mobile_login_title"));
            case MODE_CHANGE_PASSWORD:
                if (showMobilePassword) {
                    buttonTitle = getString(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_login"));

                    // The phone is prefilled from the saved account only when the saved config is
                    // mobile login, since only then does that account hold a phone number.
                    if (loginConfig == MODE_LOGIN_MOBILE) {
                        mobileEdit.setText(savedAccount.account);
                        mobileEdit.setSelection(savedAccount.account.length());
                    } else {
                        mobileEdit.setText("");
                    }
                    passwordEdit.setText("");
                    passwordEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_hint_mobile_code_input"));
                    passwordEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_mobile_code"));
                    dialogTitle.setVisibility(View.VISIBLE);

                    passwordSwitch.setVisibility(View.GONE);

                    passwordDivider.setVisibility(View.VISIBLE);
                    passwordGetButton.setVisibility(View.VISIBLE);

                    loginConfigLayout.setVisibility(View.GONE);
                    registerHintLayout.setVisibility(View.GONE);
                    switchDivider.setVisibility(View.VISIBLE);
                    switchLayout.setVisibility(View.VISIBLE);

                    accountEditLayout.setVisibility(View.GONE);
                    mobileEditLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);

                    // Mobile login action. A filled code sends mobileLogin down its login path
                    // rather than its code-request path.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            hideKeyboard();

                            final String mobile = mobileEdit.getText().toString();
                            final String code = passwordEdit.getText().toString();
                            if (TextUtils.isEmpty(mobile.trim()) || TextUtils.isEmpty(code.trim())) {
                                showToast("手机号或验证码不能为空");
                                return;
                            } else if (mobile.length() < 11) {
                                showToast("请输入正确的手机号");
                                return;
                            }

                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);

                            mobileLogin(mobile, code, "");
                        }
                    });
                } else {
                    buttonTitle = getString(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_confirm"));

                    accountEdit.setText("");
                    accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    accountEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_new_password_input"));
                    passwordEdit.setText("");
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setHint(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_new_password_input_again"));
                    accountEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password"));
                    passwordEditIcon.setImageResource(ResUtil.getIdentifier(XYLoginDialogActivity.this, "drawable", "xyyou_icon_password"));
                    dialogTitleContent = getString(ResUtil.getIdentifier(this, "string", "xyyou_change_password"));
                    dialogTitle.setVisibility(View.VISIBLE);

                    accountSwitch.setVisibility(View.GONE);
                    passwordSwitch.setVisibility(View.GONE);

                    passwordDivider.setVisibility(View.GONE);
                    passwordGetButton.setVisibility(View.GONE);

                    loginConfigLayout.setVisibility(View.GONE);
                    registerHintLayout.setVisibility(View.GONE);
                    switchDivider.setVisibility(View.GONE);
                    switchLayout.setVisibility(View.GONE);

                    accountEditLayout.setVisibility(View.VISIBLE);
                    mobileEditLayout.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);

                    // Back goes to the recovery screen, which clears its fields, so the account
                    // must be verified again.
                    backButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showMode(MODE_MOBILE_PASS);
                        }
                    });

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            hideKeyboard();

                            final String password = accountEdit.getText().toString();
                            final String confirmPassword = passwordEdit.getText().toString();
                            // Both boxes must be non-blank, equal, and 6–20 characters long,
                            // checked in that order.
                            if (TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(confirmPassword.trim())) {
                                showToast("请重复输入两次新密码");
                                return;
                            } else if (!password.equals(confirmPassword)) {
                                showToast("两次输入的新密码不一致");
                                return;
                            } else if (!isPasswordValid(password)) {
                                showToast("密码长度必须在6-20之间");
                                return;
                            }

                            backButton.setEnabled(false);
                            actionButton.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);

                            // Sends the account and phone saved by the last successful
                            // verification in sendMobileCode.
                            changePassword(pendingAccount, pendingMobile, password);
                        }
                    });
                }
                break;
        }

        // The mobile tab and its divider are made visible in every mode, though the whole tab row
        // may be hidden above.
        mobileSwitch.setVisibility(View.VISIBLE);
        switchDivider1.setVisibility(View.VISIBLE);

        // Wires the get-code button after the switch so it applies to every mode, using the
        // recovery timer only for MODE_MOBILE_PASS.
        if (MODE_MOBILE_PASS == mode) {
            // While a countdown message is queued, the button keeps the timer's "seconds left"
            // state instead of being reset to enabled.
            if (!mobileCodeHandler.hasMessages(0)) {
                passwordGetButton.setText(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResUtil.getIdentifier(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            // Recovery get-code: an empty code makes sendMobileCode request a code instead of
            // verifying one.
            passwordGetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final String account = accountEdit.getText().toString();
                    final String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                        showToast("账号或手机号不能为空");
                        return;
                    } else if (mobile.length() < 11) {
                        showToast("请输入正确的手机号");
                        return;
                    }

                    // Disabled before the request; the failure paths re-enable it, and the timer
                    // re-enables it after 60 seconds on success.
                    passwordGetButton.setEnabled(false);
                    sendMobileCode(account, mobile, "");
                }
            });
        } else {
            // Also reached in modes with the button hidden, where it only prepares the button for
            // the mobile login screen.
            if (!accountCodeHandler.hasMessages(0)) {
                passwordGetButton.setText(ResUtil.getIdentifier(XYLoginDialogActivity.this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResUtil.getIdentifier(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            // Login get-code: an empty code and token make mobileLogin request a code, starting
            // accountCodeHandler on success.
            passwordGetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        showToast("手机号不能为空");
                        return;
                    } else if (mobile.length() < 11) {
                        showToast("请输入正确的手机号");
                        return;
                    }

                    passwordGetButton.setEnabled(false);
                    mobileLogin(mobile, "", "");
                }
            });
        }

        // Modes that set no title leave dialogTitleContent empty, which clears any earlier title
        // text.
        dialogTitle.setText(dialogTitleContent);
        actionButton.setText(buttonTitle);
    }

    /**
     * 检查是否有权限 是否需要动态申请权限
     */
    private void checkStoragePermission(XYAccount pendingLoginAccount, View.OnClickListener listener) {
        // 判断是否 >= 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 检查是否有权限
            int checkSelfPermission =
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // With permission already granted, the success screen and its screenshot step start at
            // once.
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                // 权限已申请，显示注册成功界面
                showRegisterSuccess(pendingLoginAccount, listener);
            } else {
                // 检查是否需要动态申请权限
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // No prompt is shown on this branch; the screenshot step runs with whatever
                    // access the app has and shows its own toast on failure.
                    showRegisterSuccess(pendingLoginAccount, listener); // 仍然显示注册成功界面
                } else {
                    // 想要动态申请权限
                    // 保存待处理的参数
                    this.pendingLoginAccount = pendingLoginAccount;
                    // Kept in fields because the prompt answer arrives later in
                    // onRequestPermissionsResult, not here.
                    this.pendingClickListener = listener;

                    // 申请权限
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
                }
            }
        } else {
            // 6.0 以下不需要动态申请权限
            showRegisterSuccess(pendingLoginAccount, listener);
        }
    }

    /**
     * 显示注册成功界面
     */
    private void showRegisterSuccess(XYAccount account, View.OnClickListener listener) {
        // A null account leaves the current screen as it is.
        if (account == null) return;

        dialogTitle.setText(ResUtil.getIdentifier(this, "string", "xyyou_register_success"));
        registerAccountText.setText(account.account);
        registerPasswordText.setText(account.password);

        // Title without a count. CountDownHandler appends "(3s)" and then the remaining seconds
        // once the screenshot is saved.
        String btnTitle = getString(ResUtil.getIdentifier(this, "string", "xyyou_game_start_count_down"));
        actionButton.setText(btnTitle);
        // The completion listener, which CountDownHandler fires through performClick when the
        // count reaches zero.
        actionButton.setOnClickListener(listener);
        // Stays disabled until the screenshot step ends; both its outcomes re-enable the button,
        // so a failed save still lets the user continue by tapping.
        actionButton.setEnabled(false);

        dialogTitle.setVisibility(View.VISIBLE);
        loginConfigLayout.setVisibility(View.GONE);
        registerHintLayout.setVisibility(View.GONE);
        switchDivider.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        accountEditLayout.setVisibility(View.GONE);
        mobileEditLayout.setVisibility(View.GONE);
        // Nothing else in this file shows the password row again; the success screen ends with
        // finish().
        passwordEditLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        registerSuccessLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        // 延迟200毫秒保存截图，成功后开始倒计时
        countDownHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Long-duration toast for validation and server messages; network errors use ToastUtil
     * instead.
     */
    private void showToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 一键注册
     */
    private void registerAccount(String account, String password) {
        // Registers a typed account and password, then goes through the permission check to the
        // success screen.
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);
        // Seconds since the epoch as text, by integer division; for example, 5432 ms gives "5".
        // The same ts is passed to encryptParams and sent with the request.
        final String ts = "" + System.currentTimeMillis() / 1000;
        String equip;
        String encryptEquip = "";

        try {
            // Sends the current user's id when someone is already logged in, and an empty string
            // otherwise.
            String uid = XYLoginCenter.instance().isLogined()?XYLoginCenter.instance().getLoginUser().id:"";
            String gameid = XYPayCenter.instance().gameId;
            String appId = AppInfoUtil.getAppKey(this);
            String aid = AppInfoUtil.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            String bd_vid = StringUtils.bdVid;
            String designId = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            // Only the password is URL-encoded inside the plain string; the whole string is
            // encrypted and then URL-encoded again before sending.
            equip = "username=" + account + "&password=" + URLEncoder.encode(password, "UTF-8") + "&bd_vid=" + bd_vid + "&design_id=" + designId + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameid + "&uid=" + uid + "&version=" + "13.37" + "&model=" + model + "&etype=android";
            String encrypt = XYPayCenter.instance().encryptParams(equip, ts);
            encryptEquip = URLEncoder.encode(encrypt, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RxLoader.asyncNetworkSubscribe(loginApi.registerAccount(ts, encryptEquip, "android"), new rx.Subscriber() {
            public void onNext(Object result) {
                // Raw Subscriber, so the result is cast here to the expected response type.
                XYCommonResp<EData> resp = (XYCommonResp<EData>) result;
                if (resp.isSuccess()) {
                    EData data = resp.result;
                    String decodeData = null;
                    try {
                        decodeData = AesUtil.decrypt(data.data, APP_SECRET, data.key);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed decryption is routed to onError so the buttons and overlay are
                        // restored the same way as after a network failure.
                        onError(e);
                        return;
                    }

                    final XYUserInfo info = new Gson().fromJson(decodeData, XYUserInfo.class);
                    XYLoginCenter.instance().reportRegisterLog(XYLoginDialogActivity.this, info, "register");
                    // The server reply is given the typed password and type "0" before it reaches
                    // handleLoginSuccess.
                    info.password = password;
                    info.type = "0";

                    // Later starts open the auto-login screen with this account as the last one
                    // saved.
                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, MODE_LOGIN_AUTO);
                    final XYAccount newAccount = new XYAccount(account, password);
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, newAccount);
                    XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, newAccount);

                    // The listener runs when the countdown ends or the button is tapped. It clears
                    // queued ticks so no further performClick follows, then completes the login.
                    checkStoragePermission(newAccount, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            countDownHandler.removeMessages(0);
                            XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // On a server refusal, the form stays as typed and the controls come back for
                    // another try.
                    showToast(" 账号注册失败 " + resp.msg);

                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            public void onError(Throwable th) {
                Log.d("accountRegister error", String.valueOf(th.getMessage()));

                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * Signs in through the one-key endpoint with an account and password pair, used for the
     * query-account screen and for unchanged saved credentials on the password screen.
     */
    private void guestLogin(final XYAccount account) {
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);
        final String ts = "" + System.currentTimeMillis() / 1000;
        String equip;
        String encryptEquip = "";

        try {
            String uid = XYLoginCenter.instance().isLogined()?XYLoginCenter.instance().getLoginUser().id:"";
            String gameid = XYPayCenter.instance().gameId;
            String appId = AppInfoUtil.getAppKey(this);
            String aid = AppInfoUtil.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            String macAddr = PreferenceUtils.getMacAddr(this);
            String bd_vid = StringUtils.bdVid;
            String designId = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            // Unlike registerAccount, the password goes into the plain string without URL
            // encoding, and the MAC address is added.
            equip = "onekeyname=" + account.account + "&onekeypass=" + account.password + "&bd_vid=" + bd_vid + "&design_id=" + designId + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameid + "&uid=" + uid + "&version=" + "13.37" + "&macaddr=" + macAddr + "&model=" + model + "&etype=android";
            String encrypt = XYPayCenter.instance().encryptParams(equip, ts);
            encryptEquip = URLEncoder.encode(encrypt, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RxLoader.asyncNetworkSubscribe(loginApi.guestLogin(ts, encryptEquip, "android"), new rx.Subscriber() {
            public void onNext(Object result) {
                XYCommonResp<EData> resp = (XYCommonResp<EData>) result;
                if (resp.isSuccess()) {
                    EData data = resp.result;
                    String decodeData = null;
                    try {
                        decodeData = AesUtil.decrypt(data.data, APP_SECRET, data.key);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(e);
                        return;
                    }

                    final XYUserInfo info = new Gson().fromJson(decodeData, XYUserInfo.class);
                    XYLoginCenter.instance().reportRegisterLog(XYLoginDialogActivity.this, info, "register");
                    // Keeps the password that was sent, since handleLoginSuccess receives the
                    // parsed info.
                    info.password = account.password;
                    info.type = "0";

                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, MODE_LOGIN_AUTO);
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, account);
                    XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, account);

                    // The register screens show the saved credentials on the success screen before
                    // completing; the password screen completes at once.
                    if (currentMode == MODE_REGISTER || currentMode == MODE_QUERY_ACCOUNT) {
                        checkStoragePermission(account, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                countDownHandler.removeMessages(0);
                                XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    showToast(" 账号登录失败 " + resp.msg);

                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            public void onError(Throwable th) {
                Log.d("guestLogin error", String.valueOf(th.getMessage()));

                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * Serves three calls. With code and token empty it requests a login code; with a code it logs
     * in; with a token it logs in silently.
     */
    private void mobileLogin(final String mobile, final String code, final String token) {
        final String ts = "" + System.currentTimeMillis() / 1000;
        String equip;
        String encryptEquip = "";
        // Example: mobileLogin(phone, "", "") sets this true, so a success starts the code timer
        // instead of decoding a user.
        final boolean sendMobileCode = (TextUtils.isEmpty(code) && TextUtils.isEmpty(token));
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);

        try {
            String uid = "";
            // A token login sends the uid saved in preferences, because no user is logged in yet
            // at start.
            if(!TextUtils.isEmpty(token)){
                uid = PreferenceUtils.getUid(this);
            } else {
                uid = XYLoginCenter.instance().isLogined()?XYLoginCenter.instance().getLoginUser().id:"";
            }
            String gameid = XYPayCenter.instance().gameId;
            String appId = AppInfoUtil.getAppKey(this);
            String aid = AppInfoUtil.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            String bd_vid = StringUtils.bdVid;
            String designId = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            equip = "mobile=" + mobile + "&token=" + token + "&code=" + code + "&bd_vid=" + bd_vid + "&design_id=" + designId + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameid + "&uid=" + uid + "&version=" + "13.37" + "&model=" + model + "&etype=android";
            String encrypt = XYPayCenter.instance().encryptParams(equip, ts);
            encryptEquip = URLEncoder.encode(encrypt, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Choice of endpoint: the token path uses mobileLoginWithToken, while code requests and
        // code logins share mobileLogin.
        rx.Observable observable = TextUtils.isEmpty(token) ? loginApi.mobileLogin(ts, encryptEquip, "android") : loginApi.mobileLoginWithToken(ts, encryptEquip, "android");
        RxLoader.asyncNetworkSubscribe(observable, new rx.Subscriber() {
            public void onNext(Object result) {
                XYCommonResp<EData> resp = (XYCommonResp<EData>) result;
                if (resp.isSuccess()) {
                    // Records the send time before starting the timer, because the handler
                    // computes the seconds left from lastAccountCodeTime.
                    if (sendMobileCode) {
                        lastAccountCodeTime = System.currentTimeMillis();
                        accountCodeHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        EData data = resp.result;
                        String decodeData = null;
                        try {
                            decodeData = AesUtil.decrypt(data.data, APP_SECRET, data.key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(e);
                            return;
                        }

                        final XYUserInfo info = new Gson().fromJson(decodeData, XYUserInfo.class);
                        XYLoginCenter.instance().reportRegisterLog(XYLoginDialogActivity.this, info, "register");
                        // The phone number replaces the account name, and type "1" marks a mobile
                        // login.
                        info.account = mobile;
                        info.type = "1";
                        // Stores the new token for the next silent start, and sets loginConfig so
                        // that start takes the mobile branch.
                        PreferenceUtils.setMobileAutoToken(XYLoginDialogActivity.this, info.autotoken);
                        PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, MODE_LOGIN_MOBILE);
                        // Saved with an empty password, which is why mobile prefills read only the
                        // account field.
                        final XYAccount account = new XYAccount(mobile, "");
                        XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, account);
                        XYLoginCenter.instance().saveAccount(XYLoginDialogActivity.this, account);

                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, info);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Re-enables the get-code button only for a failed code request.
                    if (sendMobileCode) {
                        showToast(" 验证码发送失败 " + resp.msg);
                        passwordGetButton.setEnabled(true);
                    } else {
                        showToast(" 手机登录失败 " + resp.msg);
                    }

                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);

                    // A failed silent start shows the saved config's screen so the user can log in
                    // by hand; the flag is cleared so this happens only once.
                    if (autoLoginPending) {
                        autoLoginPending = false;
                        showMode(loginConfig);
                    }
                }
            }

            public void onError(Throwable th) {
                Log.d("mobileLogin error", String.valueOf(th.getMessage()));

                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                if (sendMobileCode) {
                    passwordGetButton.setEnabled(true);
                }

                if (autoLoginPending) {
                    autoLoginPending = false;
                    showMode(loginConfig);
                }

                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * Asks the server for a suggested account and password and writes them into the fields, moving
     * each cursor to the end.
     */
    private void fetchRegisterAccount() {
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);
        RxLoader.asyncNetworkSubscribe(loginApi.fetchRegisterAccount(), new rx.Subscriber() {
            public void onNext(Object result) {
                XYCommonResp<XYAccount> resp = (XYCommonResp<XYAccount>) result;
                // On a refusal, the fields keep their content and no toast is shown.
                if (resp.isSuccess()) {
                    accountEdit.setText(resp.result.account);
                    accountEdit.setSelection(resp.result.account.length());
                    passwordEdit.setText(resp.result.password);
                    passwordEdit.setSelection(resp.result.password.length());
                }

                // Controls are restored on both outcomes, since the refresh tap disabled them
                // before the call.
                accountSwitch.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
            }

            public void onError(Throwable th) {
                Log.d("getRegAccount error", String.valueOf(th.getMessage()));

                accountSwitch.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * With an empty code it requests a recovery code; with a code it verifies the account, phone
     * and code together.
     */
    private void sendMobileCode(final String account, final String mobile, final String code) {
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);
        final String ts = "" + System.currentTimeMillis() / 1000;
        String equip;
        String encryptEquip = "";

        try {
            String uid = XYLoginCenter.instance().isLogined()?XYLoginCenter.instance().getLoginUser().id:"";
            String gameid = XYPayCenter.instance().gameId;
            String appId = AppInfoUtil.getAppKey(this);
            String aid = AppInfoUtil.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            // Carries no bd_vid, design_id or model fields, unlike the login requests.
            equip = "mobile=" + mobile + "&account=" + account + "&code=" + code + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameid + "&uid=" + uid + "&version=13.37&etype=android";
            String encrypt = XYPayCenter.instance().encryptParams(equip, ts);
            encryptEquip = URLEncoder.encode(encrypt, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RxLoader.asyncNetworkSubscribe(loginApi.sendMobilePassCode(ts, encryptEquip, "android"), new rx.Subscriber() {
            public void onNext(Object result) {
                XYCommonResp<EData> resp = (XYCommonResp<EData>) result;
                if (resp.isSuccess()) {
                    // Starts the recovery timer from the moment of success. mobileCodeHandler
                    // reads lastMobileCodeTime, so the order of these two lines matters.
                    if (TextUtils.isEmpty(code)) {
                        lastMobileCodeTime = System.currentTimeMillis();
                        mobileCodeHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        // Saves the verified pair before showMode, because the change-password
                        // action reads both when it is tapped.
                        pendingAccount = account;
                        pendingMobile = mobile;
                        showMode(MODE_CHANGE_PASSWORD);
                    }
                } else {
                    if (TextUtils.isEmpty(code)) {
                        showToast(" 验证码发送失败 " + resp.msg);
                    } else {
                        showToast(" 验证失败 " + resp.msg);
                    }
                }

                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                // After a successful code request, the button stays disabled so that only the
                // timer re-enables it at zero.
                if (TextUtils.isEmpty(code) && !resp.isSuccess()) {
                    passwordGetButton.setEnabled(true);
                }
            }

            public void onError(Throwable th) {
                Log.d("mobilePass error", String.valueOf(th.getMessage()));

                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(code)) {
                    passwordGetButton.setEnabled(true);
                }

                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * Sends a new password for the account and phone verified earlier; on success, it returns to
     * the auto login screen with the new pair filled in.
     */
    private void changePassword(final String account, final String mobile, final String password) {
        LoginApi loginApi = NetworkCenter.instance().createService(LoginApi.class);
        final String ts = "" + System.currentTimeMillis() / 1000;
        String equip;
        String encryptEquip = "";

        try {
            String uid = XYLoginCenter.instance().isLogined()?XYLoginCenter.instance().getLoginUser().id:"";
            String gameid = XYPayCenter.instance().gameId;
            String appId = AppInfoUtil.getAppKey(this);
            String aid = AppInfoUtil.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String oaid = StringUtils.oaid;
            equip = "mobile=" + mobile + "&account=" + account + "&password=" + URLEncoder.encode(password, "UTF-8") + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&oaid=" + oaid + "&gameid=" + gameid + "&uid=" + uid + "&version=13.37&etype=android";
            String encrypt = XYPayCenter.instance().encryptParams(equip, ts);
            encryptEquip = URLEncoder.encode(encrypt, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RxLoader.asyncNetworkSubscribe(loginApi.changePassword(ts, encryptEquip, "android"), new rx.Subscriber() {
            public void onNext(Object result) {
                XYCommonResp<EData> resp = (XYCommonResp<EData>) result;
                if (resp.isSuccess()) {
                    showToast("修改成功");
                    // passwordChanged makes showMode(MODE_LOGIN_AUTO) prefill both fields even
                    // when "remember password" is off.
                    passwordChanged = true;
                    savedAccount.account = account;
                    savedAccount.password = password;
                    showMode(MODE_LOGIN_AUTO);
                } else {
                    showToast(" 修改失败 " + resp.msg);
                }

                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
            }

            public void onError(Throwable th) {
                Log.d("passwordChange error", String.valueOf(th.getMessage()));

                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                ToastUtil.showNetworkError(XYLoginDialogActivity.this);
            }

            public void onCompleted() {
            }
        });
    }

    /**
     * Example: "abc123" passes (not all digits, length 6); "123456" fails; "abcdefghijklmnopqrstu"
     * (21 characters) fails.
     */
    private boolean isAccountValid(String account) {
        return !TextUtils.isDigitsOnly(account) && isPasswordValid(account);
    }

    /**
     * Inclusive bounds on the char count; for example, 6 and 20 pass, while 5 and 21 fail.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    /**
     * Upper bound only; the login screen checks emptiness separately.
     */
    private boolean isAccountLengthValid(String account) {
        return account.length() <= 20;
    }

    private boolean hasSpecialChars(String account) {
        // One character class of ASCII and full-width punctuation. Letters, digits and underscore
        // are not in it.
        String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
        Pattern p = Pattern.compile(regex);
        // find() succeeds on the first character anywhere in the string that belongs to the class,
        // so one such character rejects the account.
        return p.matcher(account).find();
    }

    /**
     * Hides the soft keyboard before validation toasts and requests. It does nothing when no view
     * holds focus or the focused view has no window.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Repaints the get-code button once per second during a 60-second window after a successful
     * code send, for either the login screen or the recovery screen.
     */
    private static class CodeTimerHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a finished activity alive; once it is
         * gone, the chain stops.
         */
        private WeakReference<XYLoginDialogActivity> activityRef;
        private int secondsLeft = 60;
        private boolean isMobilePassMode;

        private CodeTimerHandler(XYLoginDialogActivity activity, boolean mobilePass) {
            activityRef = new WeakReference<XYLoginDialogActivity>(activity);
            isMobilePassMode = mobilePass;
        }

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (null != activity) {
                // The button is repainted only while the screen this timer serves is showing;
                // otherwise the tick just re-posts, so the time keeps running across screen
                // switches.
                final boolean inputMobile = isMobilePassMode ? MODE_MOBILE_PASS == activity.currentMode : MODE_LOGIN_MOBILE == activity.currentMode;
                final long lastCodeTime = isMobilePassMode ? activity.lastMobileCodeTime : activity.lastAccountCodeTime;
                // Counts from the stored send time; for example, 12.4 s elapsed gives 60 - 12 =
                // 48.
                secondsLeft = 60 - (int) ((System.currentTimeMillis() - lastCodeTime) / 1000);

                if (inputMobile) {
                    if (secondsLeft <= 0) {
                        activity.passwordGetButton.setText(ResUtil.getIdentifier(activity, "string", "xyyou_mobile_password_get"));
                        activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "xyyou_text_orange")));
                        activity.passwordGetButton.setEnabled(true);
                        // Resets the field and returns without re-posting, which ends the chain
                        // and empties the queue so showMode's hasMessages check sees no countdown.
                        secondsLeft = 60;
                        return;
                    } else {
                        activity.passwordGetButton.setText(String.format(Locale.getDefault(), "剩余 %ds", secondsLeft));
                        activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "xyyou_text_gray")));
                    }
                }

                // Re-posts itself every second until the branch above returns.
                sendEmptyMessageDelayed(0, 1000L);
            }
        }
    }

    /**
     * Handles two messages: 1 takes and saves the screenshot of the success screen, and 0 counts
     * three seconds and then clicks the action button.
     */
    private static class CountDownHandler extends Handler {
        private WeakReference<XYLoginDialogActivity> activityRef;
        /**
         * Recomputed from countDownStartTime on every tick rather than decremented.
         */
        int seconds = 3;

        public CountDownHandler(XYLoginDialogActivity activity) {
            activityRef = new WeakReference<XYLoginDialogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Example: about 1 s after the start gives 3 - 1 = 2, so the button reads
                    // "(2s)"; at 3 s it reaches 0.
                    seconds = 3 - (int)((System.currentTimeMillis()-activity.countDownStartTime)/1000);
                    // At zero, performClick runs the listener that showRegisterSuccess set; that
                    // listener removes pending ticks and finishes the activity.
                    if(seconds <= 0){
                        // 倒计时完毕
                        activity.actionButton.performClick();
                        return;
                    }
                    // Appends the remaining seconds, for example "(2s)", to the base title.
                    String btnTitle = activity.getString(ResUtil.getIdentifier(activity, "string", "xyyou_game_start_count_down"))+("("+ seconds +"s)");
                    activity.actionButton.setText(btnTitle);
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1: 
                    // Captures the activity while the success screen shows the account and
                    // password. A null bitmap counts as a failed save.
                    Bitmap bitmap = ScreenshotUtil.captureScreen(activity);
                    boolean isSaveSuccess = false;
                    if(null != bitmap){
                        isSaveSuccess = ScreenshotUtil.saveBitmap(activity, bitmap);
                    }

                    // Only a successful save starts the countdown. On failure, the tip asks for a
                    // manual screenshot and the user must tap the button.
                    if (isSaveSuccess) {
                        activity.showToast("保存截图成功");
                        btnTitle = activity.getString(ResUtil.getIdentifier(activity, "string", "xyyou_game_start_count_down"))+("(3s)");
                        activity.actionButton.setText(btnTitle);
                        activity.registerTipsText.setText(ResUtil.getIdentifier(activity, "string", "xyyou_bind_phone_tips"));
                        sendEmptyMessageDelayed(0, 1000);
                        // Set right after posting tick 0, which arrives about a second later and
                        // so shows about 2 seconds left.
                        activity.countDownStartTime = System.currentTimeMillis();
                    }else{
                        activity.registerTipsText.setText(ResUtil.getIdentifier(activity, "string", "xyyou_bind_phone_tips_no_save"));
                        activity.showToast("保存截图失败，请手动截图");
                    }

                    // Re-enabled on both outcomes, so the user can continue before the countdown
                    // or without one.
                    activity.actionButton.setEnabled(true);
                    break;
            }
        }
    }
}
