/*
 * Shows a draggable floating ball and swaps it on click for a fixed side menu, rebuilding the
 * floating item each time. Each toggle runs in the same order: compute the new X/Y from the
 * current item, save it with saveFloatPosition, flip FloatConfig.isExpanded, remove the old item,
 * then call buildFloatItem. buildFloatItem reads that saved position back through
 * loadFloatPosition and picks the ball or the menu view from the flag. FloatConfig is the shared
 * state between these static methods and the floating library: the expanded flag, the dock side,
 * the dock-position flags and the start coordinates read by the move callbacks. Position and dock
 * side persist in the "floating_item" preferences, so the ball reappears where it was left.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;

import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatConfig;
import com.ys.floatingitem.FloatItem;
import com.ys.floatingitem.FloatManager;
import com.ys.floatingitem.OnFloatMoveListener;
import com.ys.floatingitem.OnFloatPositionListener;

public class FloatBallHelper {


    /**
     * 是否顶部对齐（显示在顶部）
     */
    private static boolean alignTop;

    /**
     * Delegates to addFloatBall, which replaces any item already shown.
     */
    public static void show(Activity activity) {
        addFloatBall(activity);
    }

    /**
     * Attaches one click listener that toggles open and closed: through expandFloat in landscape
     * and through collapseFloat otherwise. The listener passes itself on to every rebuild, so the
     * new item keeps the same toggle.
     */
    public static void addFloatBall(final Activity activity) {
        clearFloatItem();
        buildFloatItem(activity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatConfig.isLandscape) {//横屏
                    expandFloat(activity, this);
                } else {
                    collapseFloat(activity, this);
                }
            }
        });
        // A rebuild (each resume) keeps an open menu in place: not dragged, not half-hidden.
        getFloatItem().setDraggable(!FloatConfig.isExpanded);
        getFloatItem().setExpanded(FloatConfig.isExpanded);
    }

    /**
     * Portrait toggle: an open menu closes back to a 50dp ball, and a ball opens the 275dp menu.
     * On the right edge, X is set so the new item's right side meets the screen edge. For example,
     * on a 1080px screen at density 3 that gives 1080-150=930 for the ball and 1080-825=255 for
     * the menu. Y moves up half a ball (25dp) on opening and back down on closing, so a round trip
     * returns to the same Y. Exceptions are caught and only printed.
     */
    private static void collapseFloat(final Activity activity, final OnClickListener listener) {
        if (FloatConfig.isExpanded) {
            if (getFloatItem() != null) {

                try {
                    FloatItem fi = getFloatItem();
                    int h = DensityUtils.dip2px(activity, 25);// 半个小球
                    int dw = DensityUtils.dip2px(activity, 50);// 小球
                    // 自动判断一下展开后边界点坐标
                    if (FloatConfig.isRight) {// 在右边
                        int sw = FloatConfig.getScreenWidth(activity);
                        int newX = sw - dw;
                        fi.getView().setVisibility(View.INVISIBLE);
                        fi.setPositionX(newX);// x坐标，宽度
                    }
                    // buildFloatItem places the new item from the saved preferences, so the
                    // position must be written before the rebuild below.
                    saveFloatPosition(activity, fi.getPositionX(), fi.getPositionY() + h);
                    FloatConfig.isExpanded = false;
                    // The old item is removed and a new one is built from FloatConfig.isExpanded,
                    // so the flag must be updated before buildFloatItem.
                    clearFloatItem();
                    buildFloatItem(activity, listener);
                    showFloatItem();
                    getFloatItem().setDraggable(true);
                    getFloatItem().setExpanded(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getFloatItem() != null) {
                try {
                    FloatItem fi = getFloatItem();
                    int h = DensityUtils.dip2px(activity, 25);// 半个小球
                    // 275dp matches the expanded item width set in buildFloatItem, so a
                    // right-docked menu ends exactly at the screen edge.
                    int dw = DensityUtils.dip2px(activity, 275);// 左侧菜单宽度
                    // 自动判断一下展开后边界点坐标
                    if (FloatConfig.isRight) {// 在右边
                        int sw = FloatConfig.getScreenWidth(activity);
                        int newX = sw - dw;
                        fi.getView().setVisibility(View.INVISIBLE);
                        fi.setPositionX(newX);// x坐标，宽度
                    }
                    saveFloatPosition(activity, fi.getPositionX(), fi.getPositionY() - h);
                    FloatConfig.isExpanded = true;
                    clearFloatItem();
                    buildFloatItem(activity, listener);
                    showFloatItem();
                    // The open menu cannot be dragged until it is closed.
                    getFloatItem().setDraggable(false);

                    getFloatItem().setExpanded(true);

                    //右侧悬浮按钮 判断弹窗显示不开启
                    if(StringUtils.isFloatBallShowWindow){
                        XYLoginCenter.instance().showPromoWindow(activity, "3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Landscape toggle. Opening records the start X/Y in FloatConfig.collapseStartX/Y, which
     * refreshDockSide reads, and shifts a right-docked item left by 225dp. Closing shifts it right
     * by the same amount and sets Y from the dock flags. Example at density 3: a ball at X=930
     * opens at 930-675=255 and closes back at 255+675=930. Both branches then save, flip the flag
     * and rebuild in the same order as collapseFloat.
     */
    private static void expandFloat(final Activity activity, final OnClickListener listener) {
        if (FloatConfig.isExpanded) {
            if (getFloatItem() != null) {
                try {
                    FloatItem fi = getFloatItem();
                    int h = DensityUtils.dip2px(activity, 25);// 半个小球
                    int ballSize = DensityUtils.dip2px(activity, 50);// 小球
                    int x = fi.getPositionX(); // 获取小球的x坐标
                    int y = fi.getPositionY(); // ui上小球y
                    int screenHeight = FloatConfig.getScreenHeight(activity);
                    FloatConfig.expandStartX = x;
                    FloatConfig.itemWidth = fi.getView().getWidth();
                    FloatConfig.itemHeight = fi.getView().getHeight();
                    // 自动判断一下展开后边界点坐标
                    int dw = DensityUtils.dip2px(activity, 225);// 左侧菜单宽度
                    int newX = x + dw;
                    fi.getView().setVisibility(View.INVISIBLE);

                    if (FloatConfig.isRight) {// 在右边 调整x坐标
                        fi.setPositionX(newX);// x坐标，宽度
                    }
                    //调整y坐标
                    if (FloatConfig.isPortrait && FloatConfig.dockBottomCenter) { // 竖屏 底部居中
                        fi.setPositionY( FloatConfig.getScreenHeight(activity) - ballSize);// y坐标
                    } else if (!FloatConfig.isPortrait && FloatConfig.dockBottomCenter) {  // 横屏 底部居中
                        fi.setPositionY( screenHeight - ballSize);// y坐标
                    }

                    // This chain is separate from the one above, so if the bottom flag and a top
                    // flag are both set, the top arm's Y replaces the bottom one. Top-left goes to
                    // Y=0, while below-top and top-center undo the opening offset with y + h.
                    if (FloatConfig.isPortrait && FloatConfig.dockTopLeft) { // 竖屏 顶部居中
                        fi.setPositionY( 0);// y坐标
                    } else if (!FloatConfig.isPortrait && FloatConfig.dockTopLeft) { // 横屏 顶部居中
                        fi.setPositionY( 0);// y坐标
                    }else if (FloatConfig.isPortrait && (FloatConfig.dockBelowTop || FloatConfig.dockTopCenter)) { // 竖屏 顶部下面 中间
                        fi.setPositionY( y + h);// y坐标
                    }else if (!FloatConfig.isPortrait && (FloatConfig.dockBelowTop || FloatConfig.dockTopCenter)) { // 横屏 顶部下面 中间
                        fi.setPositionY( y + h);// y坐标
                    }
                    saveFloatPosition(activity, fi.getPositionX(), fi.getPositionY());
                    FloatConfig.isExpanded = false;
                    clearFloatItem();
                    buildFloatItem(activity, listener);
                    showFloatItem();
                    getFloatItem().setDraggable(true);
                    getFloatItem().setExpanded(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getFloatItem() != null) {// 收起
                try {
                    FloatItem fi = getFloatItem();
                    int h = DensityUtils.dip2px(activity, 25);// 半个小球
                    // 100dp equals FloatConfig.menuHeight; it is used only for the portrait bottom
                    // dock.
                    int dw = DensityUtils.dip2px(activity, 100);
                    int x = fi.getPositionX(); // 获取小球的x坐标
                    int y = fi.getPositionY(); // ui上小球y
                    FloatConfig.collapseStartX = x;
                    FloatConfig.collapseStartY = y;
                    // 自动判断一下边界点坐标
                    int menuWidth = DensityUtils.dip2px(activity, 225);// 左侧菜单宽度
                    int newX = x - menuWidth;
                    fi.getView().setVisibility(View.INVISIBLE);
                    if (FloatConfig.isRight) {// 在右边 调整x坐标
                        fi.setPositionX(newX);// x坐标，宽度
                    }
                    //调整y坐标
                    if (FloatConfig.isPortrait && FloatConfig.dockBottomCenter) { // 竖屏 底部居中
                        fi.setPositionY(FloatConfig.getScreenHeight(activity) - dw);
                    } else if (!FloatConfig.isPortrait && FloatConfig.dockBottomCenter) {  // 横屏 底部居中
                        fi.setPositionY(y - h);// y坐标
                    } else if (FloatConfig.isPortrait && FloatConfig.dockTopLeft) { // 竖屏 顶部居中
                        if (y < 0) {
                            fi.setPositionY( y + h);// y坐标
                        }
                    } else if (!FloatConfig.isPortrait && FloatConfig.dockTopLeft) { // 横屏 顶部居中
                        fi.setPositionY(y - h);// y坐标
                    }else if (FloatConfig.isPortrait && (FloatConfig.dockBelowTop || FloatConfig.dockTopCenter)) { // 竖屏 顶部下面 中间
                        fi.setPositionY(y < 0 ? 0 : y - h);// y坐标
                    }else if (!FloatConfig.isPortrait && (FloatConfig.dockBelowTop || FloatConfig.dockTopCenter)) { // 横屏 顶部下面 中间
                        fi.setPositionY(y - h);// y坐标
                    }

                    saveFloatPosition(activity, fi.getPositionX(), fi.getPositionY());
                    FloatConfig.isExpanded = true;
                    clearFloatItem();
                    buildFloatItem(activity, listener);
                    showFloatItem();
                    getFloatItem().setDraggable(false);

                    getFloatItem().setExpanded(true);

                    //右侧悬浮按钮 判断弹窗显示不开启
                    if(StringUtils.isFloatBallShowWindow){
                        XYLoginCenter.instance().showPromoWindow(activity, "3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建悬浮window
     */
    protected static void buildFloatItem(Context context, OnClickListener listener) {
        // Builds and registers one item from the current FloatConfig state: the 275x100dp side
        // menu when expanded, otherwise the 50dp ball. It also wires a move listener that
        // recomputes the dock side and a position listener that saves every move. Y is limited to
        // between 25dp and screen height minus 75dp, and the item starts at the saved position.
        // Callers remove the old item first. Orientation is re-read from the game activity on
        // every build, and both listeners branch on it.
        FloatConfig.isLandscape = StringUtils.isLandscapeOrientation(StringUtils.gameActivity);
        FloatConfig.ballSize = DensityUtils.dip2px(context, 50);//实际大小
        FloatConfig.ballDisplaySize = DensityUtils.dip2px(context, 50);//屏幕展示大小
        FloatConfig.menuHeight = DensityUtils.dip2px(context, 100);
        FloatMenu.getInstance().setup(context);
        //是否黄金会员
        Boolean isGoldVip = false;
        if(XYLoginCenter.instance().isLogined() && XYLoginCenter.instance().getLoginUser().isVip()){
            isGoldVip = true;
        }
        View floatItemView, alignXView;
        int itemWidth, itemHeight;
        // The toggles set the flag to the target state before calling here, so it selects the view
        // being built.
        if (FloatConfig.isExpanded) {
            floatItemView = getEdgeView(context);
            // The menu aligns on its icon view instead of the whole layout; the ball aligns on
            // itself.
            alignXView = floatItemView
                    .findViewById(ResUtil.getIdentifier(context,
                            "id", "float_menu_left_iv"));
            itemWidth = DensityUtils.dip2px(context, 275);
            itemHeight = DensityUtils.dip2px(context, 100);

        } else {
            floatItemView = getNormalView(context);
            itemWidth = DensityUtils.dip2px(context, 50);
            itemHeight = DensityUtils.dip2px(context, 50);//实际大小
            alignXView = floatItemView;
        }

        FloatManager.FloatBuilder builder = FloatManager.with(context).setView(floatItemView)
                .setAlignView(alignXView).setWidth(itemWidth)
                .setHeight(itemHeight).setDockMode(3).setAnimation(500, new BounceInterpolator()).setActivityFilter(false,
                        XYLoginDialogActivity.class, FloatActivity.class)
                .setSticky(false).setMoveListener(new OnFloatMoveListener() {
                    @Override
                    public void onMove(View view, boolean isRight) {
                        // Landscape and portrait use different rules to turn the reported side
                        // into FloatConfig.isRight.
                        if (FloatConfig.isLandscape) {//横屏
                            refreshDockSide(context,  isRight);
                        }else{
                            updateDockSide(context,  isRight);
                        }
                    }
                }).setPositionListener(new OnFloatPositionListener() {
                    @Override
                    public void onPositionChanged(int curX, int curY) {
                        // Every position change is saved at once, so any rebuild starts where the
                        // user left the item.
                        saveFloatPosition(context, curX, curY);
                    }
                }).setClickListener(listener).setYRange(
                        DensityUtils.dip2px(context, 25),
                        FloatConfig.getScreenHeight(context) - DensityUtils.dip2px(context, 75));

        // Besides the coordinates, this call overwrites FloatConfig.isRight and sets a dock flag
        // from preferences; getEdgeView above has already used the previous isRight.
        int[] cachePosition = loadFloatPosition(context);
        // -1 is the stored default, so ratio placement (X ratio 0, Y ratio 0.3) is used only when
        // both coordinates are negative; a single negative coordinate is used as is.
        if (cachePosition[0] < 0 && cachePosition[1] < 0) {
            builder.setXRatio(0, 0f).setYRatio(
                    1, 0.3f);
        } else {
            int screenWidth = FloatConfig.getScreenWidth(context);
            // The item counts as right-docked when its center passes mid-screen: x*2 + width >
            // screenWidth. For example, x=500 with a 150px ball gives 1150 > 1080 on a 1080px
            // screen.
            boolean isRight = (cachePosition[0] * 2 + itemWidth) > screenWidth;
            if (!FloatConfig.isLandscape) { //竖屏
                //黄金会员并且在右边小球靠在边，特殊处理
                if (isRight && isGoldVip) {
                    //导航栏 状态栏
                    int offset = DensityUtils.dip2px(context, 30);
                    // For a portrait, right-side gold VIP, X is pulled in to screenWidth -
                    // itemWidth so the item sits fully inside the edge, and Y is raised by 30dp
                    // unless alignTop is set.
                    int y = 0;
                    if(alignTop){
                        y = cachePosition[1];
                    } else {
                        y = cachePosition[1] - offset;
                    }
                    //不能靠在边
                    builder.setX(screenWidth - itemWidth).setY(y);
                } else {
                    builder.setX(cachePosition[0]).setY(cachePosition[1]);
                }
            } else {
                builder.setX(cachePosition[0]).setY(cachePosition[1]);
            }
        }
        builder.build();
    }

    /**
     * Portrait dock-side rule. A left report becomes right only while the menu is open and its X
     * is at or past screenWidth - 275dp, which is the X a right-aligned menu gets (255 on a 1080px
     * screen at density 3). A right report, or any report while the game activity is landscape, is
     * copied as is. The menu's red dot is then realigned to the chosen side.
     */
    private static void updateDockSide(Context context, boolean isRight) {
        if (!isRight && !StringUtils.isLandscapeOrientation(StringUtils.gameActivity)) {
            int threshold = 0;
            threshold = FloatConfig.getScreenWidth(context)
                    - DensityUtils.dip2px(context, 275);
            //左边缩回来，不展开的时候,  >= 自定义中心线最好，调试 >
            if(getFloatItem().getPositionX() >= threshold && FloatConfig.isExpanded){
                FloatConfig.isRight = true;
            }else{
                FloatConfig.isRight = false;
            }

        } else {
            FloatConfig.isRight = isRight;
        }
        FloatMenu.getInstance().updateRedDotAlign(FloatConfig.isRight);//是否依靠右边
    }

    /**
     * Landscape dock-side rule. It uses the same threshold test as updateDockSide, and also keeps
     * an open menu on the right when the ball it opened from (collapseStartX, set by expandFloat)
     * was past mid-screen, e.g. 930 > 540.
     */
    private static void refreshDockSide(Context context , boolean isRight) {
        if ( !isRight ) { //回来收缩的时候调整
            int threshold = 0;
            threshold = FloatConfig.getScreenWidth(context)
                    - DensityUtils.dip2px(context, 275);
            int widthPixels = FloatConfig.getScreenWidth(context);
            //左边缩回来，不展开的时候，  >= 自定义中心线最好，调试 >
            if(getFloatItem().getPositionX() >= threshold && FloatConfig.isExpanded){
                FloatConfig.isRight = true;
            }else if ( FloatConfig.collapseStartX > widthPixels / 2
                    && FloatConfig.isExpanded){
                FloatConfig.isRight = true;
            }else{
                FloatConfig.isRight = false;
            }

        }else{
            FloatConfig.isRight = isRight;
        }
        FloatMenu.getInstance().updateRedDotAlign(FloatConfig.isRight);//是否依靠右边

    }

    /**
     * 移除float item
     */
    public static void clearFloatItem() {
        // Remove, show and hide each do nothing when no item exists.
        if (getFloatItem() != null) {
            FloatManager.remove();
        }
    }

    /**
     * 显示float item
     */
    public static void showFloatItem() {
        if (getFloatItem() != null) {
            getFloatItem().show();
        }
    }

    /**
     * 隐藏float item
     */
    public static void hideFloatItem() {
        if (getFloatItem() != null) {
            getFloatItem().hide();
        }
    }

    public static FloatItem getFloatItem() {
        return FloatManager.getFloatItem();
    }

    private static View getNormalView(Context context) {
        return FloatMenu.getInstance().getFloatView();
    }

    /**
     * 悬浮菜单布局
     */
    private static View getEdgeView(Context context) {
        // A right-docked item uses the right-hand layout; anything else, including the default
        // false, uses the left one.
        if (FloatConfig.isRight) {
            return FloatMenu.getInstance().layoutRightMenu();
        }
        return FloatMenu.getInstance().layoutLeftMenu();
    }

    /**
     * 保存小球位置x, y
     */
    public static void saveFloatPosition(Context context, int x, int y) {
        if (context == null) {
            return;
        }
        Editor edit = context.getSharedPreferences("floating_item",
                Context.MODE_PRIVATE).edit();
        edit.putInt("floating_x", x);
        edit.putInt("floating_y", y);

        // The dock side is saved with the position so loadFloatPosition can restore it before the
        // next build.
        edit.putBoolean("floating_isRight", FloatConfig.isRight);// 是否依赖右边
        // Later puts replace earlier ones, so the stored code follows this precedence: top-center
        // (3) over top-left (1) over bottom-center (2) over below-top (4). With no flag set, the
        // key is not written and keeps its old value.
        if (FloatConfig.dockBottomCenter) { // 底部居中
            edit.putInt("floating_BuyXY", 2);//0：不处理，1：顶部居中偏左20，2：底部居中偏移50，3：顶部居中，4：顶部下面
        }else if (FloatConfig.dockBelowTop) { // 顶部下面 中间
            edit.putInt("floating_BuyXY", 4);

        }
        if (FloatConfig.dockTopLeft) { // 顶部居中
            edit.putInt("floating_BuyXY", 1);
        }
        if (FloatConfig.dockTopCenter) { // 顶部居中
            edit.putInt("floating_BuyXY", 3);
        }
        // apply updates the in-memory preferences at once, so the loadFloatPosition that a toggle
        // triggers right after sees these values.
        edit.apply();
    }

    /**
     * 读取小球位置
     */
    public static int[] loadFloatPosition(Context context) {
        // Without a context it returns the not-saved marker and leaves FloatConfig unchanged.
        if (context == null) {
            return new int[]{-1, -1};
        }

        SharedPreferences preferences = context.getSharedPreferences(
                "floating_item", Context.MODE_PRIVATE);
        int x = preferences.getInt("floating_x", -1);
        int y = preferences.getInt("floating_y", -1);
        FloatConfig.isRight = preferences.getBoolean("floating_isRight", false);//是否依赖右边
        // With nothing stored, the code defaults to 4, so a first run sets dockBelowTop. Each case
        // sets one flag to true and clears none, so flags set by earlier loads stay set.
        int dockCode = preferences.getInt("floating_BuyXY", 4);
        switch (dockCode) {
            case 1:
                FloatConfig.dockTopLeft = true;
                break;
            case 2:
                FloatConfig.dockBottomCenter = true;
                break;
            case 3:
                FloatConfig.dockTopCenter = true;
                break;
            case 4:
                FloatConfig.dockBelowTop = true;
                break;
            default  :
                break;
        }
        return new int[]{x, y};
    }
}
