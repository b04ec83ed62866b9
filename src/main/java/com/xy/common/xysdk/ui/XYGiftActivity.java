/*
 * Shows a user's gift packs in two tabs, unclaimed (0) and claimed (1), loaded from AES-encrypted
 * GET requests into one shared ListView. The tabIndex field is shared state: each response
 * callback renders only when it still matches the tab that asked, so a late reply cannot overwrite
 * the other tab. Claims arrive as MainHandler message 0. Gifts flagged isMobileCdk 1 first need a
 * bound phone, checked against the user's status, before receiveGift runs, and a claim with status
 * 0 switches to the claimed tab. Message 1 copies a claimed gift's code to the clipboard.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.MainHandler;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼包界面
 */

public class XYGiftActivity extends BaseControlActivity implements MainHandler.MessageListener {

    private RelativeLayout rootLayout;
    private LinearLayout bgLayout;
    private Button leftTabButton;
    private Button rightTabButton;
    private ImageView closeButton;
    private TextView promptText;
    private View leftLine;
    private View rightLine;
    private Context context;
    private ListView giftListView;

    /**
     * Unclaimed gifts for tab 0; each successful load replaces this with the server's list, which
     * is also the list handed to GiftBagAdapter.
     */
    private List<GiftBean.Gift> gifts = new ArrayList<>();
    /**
     * Claimed gifts for tab 1, replaced or cleared by loadReceiveList and shown through
     * GiftReceiveAdapter.
     */
    private List<GiftReceiveListBean.Gift> receivedGifts = new ArrayList<>();
    /**
     * 0 for the unclaimed tab and 1 for the claimed tab. It starts at 0, matching the tab shown
     * first, and response callbacks compare against it to drop results for a tab the user has
     * left.
     */
    private int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_xygift"));
        // Registering lets messages posted to the shared MainHandler reach onMessage; the matching
        // unregister in onDestroy stops delivery to a closed screen.
        MainHandler.getInstance().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        MainHandler.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds every view by resource name, then calls initDatas, which styles them, wires the
     * listeners and starts the first load, in that order.
     */
    private void init() {
        context = this;
        leftTabButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_lefttitle_head"));
        rightTabButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_righttitle_head"));
        bgLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_xygift_bg"));
        rootLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_xygift_bg"));
        closeButton = findViewById(ResUtil.getIdentifier(this, "id", "xy_iv_close"));
        promptText = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_gift_prompt"));
        leftLine = findViewById(ResUtil.getIdentifier(this, "id", "xy_leftline_head"));
        rightLine = findViewById(ResUtil.getIdentifier(this, "id", "xy_rightline_head"));
        giftListView = findViewById(ResUtil.getIdentifier(this, "id", "xy_lv_list"));
        initDatas();
    }

    @Override
    public void initDatas() {
        ViewStyleUtils.setBackgroundImage(this, bgLayout,
                XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        //背景主题
        rootLayout.setBackground(
                ViewStyleUtils.createRoundDrawable(this, rootLayout,
                        XYTheme.UIWidth, XYTheme.UIHeight,
                        XYTheme.backgroundColor, XYTheme.UIRadius));
        //温馨提示
        ViewStyleUtils.setTextStyle(promptText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
        // The tab styles set here must match showTab(0), since the left tab is shown first
        // without going through that method.
        leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
        //关闭按钮
        closeButton.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
        setListeners();
    }

    @Override
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        leftTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        rightTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });


