/*
 * Builds the pay dialog from the order extras that XYPayCenter.startPayDialog puts in the intent,
 * optionally checks the account's real-name status first, and hands the order to PayService when
 * the pay button is tapped. Every exit (close button, pay result, failed status check, destroy)
 * goes through deliver, whose answered flag lets XYPayCenter's payCallback hear at most one result
 * per dialog. The activity registers itself in StringUtils.payActivity so the static showPayFrame
 * can reach it, and clears that slot on destroy only if it still points here.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billing.PayService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ReportUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 支付弹窗
 * Shows the product and its price and pays the order at the payment service. When the settings
 * ask for real name before paying (pay_smz) and the user has none, the real-name notice comes
 * first and the frame stays hidden until showPayFrame. The result reaches XYPayCenter's callback.
 */
public class XYPayDialogActivity extends BaseControlActivity {

    /**
     * The whole dialog content, kept as a field so the real-name step can hide it and showPayFrame
     * can show it again.
     */
    private LinearLayout payFrame;
    private String orderId, price, productName;
    /**
     * Set by the first deliver; every later result, including onDestroy's cancel after answer's
     * finish, is dropped.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Already the game's order, or mobamiOrderId when that was empty, as startPayDialog chose;
        // it is also the value onPayComplete receives.
        orderId = intent.getStringExtra("orderId");
        productName = intent.getStringExtra("productName");
        price = intent.getStringExtra("price");
        // Registered before any real-name screen opens, so showPayFrame can find this instance.
        StringUtils.payActivity = this;
        // buildFrame must run before the pay_smz check, because it assigns the payFrame that the
        // check may hide.
        setContentView(buildFrame(intent.getStringExtra("productDesc")));

        // Null, empty or "0" means pay directly; any other value, e.g. "1", hides the frame and
        // checks real name first. Missing settings count as no requirement.
        String smz = XYSdk.settings == null ? null : XYSdk.settings.pay_smz;
        if (!TextUtils.isEmpty(smz) && !"0".equals(smz)) {
            payFrame.setVisibility(View.GONE);
            checkRealName();
        }
    }

    /**
     * The description row is left out when productDesc is null or empty; sizes and colours all
     * come from XYTheme.
     */
    private LinearLayout buildFrame(String productDesc) {
        int pad = DensityUtils.dip2px(this, 16);
        payFrame = new LinearLayout(this);
        payFrame.setOrientation(LinearLayout.VERTICAL);
        payFrame.setPadding(pad, pad, pad, pad);
        payFrame.setMinimumWidth(DensityUtils.dip2px(this, XYTheme.UIWidth));
        payFrame.setBackground(ViewStyleUtils.createRoundDrawable(this, payFrame, 0, 0, XYTheme.backgroundColor, XYTheme.payRadius));

        LinearLayout titleRow = new LinearLayout(this);
        TextView title = text("支付", XYTheme.loginTipSize, XYTheme.primaryColor);
        // Zero width with weight 1 lets the title take the row's free space, pushing the close
        // mark to the right edge.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text("×", XYTheme.loginTipSize, XYTheme.secondaryColor);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a failed payment and also finishes the dialog.
                answer(false, "取消支付");
            }
        });
        titleRow.addView(close);
        payFrame.addView(titleRow);

        payFrame.addView(text("商品：" + productName, XYTheme.accountSize, XYTheme.primaryColor));
        if (!TextUtils.isEmpty(productDesc)) {
            payFrame.addView(text(productDesc, XYTheme.accountSize, XYTheme.supportColor));
        }
        payFrame.addView(text("金额：¥" + price, XYTheme.accountSize, XYTheme.mainColor));

        TextView payButton = text("确认支付", XYTheme.buttonSize, XYTheme.buttonColor);
        payButton.setGravity(Gravity.CENTER);
        payButton.setBackground(ViewStyleUtils.createRoundDrawable(this, payButton, 0, 0, XYTheme.mainColor, XYTheme.payRadius));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Fixed size from XYTheme dp values; a payWidth of 200 dp at density 2.0 becomes 200 * 2 +
        // 0.5 = 400 px.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(this, XYTheme.payWidth), DensityUtils.dip2px(this, XYTheme.payHeight));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = pad;
        payFrame.addView(payButton, buttonParams);
        return payFrame;
    }

    /**
     * A size of 0 keeps the TextView's default size, as setTextStyle only applies sizes above 0.
     */
    private TextView text(String value, int sizeSp, String color) {
        TextView view = new TextView(this);
        view.setText(value);
        ViewStyleUtils.setTextStyle(view, sizeSp, color);
        return view;
    }

    /** Pays on when the account has its real name; otherwise the pay real-name notice (type 7). */
    private void checkRealName() {
        // The loading view is dismissed in onSuccess.
        showLoading();
        // AESencryption appends the app's common fields to this query and sends it encrypted as
        // the p parameter.
        StringBuilder params = new StringBuilder()
                .append("uid=").append(XYSdk.userInfo.id)
                .append("&token=").append(XYSdk.userInfo.token)
                .append("&bd_vid=").append(StringUtils.bdVid)
                .append("&design_id=").append(StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://api.gamesdk.example/sdkv2/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // A refused status call fails the payment with the server's message and
                        // closes the dialog.
                        if (!resp.isSuccess()) {
                            answer(false, resp.msg);
                            return;
                        }
                        // The result arrives encrypted as data and key; AESdecrypt turns them into
                        // the account status JSON.
                        XY2AccountManagement status = new Gson().fromJson(
                                StringUtils.AESdecrypt(resp.result.data, resp.result.key), XY2AccountManagement.class);
                        // "1" means the real name is verified: the shared flag is updated and the
                        // hidden frame is shown.
                        if (TextUtils.equals(status.isbang, "1")) {
                            StringUtils.isbang = "1";
                            showPayFrame();
                        } else {
                            // Otherwise the real-name notice opens in pay mode (usertype 7,
                            // antiAddictionType 3) while this dialog stays behind it with its
                            // frame hidden until showPayFrame is called.
                            StringUtils.isPayAction = true;
                            StringUtils.antiAddictionType = 3;
                            startActivity(new Intent(XYPayDialogActivity.this, XYAntiAddictionActivity.class)
                                    .putExtra("usertype", 7));
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        super.onError(response);
                        // A network failure of the status check fails the payment and closes the
                        // dialog.
                        answer(false, "网络异常，请检查网络连接");
                    }
                });
    }

    private void pay() {
        PayService.pay(this, orderId, productName, price, new PayService.PayListener() {
            @Override
            public void onResult(boolean paid, String msg) {
                if (paid) {
                    // On success the payment is reported, the promo window is shown on the game's
                    // activity when isPayShowWindow is set, and then the callback gets the order
                    // id.
                    ReportUtil.reportPayLog(XYPayDialogActivity.this, orderId, price, "", price, true);
                    if (StringUtils.isPayShowWindow) {
                        XYLoginCenter.showPromoWindow(StringUtils.gameActivity, "1");
                    }
                    answer(true, orderId);
                } else {
                    // A failure is shown as a toast and also passed to onPayError.
                    ToastUtil.showToast(XYPayDialogActivity.this, msg, 2);
                    answer(false, msg);
                }
            }
        });
    }

    /**
     * finish leads to onDestroy, whose deliver is then ignored because answered is already set.
     */
    private void answer(boolean paid, String msg) {
        deliver(paid, msg);
        finish();
    }

    private void deliver(boolean paid, String msg) {
        // Guards against a second result, e.g. the close button followed by onDestroy's cancel.
        if (answered) {
            return;
        }
        answered = true;
        // Read at delivery time, so it is the callback of the latest startPayDialog call.
        XYPayCallback callback = XYPayCenter.instance().payCallback;
        // With no callback the result is dropped, but answered is still set.
        if (callback != null) {
            if (paid) {
                callback.onPayComplete(msg);
            } else {
                callback.onPayError(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closed from outside (real name refused, account switched): the payment did not happen.
        deliver(false, "支付已取消");
        // Only clears the slot if it still refers to this instance, so a newer pay dialog
        // registered meanwhile is kept.
        if (StringUtils.payActivity == this) {
            StringUtils.payActivity = null;
        }
        super.onDestroy();
    }

    /** Shows the pay frame again once the real-name step let the payment go on. */
    public static void showPayFrame() {
        // instanceof is false for null, so nothing happens when no pay dialog is registered.
        if (StringUtils.payActivity instanceof XYPayDialogActivity) {
            ((XYPayDialogActivity) StringUtils.payActivity).payFrame.setVisibility(View.VISIBLE);
        }
    }
}
