/*
 * Builds the float ball and its pop-out menu as plain views in code, using the context given to
 * setup, so setup must run before getFloatView or the menu builders because every view and every
 * dp conversion uses that context. getFloatView stacks a ball icon and a red dot in a FrameLayout
 * and keeps the dot in a field, so updateRedDotAlign can move it when the ball docks on the other
 * side. menu puts a new ball icon on one end and three equal-weight text items on the rest. Each
 * item carries a tag that open turns into the activity it starts. Colours, radius and text size
 * come from XYTheme, and the icon picture comes from the SDK settings.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.FloatBean;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatConfig;
import com.ys.floatingitem.FloatItem;

/**
 * 悬浮球菜单
 * The views of the float ball: the 50 dp ball with its red dot, and the 275 x 100 dp menu that
 * opens account management, gifts and the user centre page. The menu's ball icon
 * (float_menu_left_iv) is at its left end, or at its right end when the ball docks right.
 */
public class FloatMenu {

    /**
     * open dispatches on these tags; any tag other than the first two falls through to the user
     * centre page.
     */
    private static final int TAG_ACCOUNT = 1, TAG_GIFT = 2, TAG_CENTER = 3;

    private static FloatMenu instance;
    private Context context;
    /**
     * Holds only the dot from the latest getFloatView call, so updateRedDotAlign moves just that
     * one.
     */
    private ImageView redDot;

    /**
     * Created on the first call; the context it uses is the one from the latest setup call.
     */
    public static FloatMenu getInstance() {
        if (instance == null) {
            instance = new FloatMenu();
        }
        return instance;
    }

    public void setup(Context context) {
        this.context = context;
    }

    public View getFloatView() {
        FrameLayout ball = new FrameLayout(context);
        // The icon is added first so the dot, added after it, is drawn on top.
        ball.addView(ballIcon(), new FrameLayout.LayoutParams(dp(50), dp(50)));
        redDot = new ImageView(context);
        redDot.setClickable(true);
        redDot.setBackground(oval("#ff0000"));
        // Visibility is read from StringUtils.tips once, when the view is built.
        redDot.setVisibility(StringUtils.tips ? View.VISIBLE : View.GONE);
        ball.addView(redDot, new FrameLayout.LayoutParams(dp(10), dp(10)));
        // Runs after addView so that getLayoutParams returns the FrameLayout params set just
        // above.
        updateRedDotAlign(FloatConfig.isRight);
        return ball;
    }

    public View layoutLeftMenu() {
        return menu(false);
    }

    public View layoutRightMenu() {
        return menu(true);
    }

    /** The red dot sits on the ball's side that faces the screen. */
    public void updateRedDotAlign(boolean isRight) {
        // redDot is null until getFloatView has run, so a call before that does nothing.
        if (redDot != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) redDot.getLayoutParams();
            // For example, with isRight true the gravity is TOP|LEFT and the dot sits on the
            // ball's upper-left corner.
            params.gravity = Gravity.TOP | (isRight ? Gravity.LEFT : Gravity.RIGHT);
            redDot.setLayoutParams(params);
        }
    }

    private View menu(boolean ballRight) {
        LinearLayout menu = new LinearLayout(context);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(XYTheme.floatBacKColor));
        background.setCornerRadius(dp(XYTheme.floatRadioLessThan4));
        menu.setBackground(background);
        ImageView icon = ballIcon();
        // Both the left and right menus give the icon the same id, so it can be found whichever
        // side it is on.
        icon.setId(ResUtil.getIdentifier(context, "id", "float_menu_left_iv"));
        if (!ballRight) {
            menu.addView(icon, new LinearLayout.LayoutParams(dp(50), dp(50)));
        }
        // Width 0 with weight 1 splits the width left after the 50 dp icon evenly; in a 275 dp
        // menu each item gets (275 - 50) / 3 = 75 dp.
        for (FloatBean bean : new FloatBean[]{bean(TAG_ACCOUNT, "账号"), bean(TAG_GIFT, "礼包"), bean(TAG_CENTER, "用户中心")}) {
            menu.addView(item(bean), new LinearLayout.LayoutParams(0, dp(100), 1));
        }
        if (ballRight) {
            menu.addView(icon, new LinearLayout.LayoutParams(dp(50), dp(50)));
        }
        return menu;
    }

    private ImageView ballIcon() {
        ImageView icon = new ImageView(context);
        icon.setClickable(true);
        icon.setBackground(oval(XYTheme.mainColor));
        // With no configured icon URL, the ball shows only the theme-coloured oval.
        if (XYSdk.settings != null && !TextUtils.isEmpty(XYSdk.settings.floatIconSet)) {
            Glide.with(context).load(XYSdk.settings.floatIconSet).into(icon);
        }
        return icon;
    }

    private TextView item(final FloatBean bean) {
        TextView item = new TextView(context);
        item.setText(bean.name);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(XYTheme.accountSize);
        item.setTextColor(Color.WHITE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(bean.tag);
            }
        });
        return item;
    }

    private void open(int tag) {
        Intent intent;
        if (tag == TAG_ACCOUNT) {
            intent = new Intent(context, XYAccountManagementActivity.class);
        } else if (tag == TAG_GIFT) {
            intent = new Intent(context, XYGiftActivity.class);
        } else {
            intent = new Intent(context, FloatActivity.class);
            // The pivot extras are added only when a float item exists; otherwise FloatActivity
            // gets none.
            FloatItem ball = FloatBallHelper.getFloatItem();
            if (ball != null) {
                intent.putExtra("activity_animation_pivotx", ball.getPositionX())
                        .putExtra("activity_animation_pivoty", ball.getPositionY());
            }
        }
        context.startActivity(intent);
    }

    private static FloatBean bean(int tag, String name) {
        FloatBean bean = new FloatBean();
        bean.tag = tag;
        bean.name = name;
        return bean;
    }

    private GradientDrawable oval(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme colours must be valid colour strings.
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }

    private int dp(int value) {
        // Converts dp to pixels for the density of the context from setup.
        return DensityUtils.dip2px(context, value);
    }
}