        // Loads the unclaimed list for the default tab once the listeners are set; the claimed
        // list is fetched only when tab 1 is chosen.
        loadGiftList();
    }

    /**
     * tab 0 selects the unclaimed tab and 1 the claimed tab; any other value changes nothing.
     */
    protected void showTab(int tab) {
        // Each case sets tabIndex before starting its request, so the check in the response
        // callback sees the newly chosen tab.
        switch (tab) {
            case 0:
                tabIndex = 0;
                loadGiftList();
                // Each tab sets its own prompt text. The chosen tab's button and underline take
                // the main colour, while the other tab's button takes the primary colour and its
                // underline the support colour.
                promptText.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_gift_prompt_left")));
                leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
                rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
                break;
            case 1:
                tabIndex = 1;
                loadReceiveList();
                promptText.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_gift_prompt_right")));
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                leftLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
                rightLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                break;
        }

    }

    //等待领取加载
    public void loadGiftList() {
        // The same five fields start every request in this class, and the query is encrypted
        // together with the endpoint address before Soul.loopGet sends it.
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);

        String params = StringUtils.AESencryption(this, builder, "https://www.sdk.example/sdkv2/cdk/getGiftList");
        Soul.loopGet(params)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // The claimed tab was chosen while this list loaded: it keeps its own list.
                        if (tabIndex != 0)
                            return;
                        XYCommonResp<EncryptedPayload> bean = response.body();
                        if (response.body().isSuccess()) {
                            String res = StringUtils.AESdecrypt(bean.result.data, bean.result.key);
                            GiftBean giftBean = new Gson().fromJson(res, GiftBean.class);
                            // This local list shadows the field and collects only gifts with
                            // isMobileCdk 1.
                            List<GiftBean.Gift> gifts = new ArrayList<>();
                            if (giftBean.giftList != null) {
                                // The server list replaces the field, and each gift gets the claim
                                // label and the theme colours the adapter draws its button with.
                                XYGiftActivity.this.gifts = giftBean.giftList;
                                for (int i = 0; i < XYGiftActivity.this.gifts.size(); i++) {
                                    GiftBean.Gift gift = XYGiftActivity.this.gifts.get(i);
                                    gift.isRedemption = "领取";
                                    gift.btTextColor = XYTheme.buttonColor;
                                    gift.btBackColor = XYTheme.mainColor;
                                    if (gift.isMobileCdk == 1)
                                        gifts.add(gift);
                                }
                                // containsAll holds here because the local list was taken from the
                                // field. The phone-only gifts are moved to the end, and the
                                // reverse then brings them to the front: for example, [A, B*, C,
                                // D*] becomes [A, C, B*, D*] and then [D*, B*, C, A].
                                if (XYGiftActivity.this.gifts.containsAll(gifts)) {
                                    XYGiftActivity.this.gifts.removeAll(gifts);
                                    XYGiftActivity.this.gifts.addAll(gifts);
                                }

                                Collections.reverse(XYGiftActivity.this.gifts);
                            } else {
                                // A success with no list still shows the server message and
                                // empties the tab.
                                ToastUtil.showToast(XYGiftActivity.this, response.body().msg, 2);
                                XYGiftActivity.this.gifts.clear();
                            }
                        } else {
                            // A failed response also empties the tab, so stale gifts are not left
                            // claimable.
                            XYGiftActivity.this.gifts.clear();
                            ToastUtil.showToast(XYGiftActivity.this, response.body().msg, 2);
                        }
                        // A new adapter is set on every response for the chosen tab, so an empty list
                        // clears what the previous tab showed.
                        GiftBagAdapter adapter =
                                new GiftBagAdapter(XYGiftActivity.this, XYGiftActivity.this.gifts, 0);
                        XYGiftActivity.this.giftListView.setAdapter(adapter);
                    }
                });
    }

    /**
     * Claims one gift; sid is added to the query only when the gift carries one.
     */
    public void receiveGift(GiftBean.Gift gift) {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        builder.append("&giftId=" + gift.giftId);
        if (gift.sid != null)
            builder.append("&sid=" + gift.sid);
        String params = StringUtils.AESencryption(this, builder, "https://www.sdk.example/sdkv2/cdk/receiveGift");

        Soul.loopGet(params)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> bean = response.body();
                        if (response.body().isSuccess()) {
                            String res = StringUtils.AESdecrypt(bean.result.data, bean.result.key);
                            ReceiveGiftBean receiveGiftBean = new Gson().fromJson(res, ReceiveGiftBean.class);

                            // Status 0 switches to the claimed tab, which reloads that list so the
                            // new gift appears there; other statuses only show the server message.
                            if (receiveGiftBean.status == 0) {
                                showTab(1);
                            }
                            // For phone-only gifts the shared tips flag is cleared after any
                            // successful response, whatever the status.
                            if (gift.isMobileCdk == 1)
                                StringUtils.tips = false;
                            ToastUtil.showToast(XYGiftActivity.this, response.body().msg, 3);

                        } else {
                            ToastUtil.showToast(XYGiftActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    //已领取加载
    public void loadReceiveList() {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);


        String params = StringUtils.AESencryption(this, builder, "https://www.sdk.example/sdkv2/cdk/giftReceiveList");
        Soul.loopGet(params)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        // Mirrors the check in loadGiftList: a reply that lands after the user
                        // went back to tab 0 is ignored.
                        if (tabIndex != 1)
                            return;
                        XYCommonResp<EncryptedPayload> bean = response.body();
                        if (response.body().isSuccess()) {
                            String res = StringUtils.AESdecrypt(bean.result.data, bean.result.key);
                            GiftReceiveListBean receiveList = new Gson().fromJson(res, GiftReceiveListBean.class);
                            if (receiveList.giftList != null) {
                                // Each claimed gift gets the copy label and the theme colours, and
                                // is written to the log.
                                XYGiftActivity.this.receivedGifts = receiveList.giftList;
                                for (int i = 0; i < XYGiftActivity.this.receivedGifts.size(); i++) {
                                    GiftReceiveListBean.Gift gift = XYGiftActivity.this.receivedGifts.get(i);
                                    gift.isRedemption = "复制";
                                    gift.btTextColor = XYTheme.buttonColor;
                                    gift.btBackColor = XYTheme.mainColor;
                                    LogUtil.info(gift.toString());
                                }

                            } else {
                                // A success with no list clears the tab without a toast, unlike
                                // the unclaimed tab, which shows the server message.
                                XYGiftActivity.this.receivedGifts.clear();
                            }
                        } else {
                            XYGiftActivity.this.receivedGifts.clear();
                            ToastUtil.showToast(XYGiftActivity.this, response.body().msg, 2);
                        }
                        // Mode 1 is passed here, where the unclaimed list passes 0 to its own
                        // adapter.
                        GiftReceiveAdapter adapter =
                                new GiftReceiveAdapter(XYGiftActivity.this, XYGiftActivity.this.receivedGifts, 1);
                        XYGiftActivity.this.giftListView.setAdapter(adapter);
                    }
                });

    }


    @Override
    public void onMessage(Message msg) {
        // what 0 asks to claim the gift stored under "gift"; what 1 copies the code of the claimed
        // gift stored under "bundle". Any other value is ignored.
        switch (msg.what) {
            case 0:
                checkBindAndReceive((GiftBean.Gift) msg.getData().getSerializable("gift"));
                break;
            case 1:
                GiftReceiveListBean.Gift receiveGift = (GiftReceiveListBean.Gift) msg.getData().getSerializable("bundle");
                // Copies giftCode to the clipboard through StringUtils, then confirms with a
                // toast.
                StringUtils.copyText(receiveGift.giftCode, context);
                ToastUtil.showToast(this, "礼包码已复制", 3);
                break;
        }

    }

    /**
     * Gifts with isMobileCdk 1 require a bound phone, so the user's status is fetched first; every
     * other gift is claimed at once.
     */
    private void checkBindAndReceive(GiftBean.Gift gift) {
        if (gift.isMobileCdk == 1) {
            String params = "bd_vid=" + StringUtils.bdVid +
                    "&design_id=" + StringUtils.desginId +
                    "&token=" + XYSdk.userInfo.token +
                    "&uid=" + XYSdk.userInfo.id;
            params = StringUtils.AESencryption(this, new StringBuilder(params),
                    "https://www.sdk.example/sdkv2/profile/getUserStatus");
            //检测绑定手机号
            Soul.loopGet(params)
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                    }, context) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                            XYCommonResp<EncryptedPayload> bean = response.body();
                            // A failed status request shows nothing and does not claim the gift.
                            if (response.body().isSuccess()) {
                                String res = StringUtils.AESdecrypt(bean.result.data, bean.result.key);
                                XY2AccountManagement userMoreInfo = new Gson().fromJson(res, XY2AccountManagement.class);
                                // TextUtils.equals(null, null) is true, so both an empty and a
                                // missing bindPhone stop the claim and prompt the user to bind a
                                // phone.
                                if (!TextUtils.equals(userMoreInfo.bindPhone, "") && !TextUtils.equals(userMoreInfo.bindPhone, null)) {
                                    receiveGift(gift);
                                } else {
                                    ToastUtil.showToast(context, "绑定手机后才能领取本礼包哦~", 1);
                                }
                            }
                        }
                    });
        } else {
            receiveGift(gift);
        }


    }
}
