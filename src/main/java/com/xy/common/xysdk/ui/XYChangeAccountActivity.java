/*
 * Lets the user log in again with one of the accounts saved on the device. applyTheme loads the
 * records from AccountDao, sorts them by most recent login first and shows the first one as the
 * current account. Tapping the input area swaps the login panel for a list of up to five saved
 * accounts. selectedIndex is shared by list taps, the delete dialog and the action button, and it
 * decides which record is sent. Password records log in with account and password, other records
 * with the mobile number and saved token. A successful reply is decrypted into XYSdk.userInfo and
 * passed to XYLoginCenter. onCreate must call findViews before applyTheme and bindListeners,
 * because both of those use the views it looks up.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.bumptech.glide.Glide;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.sdk.util.AppUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 切换账号界面
public class XYChangeAccountActivity extends BaseControlActivity {

    /**
     * Outer container of the screen; onPause hides it and onResume shows it again.
     */
    private RelativeLayout rootLayout;

    // 背景图片
    private View backgroundView;

    // 主 UI 布局
    private RelativeLayout mainLayout;

    // 输入框布局
    private RelativeLayout inputLayout;

    // 操作按钮
    private TextView actionButton;

    // logo 图标
    private ImageView logoImage;

    // 提示文本
    private TextView tipText;

    // 手机图标
    private ImageView phoneIcon;

    // 下拉图标
    private ImageView arrowImage;

    // 其他登录方式文本
    private TextView otherLoginText;

    // 当前账号文本
    private TextView accountText;

    // 登录界面的布局，切换账号时需隐藏
    private LinearLayout changeLayout;

    // 切换账号列表
    private ListView accountList;

    // 切换账号界面布局
    private RelativeLayout listLayout;

    // 删除账号对话框
    private AlertDialog deleteDialog;

    // 删除对话框视图
    private View dialogView;

    // 用户数据库
    private AccountDao accountManager;

    // 账号列表
    private List<AccountRecord> accounts;

    // 账号列表适配器
    private AccountAdapter accountAdapter;

    // 选中的账号索引
    private int selectedIndex = 0;

    // 启动参数 isBack
    private boolean isBack = false;

    /**
     * Created once in showDeleteDialog, but its click listener is replaced each time the dialog
     * opens, so it always acts on the latest account and position.
     */
    private TextView confirmDeleteText;//确认删除按钮
    private TextView dialogContentText;//对话框信息

    /**
     * Sets up the screen in a fixed order: the views must be looked up before they are styled, and
     * the accounts must be loaded in applyTheme before any listener can read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取 Layout 资源
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_xychange_account"));

        // 初始化 View
        findViews();

        // 应用 UI 到 Views
        applyTheme();

        // 绑定点击事件
        bindListeners();

        // getBooleanExtra returns false when the extra is missing; any exception is printed and
        // isBack keeps its initial false.
        try {

            isBack=getIntent().getBooleanExtra("isBack",false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the panel swap, the login action and the link to other login methods. It runs after
     * applyTheme, so accounts has already been assigned when any handler fires.
     */
    private void bindListeners() {
        // 点击空白区域时，交换布局
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the main panel closes an open account list and brings back the login
                // panel. It checks the ListView's own visibility, not listLayout's, and does
                // nothing when that check fails.
                if (accountList.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        });

        // Same close behaviour for taps on the background around the panel.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountList.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
            }
        });

        // 切换到列表
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list opens only when at least two accounts exist, which matches the arrow
                // that applyTheme shows. With a single account the tap is ignored.
                if (accounts.size() > 1) {
                    changeLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // 登录/校验 账号
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedIndex starts at 0, the most recent login after sorting. List taps and
                // deletions change it.
                final AccountRecord account = accounts.get(selectedIndex);
                // Type "0" marks an account-and-password record; any other type is treated as a
                // phone record that logs in with its saved token.
                if (TextUtils.equals(account.getType(), "0")) {
                    showLoading();

                    // The empty default means the password is sent blank if encoding throws. The
                    // Java platform always supports UTF-8, so the catch is not expected to run.
                    String password = "";
                    try {
                        password = URLEncoder.encode(account.getPassword(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Every parameter starts with '&', so the string begins with '&'. For example,
                    // account "abc" with password "p&1" gives
                    // "&account=abc&password=p%261&bd_vid=…&design_id=…". AESencryption then
                    // receives this builder together with the endpoint.
                    StringBuilder paramsBuilder = new StringBuilder();//加密参数
                    paramsBuilder.append("&account=" + account.getAccount());
                    paramsBuilder.append("&password=" + password);
                    paramsBuilder.append("&bd_vid=" + StringUtils.bdVid);
                    paramsBuilder.append("&design_id=" + StringUtils.desginId);

                    // The TypeToken tells the JSON callback to parse the body as an XYCommonResp
                    // wrapping an EncryptedPayload.
                    Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this, paramsBuilder, "https://www.gamesdk.example/sdkv2/account/login"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, XYChangeAccountActivity.this) {
                                @Override
                                public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                                    // The loading indicator is removed before branching, so both
                                    // the success path and the failure path clear it.
                                    dismissLoading();
                                    final XYCommonResp<EncryptedPayload> resp = response.body();
                                    if (response.body().isSuccess()) {
                                        // The payload carries encrypted data together with its
                                        // key. The decrypted text is JSON, which Gson maps onto
                                        // XYUserInfo.
                                        String xyUserInfo = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                                        XYSdk.userInfo = new Gson().fromJson(xyUserInfo, XYUserInfo.class);
                                        // Fields decoded from the server are then overwritten with
                                        // the locally saved account, its password and type "0".
                                        XYSdk.userInfo.account = account.getAccount();
                                        XYSdk.userInfo.password = account.getPassword();
                                        XYSdk.userInfo.type = "0";
                                        // Any status other than "0" goes to showCode with the
                                        // status parsed as an int, so a non-numeric status throws
                                        // NumberFormatException. On this path login is completed
                                        // inside the callback's onFailure and this screen is not
                                        // finished. onCancel leaves the user on this screen.
                                        if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                                                @Override
                                                public void onFailure(String message) {
                                                    StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdk.userInfo.id,"SwiftLoginSuc","1");
                                                    XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdk.userInfo);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        } else {
                                            // Status "0": the quick-login event is reported, the
                                            // user info is handed to XYLoginCenter, and the screen
                                            // then closes.
                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdk.userInfo.id,"SwiftLoginSuc","1");
                                            XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdk.userInfo);
                                            // 结束当前界面
                                            finish();
                                        }
                                    } else {
                                        // On a failed reply the server message is shown and the
                                        // full login screen opens with code 2 and the account
                                        // prefilled under "showAccout". This screen is not
                                        // finished, so it stays underneath.
                                        ToastUtil.showToast(XYChangeAccountActivity.this, response.body().msg, 2);
                                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true).putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", account.getAccount()));
                                    }
                                }

                            });
                } else {
                    showLoading();

                    // Phone branch with the same flow: it sends the mobile number, the saved
                    // auto-login token and an empty code instead of a password.
                    StringBuilder paramsBuilder = new StringBuilder();//加密参数
                    paramsBuilder.append("&mobile=" + account.getAccount());
                    paramsBuilder.append("&token=" + account.getAutoToken());
                    paramsBuilder.append("&code=");
                    paramsBuilder.append("&bd_vid=" + StringUtils.bdVid);
                    paramsBuilder.append("&design_id=" + StringUtils.desginId);

                    Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this, paramsBuilder, "https://www.gamesdk.example/sdkv2/account/autoMobileLogin"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                            }, XYChangeAccountActivity.this) {
                                @Override
                                public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                                    dismissLoading();
                                    final XYCommonResp<EncryptedPayload> resp = response.body();
                                    if (response.body().isSuccess()) {
                                        String xyUserInfo = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                                        XYSdk.userInfo = new Gson().fromJson(xyUserInfo, XYUserInfo.class);
                                        XYSdk.userInfo.account = account.getAccount();
                                        // Type "1" is stored here, and no password is set on this
                                        // path.
                                        XYSdk.userInfo.type = "1";
                                        if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                                                @Override
                                                public void onFailure(String message) {
                                                    StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdk.userInfo.id,"SwiftLoginSuc","1");
                                                    XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdk.userInfo);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        } else {
                                            StringUtils.openisclick(XYChangeAccountActivity.this,"1",XYSdk.userInfo.id,"SwiftLoginSuc","1");
                                            XYLoginCenter.instance().handleLoginSuccess(XYChangeAccountActivity.this, XYSdk.userInfo);
                                            // 结束当前界面
                                            finish();
                                        }
                                    } else {
                                        ToastUtil.showToast(XYChangeAccountActivity.this, response.body().msg, 2);
                                        // Same fallback as the password branch, except the login
                                        // screen receives code 1 instead of 2.
                                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true).putExtra("code", 1).putExtra("isset", true).putExtra("showAccout", account.getAccount()));
                                    }
                                }

                            });
                }

            }
        });

        // 切换到其他登录方式
        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the full login screen without finishing this one, so pressing back returns
                // here.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                        .putExtra("isNeedBack", true));
            }
        });

    }

    // 应用主题样式并加载账号列表
    private void applyTheme() {

        // 对话框
        ViewStyleUtils.setBackgroundImage(
                XYChangeAccountActivity.this,
                backgroundView,
                XYTheme.bigdialogbackgroundColorWidth,
                XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png"
        );

        // 账号列表
        listLayout.setBackground(ViewStyleUtils.createStrokeDrawable(
                this,
                1,
                XYTheme.supportColor,
                XYTheme.transparent,
                DensityUtils.dip2px(this, 2.0f)
        ));

        // 背景
        mainLayout.setBackground(
                ViewStyleUtils.createRoundDrawable(this, mainLayout,
                        XYTheme.UIWidth,
                        XYTheme.UIHeight,
                        XYTheme.backgroundColor,
                        XYTheme.UIRadius
                )
        );

        // 文本框
        inputLayout.setBackground(
                BitmapLoader.loadDrawable(this, "xyyou2_inputbox_bg.png"));

        // 操作按钮
        actionButton.setBackground(
                ViewStyleUtils.createRoundDrawable(this, actionButton,
                        XYTheme.buttonWidth,
                        XYTheme.buttonHeight,
                        XYTheme.mainColor,
                        XYTheme.buttonRadius
                )
        );

        // logo
        // 判断设置图标是否设置了
        if (XYSdk.settings != null) {
            // The logo is replaced only when settings exist and logoIconSet is non-empty;
            // otherwise the image from the layout stays.
            if (!TextUtils.isEmpty(XYSdk.settings.logoIconSet)) {

                Glide.with(XYChangeAccountActivity.this)
                        .load(XYSdk.settings.logoIconSet)
                        .into(logoImage);
            }
        }

        // 提示文本
        ViewStyleUtils.setTextStyle(tipText,
                XYTheme.buttonSize,
                XYTheme.supportColor
        );

        // 其他登录方式文本
        ViewStyleUtils.setTextStyle(otherLoginText,
                XYTheme.buttonSize,
                XYTheme.secondaryColor
        );

        // 当前账号
        ViewStyleUtils.setTextStyle(accountText,
                XYTheme.buttonSize,
                XYTheme.primaryColor
        );

        // 按钮
        ViewStyleUtils.setTextStyle(actionButton,
                XYTheme.buttonSize,
                XYTheme.buttonColor
        );

        //下拉小箭头
        arrowImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_below.png"));

        // The accounts are loaded here rather than in onCreate, which is why bindListeners must
        // run after applyTheme.
        accountManager = new AccountDao(this);
        accounts = accountManager.loadAccounts();

        try {
            // Sorts the list in place, so index 0 becomes the most recent login. It uses a raw
            // Comparator, so each element is cast to AccountRecord.
            Collections.sort(accounts, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((AccountRecord) o1, (AccountRecord) o2);
                }

                // 按时间倒序
                public int compareByTime(AccountRecord first, AccountRecord second) {
                    // Compares the unboxed login times. For example, times 200 and 100 return -1,
                    // which puts 200 first; equal times return 0.
                    if ((first.getLoginTime()).longValue() > (second.getLoginTime()).longValue()) {
                        return -1;
                    } else if ((first.getLoginTime()).longValue() == (second.getLoginTime()).longValue()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // The arrow and the adapter exist only when there are two or more accounts. With one
            // account, accountAdapter stays null.
            if (accounts.size() > 1) {
                arrowImage.setVisibility(View.VISIBLE);
                accountAdapter = new AccountAdapter();
                accountList.setAdapter(accountAdapter);
            } else {
                arrowImage.setVisibility(View.GONE);
            }
            // The first account is shown as the current one. An empty list throws here, and the
            // catch below handles it.
            if (TextUtils.equals(accounts.get(0).getType(), "0")) {
                accountText.setText(accounts.get(0).getAccount());
                phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_passwordlogintwo.png"));

            } else {
                accountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
                phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_account_bindphone.png"));
            }

        } catch (Exception e) {
            // Any failure while sorting or showing the first account falls back to the full login
            // screen with isNeedBack. This activity is left open.
            e.printStackTrace();
            startActivity(new Intent(this, XYLoginThemeActivity.class)
                    .putExtra("isNeedBack", true));
        }

    }

    // 初始化 View
    private void findViews() {
        // Every view id is resolved by name at runtime through ResUtil instead of through
        // generated R constants, so the layout must use exactly these names.
        rootLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_layout_changeaccount"));
        backgroundView = findViewById(ResUtil.getIdentifier(this, "id", "xy_view_bg_changeAccount"));
        mainLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_mainui_changeAccount"));

        inputLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_input_changeAccount"));

        actionButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_action_changeAccount"));

        logoImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_logo_changeAccount"));

        tipText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_tip_changeAccount"));

        phoneIcon = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_phoneicon_changeAccount"));

        arrowImage = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_blow_changeAccount"));

        otherLoginText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_other_changeAccount"));

        accountText = findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_account_changeAccount"));

        changeLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_ll_change_changeAccount"));

        accountList = findViewById(ResUtil.getIdentifier(this, "id", "xy_lv_account_changeAccount"));

        listLayout = findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_list_changeAccount"));
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen; it shows the exit dialog from AppUtils.
        AppUtils.showExitDialog(this);
    }

    // 适配器
    class AccountAdapter extends BaseAdapter {

        /**
         * Shows at most five rows. For example, with seven saved accounts only the five most
         * recent are listed, and deleting one brings the next into view.
         */
        @Override
        public int getCount() {
            return accounts.size() <= 5 ? accounts.size() : 5;
        }

        /**
         * Rows are bound straight from accounts by position, so getItem and getItemId are not used
         * to look records up.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder = null;
            View itemView;

            // The row is inflated once and its views are cached in a holder stored as the tag.
            // Recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                holder = new AccountViewHolder();

                itemView = LayoutInflater.from(XYChangeAccountActivity.this).inflate(ResUtil.getIdentifier(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"), null);
                holder.titleText = itemView.findViewById(ResUtil.getIdentifier(XYChangeAccountActivity.this, "id", "xy_tv_account_itemaccount"));
                ViewStyleUtils.setTextStyle(holder.titleText,
                        XYTheme.buttonSize,
                        XYTheme.primaryColor
                );

                holder.iconImage = itemView.findViewById(ResUtil.getIdentifier(XYChangeAccountActivity.this, "id", "xy_iv_icon_itemaccount"));

                holder.deleteImage = itemView.findViewById(ResUtil.getIdentifier(XYChangeAccountActivity.this, "id", "xy_iv_del_itemaccount"));
                // The delete icon is the same for every row, so it is set only when the row is
                // created.
                holder.deleteImage.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));


                itemView.setTag(holder);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // Both click listeners are set again on every bind, so a recycled row acts on its
            // current position and not on the one it was first created for.
            final AccountRecord account = accounts.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking a row closes the list, shows the chosen account in the login panel
                    // and records its position as selectedIndex for the action button.
                    changeLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    if (TextUtils.equals(accounts.get(position).getType(), "0")) {
                        accountText.setText(account.getAccount());
                        phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_passwordlogintwo.png"));

                    } else {
                        accountText.setText(StringUtils.getPhone(account.getAccount()));
                        phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_account_bindphone.png"));
                    }
                    selectedIndex = position;
                }
            });

            // Deleting passes the raw account string plus the row position, which the dialog uses
            // for both the in-memory list and the database.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(account.getAccount(), position);
                }
            });

            // 显示账号
            if (TextUtils.equals(account.getType(), "0")) {
                // Password accounts are shown as stored; phone accounts are formatted through
                // StringUtils.getPhone.
                holder.titleText.setText(account.getAccount());
                holder.iconImage.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_passwordlogintwo.png"));

            } else {
                holder.titleText.setText(StringUtils.getPhone(account.getAccount()));
                holder.iconImage.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_account_bindphone.png"));
            }


            return itemView;
        }
    }

    // 切换账号列表项
    class AccountViewHolder {
        /**
         * Caches a row's text and two image views between getView calls.
         */
        TextView titleText;
        ImageView iconImage, deleteImage;
    }

    //删除用户弹框
    private void showDeleteDialog(final String account, final int position) {
        // The dialog and its view are built lazily on the first delete and reused afterwards.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            dialogView = LayoutInflater.from(this).inflate(ResUtil.getIdentifier(this, "layout", "xyyou_dialog_select"), null);

            dialogContentText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
            // The view with the "ok" id becomes the cancel button and the "cancel" id view becomes
            // the confirm button; the texts set below label them.
            TextView cancelDeleteText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
            confirmDeleteText = dialogView.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));

            cancelDeleteText.setText("取消");
            confirmDeleteText.setText("确认删除");

            ViewStyleUtils.setTextStyle(
                    confirmDeleteText,
                    XYTheme.buttonSize,
                    XYTheme.buttonColor
            );

            // The confirm button gets a mainColor background whose corner values use UIRadius.
            confirmDeleteText.setBackground(
                    ViewStyleUtils.createCornerDrawable(this, confirmDeleteText,
                            0, 0, XYTheme.mainColor,
                            0.0F, 0.0F, 0.0F,
                            XYTheme.UIRadius
                    )
            );

            // Cancel only closes the dialog and leaves the list unchanged.
            cancelDeleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }

        // The message shows the raw account for password records and the getPhone form for phone
        // records.
        if (TextUtils.equals(accounts.get(position).getType(), "0")) {
            dialogContentText.setText("确定从列表中删除【" + account + "】账号及密码？");
        } else {
            dialogContentText.setText("确定从列表中删除【" + StringUtils.getPhone(account) + "】账号及密码？");
        }


        // Replaced on every call so it captures this call's account and position, not those of an
        // earlier delete.
        confirmDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteDialog.dismiss();

                // The record is removed from the in-memory list first and then from AccountDao by
                // account string.
                accounts.remove(position);
                accountManager.deleteAccount(account);

                // selectedIndex is kept pointing at the same record. For example, with [A,B,C] and
                // C selected at 2, deleting position 0 moves C to 1, so selectedIndex becomes 1.
                // Deleting the selected row resets it to 0 and shows the new first account.
                // Deleting a later row leaves it unchanged.
                if (accounts != null && accounts.size() != 0) {
                    accountAdapter.notifyDataSetChanged();
                    if (position < selectedIndex) {
                        selectedIndex--;
                    } else if (position == selectedIndex) {
                        selectedIndex = 0;
                        if (TextUtils.equals(accounts.get(0).getType(), "0")) {
                            accountText.setText(accounts.get(0).getAccount());
                            phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_passwordlogintwo.png"));

                        } else {
                            accountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
                            phoneIcon.setImageBitmap(BitmapLoader.loadBitmap(XYChangeAccountActivity.this, "xyyou2_account_bindphone.png"));
                        }
                    }
                    // With one account left, the arrow is hidden, which matches the two-account
                    // rule for opening the list.
                    if (accounts.size() == 1) {
                        arrowImage.setVisibility(View.GONE);
                    } else {
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the last account is deleted, nothing is left to switch to, so the full
                    // login screen opens and this one closes.
                    startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                    finish();
                }

            }
        });

        // The custom view is set after show because AlertDialog installs its own content when it
        // is first shown, which would replace a view set earlier.
        deleteDialog.show();
        deleteDialog.setContentView(dialogView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the whole screen while another activity, such as the login screen, is in front.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the screen visible again when it returns to the foreground, undoing onPause.
        rootLayout.setVisibility(View.VISIBLE);
    }
}
