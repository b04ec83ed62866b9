/*
 * Shows a real-name verification form for a person's name and ID number, styled from XYTheme
 * values, and sends it encrypted to the server. onCreate finds the views and calls initDatas,
 * which styles them, picks the prompt text and wires the listeners. The OK button runs
 * validateInput and then submitVerification. Its callback decrypts a PayOrder, updates
 * XYSdk.userInfo and branches on the shared StringUtils.antiAddictionType flag to finish login,
 * show anti-addiction limits, hand off to payment or request a relogin. The close button branches
 * on the same shared flags, and the back key is swallowed, so closing or submitting are the only
 * ways out.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.xy.common.xysdk.PayOrder;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ClickableSpanHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 实名认证页面
 */
public class XYRealNameActivity extends BaseControlActivity {
	private LinearLayout bgLayout;
	private TextView titleText, promptText, nameLabel, cardLabel;
	private RelativeLayout titleLayout, nameLayout, cardLayout, realBgLayout;
	private ImageView backButton, closeButton;
	private Button okButton;
	private EditText nameInput, cardInput;
	/**
	 * Set by validateInput and read later by submitVerification and its success callback, which
	 * copies them into StringUtils when opened from account management.
	 */
	private String realName, idCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View ids are looked up by name at runtime through ResUtil, so a renamed layout resource
		// makes findViewById return null here and fail later in initDatas.
		setContentView(ResUtil.getIdentifier(this, "layout", "activity_real_name"));
		bgLayout = (LinearLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_realname_bg"));
		realBgLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_real_bg"));
		titleText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
		backButton = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
		closeButton = (ImageView) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
		promptText = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "tv_title_prompt"));
		nameLabel = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "tv_name"));
		cardLabel = (TextView) findViewById(ResUtil.getIdentifier(this, "id", "tv_card"));
		nameLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "rl_name"));
		cardLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "rl_card"));
		nameInput = (EditText) findViewById(ResUtil.getIdentifier(this, "id", "et_name"));
		cardInput = (EditText) findViewById(ResUtil.getIdentifier(this, "id", "et_card"));
		titleLayout = (RelativeLayout) findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_payquery_title"));
		okButton = (Button) findViewById(ResUtil.getIdentifier(this, "id", "bt_ok"));
		// Must run after all the findViewById calls above, because initDatas styles those views
		// and setListeners attaches to closeButton and okButton.
		initDatas();
	}

	@Override
	public void initDatas() {
		ViewStyleUtils.setBackgroundImage(XYRealNameActivity.this, bgLayout, XYTheme.bigdialogbackgroundColorWidth,
				XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
		realBgLayout
				.setBackground(ViewStyleUtils.createRoundDrawable(this, realBgLayout, XYTheme.UIWidth, XYTheme.UIHeight,
						XYTheme.backgroundColor, XYTheme.UIRadius));
		titleLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, titleLayout, XYTheme.UIWidth, XYTheme.titleHeight,
				XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0.0F, 0.0F));
		closeButton.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
		ViewStyleUtils.setTextStyle(promptText, XYTheme.buttonSize, XYTheme.supportColor);
		ViewStyleUtils.setImageBackground(this, nameLayout, "xyyou2_inputbox_bg.png");
		ViewStyleUtils.setImageBackground(this, cardLayout, "xyyou2_inputbox_bg.png");
		ViewStyleUtils.setTextStyle(nameLabel, XYTheme.accountSize, XYTheme.primaryColor);
		ViewStyleUtils.setTextStyle(nameInput, XYTheme.buttonSize, XYTheme.primaryColor);
		ViewStyleUtils.setTextStyle(cardLabel, XYTheme.accountSize, XYTheme.primaryColor);
		ViewStyleUtils.setTextStyle(cardInput, XYTheme.buttonSize, XYTheme.primaryColor);
		nameInput.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));//输入框提示文字颜色
		cardInput.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
		ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
		okButton.setBackground(ViewStyleUtils.createRoundDrawable(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
				XYTheme.mainColor, XYTheme.buttonRadius));
		ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
		titleText.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_user_real")));
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		setListeners();
		// The prompt depends on how the page was reached. A pay entry with nonzero realnamerules
		// uses the server-supplied copy only when it is non-empty, and otherwise keeps the
		// layout's own text. A pay entry with realnamerules 0 uses the pay string resource.
		if (StringUtils.isPayAction) {//是支付过来的
			if (StringUtils.realnamerules != 0) {
				if (!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)) {
					promptText.setText(StringUtils.realnameremindcopywriter);
				}
			} else {
				promptText.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_agreement_dialog_pay")));
			}
		} else {
			// For a string of 20 characters the clickable range is 16 to 20, so the string
			// resource must end with the four-character link text.
			String cont = getString(ResUtil.getIdentifier(this, "string", "xyyou_agreement_realname"));
			// 末尾4个字符可点击，打开服务页
			ClickableSpanHelper.setClickableText(XYRealNameActivity.this, promptText, cont, true,
					XYTheme.highLevelColor, cont.length() - 4, cont.length(),
					0, false, 0, 0, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
						}
					});
		}
	}

	@Override
	public void setListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anti-addiction types 1, 2 and 3 take this path. Any other value falls through to
				// the login-callback handling in the outer else.
				if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3
						|| StringUtils.antiAddictionType == 2) {
					// Login may go ahead without verification here, so closing completes the login
					// when the user is not logged in yet.
					if (StringUtils.antiAddictionLoginType == 1
							&& StringUtils.unsmz_limit_login == 1) {
						finish();
						if (!StringUtils.isLogined) {
							StringUtils.isOpenisclick = false;
							onLoginComplete();
						}
					} else if (StringUtils.antiAddictionLoginType == 7) {
						StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdk.userInfo.id,
								"pay_realname_close_click", "1");
						finish();
						StringUtils.isPayAction = false;
						// The pay activity finishes when pay_smz is "2", or when pay_smz is "3"
						// with realnamerules 2. Otherwise the pay frame is shown again.
						if ((XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "3")
								&& StringUtils.realnamerules == 2)
								|| (XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "2"))) {
							StringUtils.payActivity.finish();
						} else {
							XYPayDialogActivity.showPayFrame();
						}
					} else {
						// Any other login type asks whether to switch accounts rather than letting
						// the user leave unverified.
						showSwitchAccountDialog();
					}
				} else {
					KeyboardUtils.hideKeyboard(nameInput, XYRealNameActivity.this);
					KeyboardUtils.hideKeyboard(cardInput, XYRealNameActivity.this);
					// With no login callback registered there is nobody to notify, so the page
					// just closes.
					if (StringUtils.loginCallBack == null) {
						finish();
						return;
					}
					// Checked in order, so a pay-flow close with pay_smz "2" sends onClose even
					// when the user status is "3" or "2". StringUtils.init runs after whichever
					// callback fires.
					if (XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "2")
							&& StringUtils.isPayAction) {
						StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdk.userInfo.id,
								"pay_realname_close_click", "1");
						StringUtils.isPayAction = false;
						StringUtils.loginCallBack.onClose();
					} else if (TextUtils.equals(XYSdk.userInfo.status, "3") && !StringUtils.isFromManger) {
						StringUtils.loginCallBack.relogin("0");
					} else if (TextUtils.equals(XYSdk.userInfo.status, "2")) {
						StringUtils.loginCallBack.onClose();
					}
					StringUtils.init();
					finish();
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateInput();
			}
		});
	}

	/**
	 * Builds the switch-account confirmation on the generic select layout. The view named
	 * tvCancelDialog gets the confirm label and the logout action, while tvOkDialog gets the
	 * cancel label and only dismisses.
	 */
	public void showSwitchAccountDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// setContentView is called after show, because the AlertDialog window only has its decor
		// once it is shown.
		dialog.setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_dialog_select"));
		TextView tvContentDialog = (TextView) dialog.getWindow()	//内容文字
				.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
		TextView tvOkDialog = (TextView) dialog.getWindow()
				.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
		TextView tvCancelDialog = (TextView) dialog.getWindow()
				.findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));

		tvOkDialog.setText("取消");
		tvCancelDialog.setText("确定");
		ViewStyleUtils.setTextStyle(tvCancelDialog, XYTheme.buttonSize, XYTheme.buttonColor);
		tvCancelDialog.setBackground(ViewStyleUtils
				.createCornerDrawable(this, tvCancelDialog, 0, 0, XYTheme.mainColor, 0.0F, 0.0F, 0.0F, XYTheme.UIRadius));

		tvContentDialog.setText("确定切换其他账号？");
		tvCancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming logs out, closes this page and also ends any pending pay activity
				// left open behind it.
				StringUtils.loginType = 1;
				dialog.dismiss();
				XYLoginCenter.instance().logout(XYRealNameActivity.this);
				finish();
				if (StringUtils.isOpenisclick) {
					StringUtils.isOpenisclick = false;
				}
				if (StringUtils.payActivity != null) {
					StringUtils.payActivity.finish();
				}
			}
		});
		tvOkDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Checks only that both fields are non-empty and that the ID length lies between 15 and 18
	 * inclusive. For example 17 characters passes and 14 fails. Content and checksum are not
	 * checked here.
	 */
	private void validateInput() {
		realName = nameInput.getText().toString();
		idCard = cardInput.getText().toString();
		if (TextUtils.isEmpty(realName)) {
			ToastUtil.showToast(XYRealNameActivity.this, "请输入正确的姓名",
					2);
			return;
		}

		if (TextUtils.isEmpty(idCard)) {
			ToastUtil.showToast(XYRealNameActivity.this, "请输入正确的身份证号码",
					2);
			return;
		}
		if (idCard.length() < 15 || idCard.length() > 18) {
			ToastUtil.showToast(XYRealNameActivity.this, "请输入正确的身份证号码",
					2);
			return;
		}

		submitVerification();
	}

	/**
	 * Sends account, uid and token from XYSdk.userInfo together with the entered name and ID
	 * number. The whole query is encrypted with the endpoint by StringUtils.AESencryption before
	 * the GET.
	 */
	private void submitVerification() {
		StringBuilder params = new StringBuilder().append("account=" + XYSdk.userInfo.account)
				.append("&uid=" + XYSdk.userInfo.id)
				.append("&token=" + XYSdk.userInfo.token)
				.append("&name=" + realName).append("&idNumber=" + idCard);

		String requestUrl = StringUtils.AESencryption(XYRealNameActivity.this, params,
				"https://api.gamesdk.example/sdkv2/profile/userVerified");
		Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
				new TypeToken<XYCommonResp<EncryptedPayload>>() {
				}, XYRealNameActivity.this) {
			@Override
			public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
				XYCommonResp<EncryptedPayload> verified = response.body();
				// On failure the server message is shown in a toast and the page stays open so the
				// user can correct the input.
				if (response.body().isSuccess()) {
					if (StringUtils.isOpenisclick) {
						StringUtils.isOpenisclick = false;
					}
					// The response body carries an encrypted payload with its own key. Decrypting
					// it gives the PayOrder JSON, whose status and unsmzLimitLogin update the
					// shared user state before any branch runs.
					String json = StringUtils.AESdecrypt(
							verified.result.data, verified.result.key);
					PayOrder payInfo = new Gson().fromJson(json, PayOrder.class);
					XYSdk.userInfo.status = payInfo.status;
					StringUtils.unsmz_limit_login = payInfo.unsmzLimitLogin;

					// Type 2 closes the SDK activities with a close_all 3 broadcast. If either
					// playLimit or timeLimit is 1 the anti-addiction notice is shown instead of
					// finishing the login.
					if (StringUtils.antiAddictionType == 2) {
						Intent intent = new Intent("activity_control");
						intent.putExtra("close_all", 3);
						sendBroadcast(intent);
						finish();
						if (payInfo.playLimit == 1 || payInfo.timeLimit == 1) {
							XYLoginCenter.instance().showAntiAddiction(
									StringUtils.gameActivity, payInfo.tip, 2,
									payInfo.playLimit, payInfo.timeLimit, payInfo.unsmzLimitLogin);
						} else {
							onLoginComplete();
						}
					} else if (StringUtils.antiAddictionType == 1) {
						// Type 1 only shows the limit notice when a limit is set. It does not
						// complete the login here.
						if (payInfo.playLimit == 1 || payInfo.timeLimit == 1) {
							XYLoginCenter.instance().showAntiAddiction(
									StringUtils.gameActivity, payInfo.tip, 1,
									payInfo.playLimit, payInfo.timeLimit, payInfo.unsmzLimitLogin);
						}
						finish();
					} else if (StringUtils.antiAddictionType == 3) {
						// Type 3 resumes the payment that triggered verification, using the order
						// returned by this call and the stored pay activity.
						finish();
						PayDispatcher.getInstance().handlePay(payInfo, StringUtils.payActivity);
					} else {
						// Only status "0" gets the success toast and the follow-up. Any other
						// status just closes the page.
						if (payInfo.status.equals("0")) {
							ToastUtil.showToast(XYRealNameActivity.this, response.body().msg,
									3);
							// When opened from account management, the verified values are kept in
							// StringUtils for that screen, and no relogin is requested. Otherwise the
							// login callback, when a login set one, is asked to relogin.
							if (StringUtils.isFromManger) {
								StringUtils.isbang = "1";
								StringUtils.realcard = idCard;
								StringUtils.realname = realName;
								StringUtils.init();
							} else {
								StringUtils.init();
								if (StringUtils.loginCallBack != null) {
									StringUtils.loginCallBack.relogin("0");
								}
							}
						}
						finish();
					}
				} else {
					ToastUtil.showToast(XYRealNameActivity.this, response.body().msg,
							2);
				}
			}
		});
	}

	/**
	 * Completes the login after verification. It greets the user by uname, or by account when
	 * uname is empty, then fetches pay user data, marks the session logged in, closes the SDK
	 * screens with a close_all 2 broadcast, and may show the promo window.
	 */
	private void onLoginComplete() {
		String name = XYSdk.userInfo.account;
		if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) name = XYSdk.userInfo.uname;
		try {
			// Wrapped in try because StringUtils.gameActivity is shared state that may not be
			// valid when this runs.
			ToastUtil.showToast(StringUtils.gameActivity, name + "，" + "欢迎登录！");
		} catch (Exception e) {
			e.printStackTrace();
		}
		XYLoginCenter.instance().getPayUser(XYRealNameActivity.this,
				XYSdk.userInfo.id, XYSdk.userInfo.from);
		XYLoginCenter.instance().initialized = false; //登录成功之后重置为false

		StringUtils.isLogined = true;
		Intent intent = new Intent("activity_control");
		intent.putExtra("close_all", 2);
		sendBroadcast(intent);

		if (StringUtils.isLoginShowWindow) {
			XYLoginCenter.instance().showPromoWindow(StringUtils.gameActivity, "2");
		}
		XYLoginCenter.instance().loginMultiple(this, XYSdk.userInfo);
		//通知登录成功
		if (XYLoginCenter.callback != null) {
			// The Handler is bound to the calling thread's looper. The success callback is delayed
			// by 500 ms so the close_all broadcast and the activity finishes are handled before
			// the game is told.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					XYLoginCenter.callback.onLoginSuccess(XYSdk.userInfo);
				}
			}, 500);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both the down and up events of the back key, so the system back action never
		// reaches this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
