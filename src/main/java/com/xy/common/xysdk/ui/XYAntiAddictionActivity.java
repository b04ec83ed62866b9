/*
 * Shows an anti-addiction notice screen whose text, button label and click behaviour are chosen by
 * integer extras from the launching Intent. onCreate styles the views from XYTheme and copies the
 * extras into fields. It then calls updateContent, which fills the texts for the user type and
 * calls setClickListeners; those close-icon and button handlers switch on the same userType.
 * Depending on the type, a click closes the screen, opens real-name entry, finishes or reopens the
 * pay screen, asks to switch account through showSwitchAccountDialog, or completes a pending login
 * through handleLoginSuccess. State is shared with the rest of the SDK through static fields on
 * StringUtils, XYSdk and XYLoginCenter, and through "activity_control" broadcasts that carry a
 * close_all code.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.ClickableSpanHelper;

public class XYAntiAddictionActivity
  extends BaseControlActivity
{
  private ImageView closeIcon;
  private Button realNameButton;
  private TextView titleText;
  private LinearLayout backgroundLayout;
  private LinearLayout contentLayout;
  private LinearLayout titleLayout;
  private TextView explainText;
  private int loginType = 0;
  private TextView realNameText;
  /**
   * Both default to 0 and are consulted only for user types 3 to 5, where a value of 1 picks the
   * notice. specLimit is tested first, so it wins when both are 1.
   */
  private int specLimit = 0, accumLimit = 0;
  /**
   * Selects the branch in updateContent and in both click handlers. The default 0, used when the
   * extra is absent, matches no case, so only the title is set and neither click does anything.
   */
  private int userType = 0;
  /**
   * Only the value 2 matters. For user type 1 it makes the close icon ask to switch account
   * instead of letting the user continue.
   */
  private int unsmzLimitLogin = 0;
  
  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout and view ids are looked up by resource name through ResUtil, so these names must
    // match the packaged resources exactly.
    setContentView(ResUtil.getIdentifier(this, "layout", "dialog_antiaddiction"));
    
    this.titleText = (TextView)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
    this.closeIcon = (ImageView)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));
    this.closeIcon.setVisibility(View.VISIBLE);
    this.realNameText = (TextView)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_realname"));
    this.explainText = (TextView)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_explain"));
    this.realNameButton = (Button)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_realname"));
    this.titleLayout = (LinearLayout)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_ll_tile_realname"));
    this.backgroundLayout = (LinearLayout)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_realname_bg_shape"));
    this.contentLayout = (LinearLayout)findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_realname"));
    this.titleLayout.setVisibility(View.VISIBLE);
    ViewStyleUtils.setBackgroundImage(this, this.backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
    this.closeIcon.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_new_cloes.png"));
    // The two corner drawables take the four radius slots in opposite order (zero, zero, radius,
    // radius versus radius, radius, zero, zero). The content height is UIHeight minus titleHeight,
    // so together the title and content fill the full UI height.
    this.contentLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, this.contentLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight, XYTheme.backgroundColor, 0.0F, 0.0F, XYTheme.UIRadius, XYTheme.UIRadius));
    this.titleLayout.setBackground(ViewStyleUtils.createCornerDrawable(this, this.titleLayout, XYTheme.UIWidth, XYTheme.titleHeight, XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0.0F, 0.0F));
    this.realNameButton.setBackground(ViewStyleUtils.createRoundDrawable(this, this.realNameButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
    ViewStyleUtils.setTextStyle(this.realNameButton, XYTheme.buttonSize, XYTheme.buttonColor);
    ViewStyleUtils.setTextStyle(this.realNameText, XYTheme.accountSize, XYTheme.primaryColor);
    ViewStyleUtils.setTextStyle(this.explainText, XYTheme.accountSize, XYTheme.mainColor);
    ViewStyleUtils.setTextStyle(this.titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
    
    // The extras must be read before updateContent runs, because it and the click handlers branch
    // on these fields. Each missing extra falls back to 0.
    Intent intent = getIntent();
    this.userType = intent.getIntExtra("usertype", 0);
    this.loginType = intent.getIntExtra("logintype", 0);
    this.specLimit = intent.getIntExtra("spec_limit", 0);
    this.accumLimit = intent.getIntExtra("accum_limit", 0);
    this.unsmzLimitLogin = intent.getIntExtra("unsmz_limit_login", 0);
    // The user type is also copied to a static field on StringUtils, where code outside this class
    // can read it.
    StringUtils.antiAddictionLoginType = this.userType;
    
    updateContent();
    // The static reference is stored only after the content is built. It keeps pointing at this
    // instance after finish() until it is reassigned.
    StringUtils.addictionLoginActivity = this;
  }
  
  /**
   * Public, so it can be rerun. Every call ends by reinstalling both click listeners through
   * setClickListeners, which replaces the previous ones.
   */
  public void updateContent () {
    this.titleText.setText("温馨提示");
    switch (this.userType) {
      case 1:
        String loginNotice = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname"));
        // Unlike the other cases, the last pair of offsets is fixed at 29 and 45 rather than
        // counted from the text length, so it depends on the exact wording of the xyyou_realname
        // string. The first end offset is the length minus 30, for example 30 for a 60-character
        // notice.
        ClickableSpanHelper.setClickableText(this, this.realNameText, loginNotice, true, XYTheme.primaryColor, 0, loginNotice.length() - 30, 0, true, 29, 45, new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity((new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)).putExtra("code", "2"));
          }
        });
        
        String loginPrompt = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname_prompt"));
        // The prompt offsets run from the length minus 4 to the length. For a 20-character prompt
        // they are 16 and 20, covering the final four characters; clicking there opens the service
        // screen.
        ClickableSpanHelper.setClickableText(this, this.explainText, loginPrompt, true, XYTheme.highLevelColor, loginPrompt.length() - 4, loginPrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
          }
        });
        
        this.realNameButton.setText("立即实名");
        // Each displayed notice sets the shared isOpenisclick flag. The close icon and the switch
        // dialog clear it again when a user is logged in.
        StringUtils.isOpenisclick = true;
        break;
      
      case 3:
      case 4:
      case 5:
        // specLimit is checked before accumLimit. If neither is 1, the texts and button label stay
        // as the layout defines them, yet the flag below is still set.
        if (this.specLimit == 1) {
          String hoursNotice = getString(ResUtil.getIdentifier(this, "string", "xyyou_realnameone"));
          // Offsets are counted back from the end of the text. For a 50-character notice the
          // values passed are 0, 24 and then 25, 50.
          ClickableSpanHelper.setClickableText(this, this.realNameText, hoursNotice, true, XYTheme.primaryColor, 0, hoursNotice.length() - 26, 0, true, hoursNotice.length() - 25, hoursNotice.length(), new View.OnClickListener() {
            
            @Override
            public void onClick (View view) {
              XYAntiAddictionActivity.this.startActivity((new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)).putExtra("code", "2"));
            }
          });
          
          String hoursPrompt = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname_promptone"));
          ClickableSpanHelper.setClickableText(this, this.explainText, hoursPrompt, true, XYTheme.highLevelColor, hoursPrompt.length() - 4, hoursPrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
            
            @Override
            public void onClick (View view) {
              XYAntiAddictionActivity.this.startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
            }
          });
          this.realNameButton.setText("好的");
        } 
        else if (this.accumLimit == 1) {
          String dailyNotice = getString(ResUtil.getIdentifier(this, "string", "xyyou_realnamefour"));
          // Same scheme with a 35/34 split from the end. For a 60-character notice the values are
          // 0, 25 and then 26, 60.
          ClickableSpanHelper.setClickableText(this, this.realNameText, dailyNotice, true, XYTheme.primaryColor, 0, dailyNotice.length() - 35, 0, true, dailyNotice.length() - 34, dailyNotice.length(), new View.OnClickListener() {
            
            @Override
            public void onClick (View view) {
              XYAntiAddictionActivity.this.startActivity((new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)).putExtra("code", "2"));
            }
          });
          
          String dailyPrompt = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname_promptfour"));
          ClickableSpanHelper.setClickableText(this, this.explainText, dailyPrompt, true, XYTheme.highLevelColor, dailyPrompt.length() - 4, dailyPrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
            
            @Override
            public void onClick (View view) {
              XYAntiAddictionActivity.this.startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
            }
          });
          this.realNameButton.setText("好的");
        } 
        StringUtils.isOpenisclick = true;
        break;
      
      case 6:
        String minorNotice = getString(ResUtil.getIdentifier(this, "string", "xyyou_realnametwo"));
        // Here the split is 15/14 from the end, and the button offers an account switch instead of
        // verification.
        ClickableSpanHelper.setClickableText(this, this.realNameText, minorNotice, true, XYTheme.primaryColor, 0, minorNotice.length() - 15, 0, true, minorNotice.length() - 14, minorNotice.length(), new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity((new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)).putExtra("code", "2"));
          }
        });
        
        String minorPrompt = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname_prompttwo"));
        ClickableSpanHelper.setClickableText(this, this.explainText, minorPrompt, true, XYTheme.highLevelColor, minorPrompt.length() - 4, minorPrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
          }
        });
        
        this.realNameButton.setText("切换账号");
        StringUtils.isOpenisclick = true;
        break;
      
      // Type 999 closes the screen at once. setClickListeners below still runs on the finishing
      // activity.
      case 999:
        finish();
        break;
      
      case 7:
        String payNotice = getString(ResUtil.getIdentifier(this, "string", "xyyou_realnamethree"));
        // Split is 12/11 from the end. For a 40-character notice the values are 0, 28 and then 29,
        // 40.
        ClickableSpanHelper.setClickableText(this, this.realNameText, payNotice, true, XYTheme.primaryColor, 0, payNotice.length() - 12, 0, true, payNotice.length() - 11, payNotice.length(), new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity((new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)).putExtra("code", "2"));
          }
        });
        
        String payPrompt = getString(ResUtil.getIdentifier(this, "string", "xyyou_realname_promptthree"));
        ClickableSpanHelper.setClickableText(this, this.explainText, payPrompt, true, XYTheme.highLevelColor, payPrompt.length() - 4, payPrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
          
          @Override
          public void onClick (View view) {
            XYAntiAddictionActivity.this.startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
          }
        });
        
        this.realNameButton.setText("立即实名");
        StringUtils.isOpenisclick = true;
        break;
    } 
    setClickListeners();
  }

  private void setClickListeners () {
    this.closeIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View view) {
        switch (userType) {
          case 3:
          case 4:
          case 5:
            showSwitchAccountDialog();
            break;
          case 6:
            // For types 6 and 7, closing clears isOpenisclick only when a user is logged in, then
            // ends this screen and clears isPayAction.
            if (StringUtils.isLogined) {
              StringUtils.isOpenisclick = false;
            }

            finish();
            StringUtils.isPayAction = false;
            // With pay_smz "2", or "3" together with realnamerules 2, the pay screen held in
            // StringUtils.payActivity is finished. Any other setting, or null settings, reopens
            // the pay frame instead.
            if ((XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "3") && StringUtils.realnamerules == 2)
                    || (XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "2"))) {
              StringUtils.payActivity.finish();
            } else {
              XYPayDialogActivity.showPayFrame();
            }
            break;
          case 1:
            // For type 1, unsmzLimitLogin 2 forces the switch-account dialog. Otherwise closing
            // continues without real-name entry, and if no user is marked logged in yet, the login
            // flow is finished here.
            if (unsmzLimitLogin == 2) {
              showSwitchAccountDialog();
            } else {
              finish();
              if (!StringUtils.isLogined) {
                StringUtils.isOpenisclick = false;
                handleLoginSuccess();
              }
            }
            break;
          case 7:
            if (StringUtils.isLogined) {
              StringUtils.isOpenisclick = false;
            }
            finish();
            StringUtils.isPayAction = false;
            // Same pay-screen decision as for type 6. Because && binds tighter than ||, this
            // unparenthesised form evaluates exactly like the one above.
            if (XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "3") && StringUtils.realnamerules == 2
                    || XYSdk.settings != null && TextUtils.equals(XYSdk.settings.pay_smz, "2")) {
              StringUtils.payActivity.finish();
            } else {
              XYPayDialogActivity.showPayFrame();
            }
            break;
          case 999:
            finish();
            break;
        }
      }
    });

    this.realNameButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View view) {
        // The main button offers an account switch for types 3 to 6 and real-name entry for types
        // 1 and 7. For 1 and 7 the entry screen is started before this one finishes.
        switch (userType) {
          case 3:
          case 4:
          case 5:
          case 6:
            showSwitchAccountDialog();
            break;
          case 1:
          case 7:
            XYLoginCenter.instance().openRealName(XYAntiAddictionActivity.this);
            finish();
            break;
          case 999:
            finish();
            break;
        }
      }
    });
  }

  public void showSwitchAccountDialog () {
    // show() comes before setContentView because an AlertDialog builds its own content when it is
    // first shown, so the custom layout must replace it afterwards. The views are then found in
    // the dialog's window.
    AlertDialog dialog = (new AlertDialog.Builder(this)).create();
    dialog.show();
    dialog.setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_dialog_select"));
    TextView contentText = (TextView)dialog.getWindow().findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_content_dialog"));
    TextView okText = (TextView)dialog.getWindow().findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_ok_dialog"));
    TextView cancelText = (TextView)dialog.getWindow().findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_cancel_dialog"));
    // The view with the ok id carries the cancel label and only dismisses. The view with the
    // cancel id carries the confirm label and performs the switch, so keep ids and handlers paired
    // when editing the layout.
    okText.setText("取消");
    cancelText.setText("确定");
    ViewStyleUtils.setTextStyle(cancelText, XYTheme.buttonSize, XYTheme.buttonColor);
    cancelText.setBackground(ViewStyleUtils.createCornerDrawable(this, cancelText, 0, 0, XYTheme.mainColor, 0.0F, 0.0F, 0.0F, XYTheme.UIRadius));
    contentText.setText("确定切换其他账号？");
    cancelText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View view) {
        // Confirming sets loginType to 1, finishes any pay screen, logs out, and then broadcasts
        // close_all 6 on "activity_control" to the other listening screens before finishing this
        // one.
        StringUtils.loginType = 1;
        dialog.dismiss();
        if (StringUtils.payActivity != null) {
          StringUtils.payActivity.finish();
        }
        XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 6);
        sendBroadcast(intent);
        finish();
      }
    });

    okText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        dialog.dismiss();
      }
    });

    // This runs as soon as the dialog opens, so a logged-in user's isOpenisclick flag is cleared
    // whether they then confirm or cancel.
    if (StringUtils.isLogined) {
      StringUtils.isOpenisclick = false;
    }
  }

  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) {
    // swallow the back key so the dialog cannot be dismissed with it
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      return true;
    }
    // Every other key, and the release of the back key, goes through the normal handling.
    return super.onKeyDown(keyCode, event);
  }

  private void handleLoginSuccess () {
    // The display name falls back to the account when uname is null or empty. XYSdk.userInfo must
    // already be set before this method runs.
    String name = !TextUtils.isEmpty(XYSdk.userInfo.uname) ? XYSdk.userInfo.uname : XYSdk.userInfo.account;
    // The toast is wrapped so that an exception while showing it does not stop the login steps
    // that follow.
    try {
      ToastUtil.showToast(StringUtils.gameActivity, name + "，欢迎登录！");
    } catch (Exception e) {
      e.printStackTrace();
    }
    XYLoginCenter.instance();
    XYLoginCenter.getPayUser(this, XYSdk.userInfo.id, XYSdk.userInfo.from);
    XYLoginCenter.instance();
    // Setting canShowLogin to false and isLogined to true marks the session as logged in. A later
    // close of a type-1 notice therefore skips this method.
    XYLoginCenter.canShowLogin = false;
    StringUtils.isLogined = true;
    // The close_all 2 broadcast on "activity_control" tells the other listening screens that login
    // has completed.
    Intent intent = new Intent("activity_control");
    intent.putExtra("close_all", 2);
    sendBroadcast(intent);
    if (StringUtils.isLoginShowWindow) {
      XYLoginCenter.instance();
      XYLoginCenter.showPromoWindow(StringUtils.gameActivity, "2");
    }
    XYLoginCenter.instance().loginMultiple(this, XYSdk.userInfo);
    // The success callback is posted 500 ms later on a Handler bound to the calling thread's
    // Looper. It reads XYSdk.userInfo when it runs, not when it is posted.
    if (XYLoginCenter.callback != null) {
      (new Handler()).postDelayed(new Runnable() {
        @Override
        public void run () {
          XYLoginCenter.callback.onLoginSuccess(XYSdk.userInfo);
        }
      }, 500L);
    }
  }
}
