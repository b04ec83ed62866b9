/*
 * Keeps one view floating in its own window, shows and hides it from show/hide calls and from
 * screen-receiver callbacks, and in draggable modes moves it with the finger, then docks it to an
 * edge or sends it back to its start point. Construction copies the builder's settings, picks a
 * FloatView by move mode and SDK level, installs the touch handler and registers a ScreenReceiver
 * whose callbacks call fadeIn and fadeOut. Outside fixed mode, a 3-second timer started by fadeIn
 * and by each release slides the view partly off an edge and fades it to half opacity; a tap while
 * hidden restores it rather than counting as a click. Edge-dock releases record the chosen side in
 * static FloatConfig dock flags, which the later hide slide reads, so every window shares them.
 * Touch-down cancels both animators and the hide timer, and destroy dismisses the view and
 * unregisters the receiver.
 */
package com.ys.floatingitem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.xy.common.xysdk.util.DensityUtils;

/**
 * Each instance owns one FloatView and one ScreenReceiver built from a single builder; the builder
 * is kept, and its x, y and interpolator fields are written back while the window is in use.
 */
public class FloatWindow extends FloatItem {
    /**
     * Set on each ACTION_UP: true only when the press lasted at most 500 ms and the finger moved
     * no more than touchSlop on either axis.
     */
    private boolean isClicking;
    /**
     * True once the auto-hide timer has slid the view to the edge; fadeIn then starts no new
     * countdown, and the next tap restores the view instead of reaching the click listener.
     */
    private boolean isHidden=false;
    /**
     * Follows fadeIn, fadeOut and destroy; fadeOut does nothing while it is false, and the touch
     * handler skips docking when it is false.
     */
    private boolean isShowing;
    /**
     * Read when hideTimer fires, not when it starts, so turning it off also silences a countdown
     * that is already running.
     */
    private boolean autoHideEnabled=true;

    /**
     * The first fadeIn must call floatView.show() to put the window on screen; later calls only
     * toggle visibility, and fadeOut ignores every call until that first show.
     */
    private boolean firstShow = true;
    /**
     * Kept for the life of the window; the view, move mode, sizes, animation duration and
     * interpolator are read from it when needed.
     */
    private FloatManager.FloatBuilder builder;
    /**
     * Window wrapper through which every position, alpha, show and dismiss call goes.
     */
    public FloatView floatView;
    /**
     * Vertical drag bounds, applied only when edge-dock mode is off; minY is checked first, so
     * maxY wins if minY is larger.
     */
    private int maxY;
    private int minY;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;
    /**
     * Single-shot 3-second countdown: its interval equals its total and onTick is empty, so only
     * onFinish matters. fadeIn and every finger release start it, every touch-down cancels it.
     */
    private CountDownTimer hideTimer = new CountDownTimer(3000L, 3000L) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if(autoHideEnabled) {
                // Edge-dock mode hides toward the side recorded in the FloatConfig dock flags;
                // otherwise the view slides horizontally toward whichever half it sits in.
                if (FloatConfig.edgeDock) {
                    animateToEdgeY();
                } else {
                    animateToEdgeX();
                }
                // Marked hidden as soon as the slide starts, so a tap during the slide already
                // counts as a restore.
                isHidden=true;
            }
        }
    };
    /**
     * Started only in fixed mode: five seconds after fadeIn it calls the click listener with the
     * floating view as if it had been tapped. destroy cancels it; hide does not.
     */
    private CountDownTimer clickTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (clickListener != null)
                clickListener.onClick(getView());
        }
    };

    /**
     * Distance in pixels, from the platform's view configuration, that a finger may travel before
     * a press stops counting as a tap.
     */
    private int touchSlop;
    private OnFloatPositionListener positionListener;
    /**
     * Told which side the view is on (true for right) when it is shown and on each mode-3 release.
     */
    private OnFloatMoveListener dockListener;
    private ScreenReceiver receiver;
    /**
     * While true, dragging no longer moves the view, but taps, docking and the timers still run.
     */
    private boolean locked = false;
    private Context context;
    /**
     * moveAnimator drives slides after release (docking, return home, restore from hide);
     * edgeAnimator drives the auto-hide slide and the half fade after it. Each is replaced by
     * every new animation of its kind and may be null.
     */
    private ValueAnimator moveAnimator, edgeAnimator;
    /**
     * Default interpolator, created on first use and then written into the builder.
     */
    private TimeInterpolator interpolator;
    /**
     * When set, its width instead of the floating view's decides how far the auto-hide slide
     * pushes the view past the edge.
     */
    private View anchorView;


    /**
     * Builder values are copied once here; later builder changes reach the window only through
     * fields it reads from the builder itself.
     */
    FloatWindow(FloatManager.FloatBuilder builder) {
        this.builder = builder;
        this.maxY = builder.maxY;
        this.minY = builder.minY;
        this.anchorView = builder.anchorView;
        this.dockListener = builder.dockListener;
        this.positionListener = builder.positionListener;
        this.touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        this.clickListener = builder.clickListener;
        this.touchListener = builder.touchListener;
        this.context = builder.context;

        // 0：不可移动
        if (builder.moveMode == 0) {
            // 极端情况，非常低的版本号 可能不支持
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                floatView = new FloatViewApi25(builder.context);
            } else {
                floatView = new FloatViewLegacy(builder.context);
            }
        } else { // 可以拖动的话使用 FloatViewApi25
            floatView = new FloatViewApi25(builder.context);

            // setupTouch returns at once for mode 1, so only modes other than 0 and 1 get the drag
            // handler; mode 1 relies on the click listener set below.
            setupTouch();
        }

        floatView.setSize(builder.width, builder.height);
        floatView.setGravity(builder.gravity, builder.x, builder.y);
        floatView.setView(builder.view);

        // In modes 3 and 4 the touch listener reports the tap itself.
        if (builder.moveMode == 0 || builder.moveMode == 1) {
            floatView.setClickListener(builder.clickListener);
        }

        // onShow and onHide map straight onto fadeIn and fadeOut, while onCheck hides the view
        // unless the builder asked to keep it visible.
        receiver = new ScreenReceiver(builder.context, builder.intentFilter, builder.receiverFlags,
                new EventCallback() {
                    @Override
                    public void onShow() {
                        fadeIn();
                    }

                    @Override
                    public void onHide() {
                        fadeOut();
                    }

                    @Override
                    public void onCheck() {
                        if (!FloatWindow.this.builder.keepVisible) {
                            fadeOut();
                        }
                    }
                });
    }

    private FloatWindow() {
    }

    @Override
    public void show() {
        // The state handed to the receiver is 1 while shown and 0 after hide.
        receiver.setWindowState(1);
        fadeIn();
        boolean isRight= false;
        // Doubled left edge plus width is the doubled centre: on a 1080 px screen a 100 px view at
        // x 500 gives 1100 > 1080, so it counts as on the right.
        if(FloatConfig.getScreenWidth(context)>=(floatView.getX()*2+builder.width)){
           isRight=false;
        }else{
            isRight=true;
        }
        if(dockListener!=null){
            dockListener.onMove(getView(),isRight);
        }

    }

    @Override
    public void hide() {
        // Only makes the view invisible; hide cancels no timer or running animation.
        receiver.setWindowState(0);
        fadeOut();
    }


    @Override
    void fadeIn() {
        if (firstShow) {
            floatView.show();
            firstShow = false;
            isShowing = true;
        } else {
            // Already visible: return before the timers, so repeated shows do not restart the
            // countdown.
            if (isShowing)
                return;
            getView().setVisibility(View.VISIBLE);
            isShowing = true;
        }
        // No auto-hide countdown while the view is already tucked at the edge, nor in fixed mode.
        if(!isHidden && !FloatConfig.fixedMode)
        hideTimer.start();

        if(FloatConfig.fixedMode){
            clickTimer.start();
        }
    }

    @Override
    void fadeOut() {
        if (firstShow || !isShowing)
            return;

        // INVISIBLE, unlike GONE, keeps the view laid out with its size.
        getView().setVisibility(View.INVISIBLE);
        isShowing = false;
    }

    @Override
    void destroy() {
        // cancelAnimations also cancels the hide timer; the click timer needs its own cancel.
        cancelAnimations();
        clickTimer.cancel();
        floatView.dismiss();
        isShowing = false;
        // unregisterReceiver throws if the receiver is not registered, so a second destroy would
        // fail without this; that and any other exception is ignored so destroy always completes.
        try {
            builder.context.unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setPositionX(int x) {
        checkDraggable();
        // builder.x and builder.y are also the return target for moveMode 4, so setPositionX and
        // setPositionY move that home position too.
        builder.x = x;
        floatView.updateX(x);
    }

    @Override
    public void setPositionY(int y) {
        checkDraggable();
        builder.y = y;
        floatView.updateY(y);
    }

    @Override
    public int getPositionX() {
        // Read from the FloatView rather than builder.x/y, so the result reflects drags and
        // animations.
        return floatView.getX();
    }

    @Override
    public int getPositionY() {
        return floatView.getY();
    }

    @Override
    public View getView() {
        return builder.view;
    }

    /**
     * Only mode 0 is rejected; mode 1, which has no drag handler, can still be moved from code.
     */
    private void checkDraggable() {
        if (builder.moveMode == 0)
            throw new IllegalArgumentException("FloatWindow of this tag is not allowed to move!");
    }

    // 给悬浮 View（或其子 View）设置拖动处理
    private void setupTouch() {
        // Mode 1 gets no touch handler; its taps go through the click listener set in the
        // constructor.
        if (builder.moveMode == 1)
            return;

        // One listener instance is shared by every child it is attached to, so its stored
        // coordinates belong to whichever child was last pressed.
        View.OnTouchListener listener = new View.OnTouchListener() {
            // Raw screen coordinates: lastX/lastY hold the previous MOVE, downX/downY the press
            // point, so movement is applied in small increments between events.
            float lastX;
            float lastY;
            float downX;
            float downY;
            long downTime;
            float deltaX, deltaY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down stops everything automatic, the hide countdown, any slide and
                        // any fade, and brings a half-faded view back to full opacity while it is
                        // held.
                        hideTimer.cancel();
                        downTime = System.currentTimeMillis();
                        downX = lastX = event.getRawX();
                        downY = lastY = event.getRawY();

                        cancelAnimations();

                        floatView.updateAlpha(1.0f);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Each MOVE adds the finger's travel since the previous event to the
                        // window's position: a window at y 400 with the finger going from 700 to
                        // 730 gets newY 430.
                        deltaX = event.getRawX() - lastX;
                        deltaY = event.getRawY() - lastY;

                        int newX = (int) (floatView.getX() + deltaX);
                        int newY = (int) (floatView.getY() + deltaY);

                        // 处理屏幕
                        int maxScreenY = FloatConfig.getScreenHeight(builder.context) - getView()
                                .getHeight();
                        if (newY < 0) {
                            newY = 0;
                        } else if (newY > maxScreenY) {
                            newY = maxScreenY;
                        }

                        // Outside edge-dock mode the builder's minY/maxY narrow that range
                        // further; in edge-dock mode the view may reach the very top and bottom so
                        // it can dock there.
                        if (!FloatConfig.edgeDock) {
                            if (newY < minY) {
                                newY = minY;
                            }

                            if (newY > maxY) {
                                newY = maxY;
                            }
                        }

                        // While locked the position is left alone but lastX/lastY still advance,
                        // so unlocking does not make the view jump by the travel made while
                        // locked.
                        if (!locked) {
                            floatView.updateXY(newX, newY);
                        }

                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        long upTime = System.currentTimeMillis();

                        isClicking = true;
                        // Travel is measured to the last MOVE position, not the UP point; a press
                        // with no MOVE has zero travel.
                        float dx = lastX - downX;
                        float dy = lastY - downY;
                        // 判断是否为点击事件
                        if (upTime - downTime > 500 || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            isClicking = false;
                        }

                        if(isClicking){
                            // A tap on a hidden view only brings it back and never reaches the
                            // click listener.
                            if(isHidden){
                               restoreFromHide();
                               isHidden=false;
                            }else if(clickListener!=null){
                                clickListener.onClick(view);
                            }
                        }
                        // The click may have removed this window; a removed window does not dock.
                        if (!isShowing)
                            return false;
                        // Modes 3 and 4 animate after release; any other draggable mode leaves the
                        // view where it was dropped.
                        switch (builder.moveMode) {
                            case 3: // 松手后吸附到边缘
                                int screenWidth = FloatConfig.getScreenWidth(builder.context);
                                int screenHeight = FloatConfig.getScreenHeight(builder.context);

                                int curTouchX, leftX, rightX;
                                curTouchX = floatView.getX();
                                leftX = 0;
                                rightX = screenWidth - getView().getWidth();

                                int curTouchY,bottomY;
                                curTouchY=floatView.getY();
                                bottomY=screenHeight-getView().getHeight();
                                boolean dockToRight=false;
                                boolean dockToBottom=false;

                                // Edge-dock mode compares the top-left corner with the screen
                                // centre on both axes; plain mode compares the view's centre with
                                // the vertical centre line only. On a 1080 px screen a 100 px view
                                // at x 500 docks right in plain mode (1100 > 1080) but left in
                                // edge-dock mode (500 < 540).
                                if(FloatConfig.edgeDock){
                                    if(curTouchX>screenWidth/2)
                                        dockToRight=true;
                                    if(curTouchY>screenHeight/2)
                                        dockToBottom=true;
                                }else {
                                    if ((curTouchX * 2 + getView().getWidth()) > screenWidth)
                                        dockToRight = true;
                                }

                                // The listener learns the side before the slide starts.
                                if(dockListener!=null){
                                    dockListener.onMove(getView(),dockToRight);
                                }

                                // Used only by plain mode; edge-dock mode chooses among four sides
                                // below.
                                int dest = dockToRight ? rightX : leftX;

                                if(FloatConfig.edgeDock) {
                                    // Distances from the current position to the right and bottom
                                    // reference lines: margin for x and edgeMargin for y when
                                    // FloatConfig.margin is non-zero, otherwise the positions
                                    // where the view would sit flush with the right or bottom
                                    // edge.
                                    int disantceX;
                                    int disantceY;
                                    if(FloatConfig.margin!=0){
                                        disantceX=Math.abs(screenWidth-FloatConfig.margin-curTouchX);
                                        disantceY=Math.abs(screenHeight-FloatConfig.edgeMargin-curTouchY);
                                    }else{
                                        disantceX=Math.abs(screenWidth-getView().getWidth()-curTouchX);
                                        disantceY=Math.abs(screenHeight-getView().getHeight()-curTouchY);
                                    }
                                    // 25 dp in pixels; in fixed mode the view must lie further
                                    // than this from the left edge to dock at the top.
                                    int horizontalTopSize= DensityUtils.dip2px(context,25.0f);
                                    if(FloatConfig.fixedMode) {
                                        // Fixed mode measures the right and bottom lines inward by
                                        // the insets plus margin.
                                        int rightStartX=screenWidth-FloatConfig.rightInset-FloatConfig.margin;
                                        int bottomStartY=screenHeight-FloatConfig.bottomInset-FloatConfig.margin;
                                        if (FloatConfig.horizontal) {
                                            // Fixed-mode order: top when in the upper half, either
                                            // right of the diagonal (x > y) or within 25 dp of the
                                            // top, with rightStartX above y and x beyond 25 dp;
                                            // else left when left of the diagonal and under 20 px
                                            // from the left edge; else right when (x > y and
                                            // screenWidth minus rightInset is below distanceY) or
                                            // rightStartX <= bottomStartY; else bottom.
                                            if(!dockToBottom && (curTouchX>curTouchY|| curTouchY<=DensityUtils.dip2px(context,25.0f))&&rightStartX>curTouchY &&curTouchX>horizontalTopSize) {
                                                // Every branch clears all four dock flags, sets one,
                                                // then runs clearEdgeFlagsExceptOne, leaving exactly
                                                // one set for the update listener and for the later
                                                // auto-hide slide.
                                                resetEdgeFlags();
                                                FloatConfig.dockTop = true;
                                                clearEdgeFlagsExceptOne();
                                                // Only the moving coordinate is animated: y toward 0
                                                // for top, x toward 0 for left, x toward rightX for
                                                // right, y toward bottomY for bottom; the update
                                                // listener decides which axis the value feeds.
                                                moveAnimator = ObjectAnimator.ofInt(curTouchY, 0);
                                            }else if (curTouchX < curTouchY && curTouchX < 20) {
                                                resetEdgeFlags();
                                                FloatConfig.dockLeft = true;
                                                clearEdgeFlagsExceptOne();

                                                moveAnimator = ObjectAnimator.ofInt(curTouchX, 0);
                                            } else if ((curTouchX > curTouchY&&(screenWidth -FloatConfig.rightInset)<disantceY)||rightStartX<=bottomStartY) {
                                                resetEdgeFlags();
                                                FloatConfig.dockRight = true;
                                                clearEdgeFlagsExceptOne();

                                                moveAnimator = ObjectAnimator.ofInt(curTouchX, rightX);
                                            } else {
                                                resetEdgeFlags();
                                                FloatConfig.dockBottom = true;
                                                clearEdgeFlagsExceptOne();
                                                moveAnimator = ObjectAnimator.ofInt(curTouchY, bottomY);
                                            }

                                        }else {
                                            // Same order as the horizontal branch, except that the
                                            // top test uses a strict 25 dp bound and the left test
                                            // a 10 px bound.
                                            if(!dockToBottom && (curTouchX>curTouchY|| curTouchY<DensityUtils.dip2px(context,25.0f))&& rightStartX>curTouchY &&curTouchX>horizontalTopSize) {
                                                resetEdgeFlags();
                                                FloatConfig.dockTop = true;
                                                clearEdgeFlagsExceptOne();
                                                moveAnimator = ObjectAnimator.ofInt(curTouchY, 0);
                                            }else if (curTouchX < curTouchY && curTouchX < 10) {
                                                resetEdgeFlags();
                                                FloatConfig.dockLeft = true;
                                                clearEdgeFlagsExceptOne();
                                                moveAnimator = ObjectAnimator.ofInt(curTouchX, 0);
                                            } else if ((curTouchX > curTouchY&&(screenWidth -FloatConfig.rightInset)<disantceY)||rightStartX<=bottomStartY) {
                                                resetEdgeFlags();
                                                FloatConfig.dockRight = true;
                                                clearEdgeFlagsExceptOne();
                                                moveAnimator = ObjectAnimator.ofInt(curTouchX, rightX);
                                            } else {
                                                resetEdgeFlags();
                                                FloatConfig.dockBottom = true;
                                                clearEdgeFlagsExceptOne();
                                                moveAnimator = ObjectAnimator.ofInt(curTouchY, bottomY);
                                            }
                                        }
                                    } else if(FloatConfig.horizontal){
                                        // Order: top when in the upper half and either (x > y and
                                        // distanceX > y) or y is exactly 0; left when x < y and
                                        // distanceY > x; bottom when in the lower half and
                                        // distanceY < distanceX; otherwise right.
                                        if (!dockToBottom && ((curTouchX > curTouchY && disantceX>curTouchY) || (curTouchY == 0))) {
                                            resetEdgeFlags();
                                            FloatConfig.dockTop = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchY, 0);
                                        } else if (curTouchX < curTouchY && disantceY>curTouchX) {
                                            resetEdgeFlags();
                                            FloatConfig.dockLeft = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchX, 0);
                                        } else if(dockToBottom && disantceY<disantceX) {
                                            resetEdgeFlags();
                                            FloatConfig.dockBottom = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchY, bottomY);
                                        }else {
                                            // Example: screen 1080x1920, view 100x100, margin 0,
                                            // view at (900, 300): upper half, distanceX 80,
                                            // distanceY 1520; top fails (80 is not above 300),
                                            // left fails (900 > 300), bottom fails, so it docks
                                            // right and x animates from 900 to 980.
                                            resetEdgeFlags();
                                            FloatConfig.dockRight = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchX, rightX);
                                        }
                                    } else{
                                        // Same rules as the horizontal branch above.
                                        if (!dockToBottom && ((curTouchX > curTouchY && disantceX>curTouchY) || (curTouchY == 0))) {
                                            resetEdgeFlags();
                                            FloatConfig.dockTop = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchY, 0);
                                        } else if (curTouchX < curTouchY && disantceY>curTouchX) {
                                            resetEdgeFlags();
                                            FloatConfig.dockLeft = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchX, 0);
                                        } else if(dockToBottom && disantceY<disantceX) {
                                            resetEdgeFlags();
                                            FloatConfig.dockBottom = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchY, bottomY);
                                        } else {
                                            resetEdgeFlags();
                                            FloatConfig.dockRight = true;
                                            clearEdgeFlagsExceptOne();
                                            moveAnimator = ObjectAnimator.ofInt(curTouchX, rightX);
                                        }
                                    }
                                }else {
                                    // Plain mode slides horizontally only, to x 0 or to
                                    // screenWidth minus viewWidth.
                                    moveAnimator = ObjectAnimator.ofInt(curTouchX, dest);
                                }

                                // Re-reads the dock flags on every frame and pins the other axis
                                // by clamping the start coordinate captured at release, keeping
                                // the docked view away from the corners.
                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        int value = (int) valueAnimator.getAnimatedValue();

                                        // buffer is 50 dp and small 30 dp, both converted to
                                        // pixels.
                                        int buffer= DensityUtils.dip2px(context,50.0f);
                                        int small= DensityUtils.dip2px(context,30.0f);
                                        if(FloatConfig.edgeDock) {
                                            if(FloatConfig.horizontal) {
                                                // Top dock: x held between small and screenWidth
                                                // minus small minus viewWidth, lower bound applied
                                                // last so it wins when the range is empty; y never
                                                // goes below 0.
                                                if (FloatConfig.dockTop) {
                                                    int x = curTouchX < screenWidth - small - getView().getWidth() ?
                                                            curTouchX : screenWidth - small - getView().getWidth();
                                                    x = x < small ? small : x;
                                                    value = value < 0 ? 0 : value;
                                                    floatView.updateXY(x, value);
                                                } else if (FloatConfig.dockBottom) {
                                                    // Bottom dock: the same x range, with the upper
                                                    // bound applied last.
                                                    int x = curTouchX > small ? curTouchX : small;
                                                    x = x > (screenWidth - small - getView().getWidth()) ? (screenWidth - small - getView().getWidth()) : x;
                                                    floatView.updateXY(x, value);
                                                } else if (FloatConfig.dockRight) {
                                                    // Right dock in horizontal mode: x stops at least
                                                    // buffer from the right edge and y stays between
                                                    // buffer/2 and screenHeight minus 1.5 buffer; with
                                                    // buffer 150 px on a 1920 px screen, y stays within
                                                    // 75 to 1695.
                                                    value = (screenWidth - value) < buffer ? screenWidth - buffer : value;
                                                    int y = curTouchY < buffer / 2 ? buffer / 2 : curTouchY;
                                                    y = y > (screenHeight - buffer - buffer / 2) ? (screenHeight - buffer - buffer / 2) : y;
                                                    floatView.updateXY(value, y);
                                                } else {
                                                    // Left dock: y held between small and screenHeight
                                                    // minus small minus viewHeight.
                                                    int y = curTouchY < small ? small : curTouchY;
                                                    y = y > (screenHeight - small - getView().getHeight()) ? (screenHeight - small - getView().getHeight()) : y;
                                                    floatView.updateXY(value, y);
                                                }
                                            }else{
                                                if (FloatConfig.dockTop) {
                                                    int x = curTouchX < screenWidth - small - getView().getWidth() ?
                                                            curTouchX : screenWidth - small - getView().getWidth();
                                                    value = value < 0 ? 0 : value;
                                                    x = x < small ? small : x;
                                                    floatView.updateXY(x, value);
                                                } else if (FloatConfig.dockBottom) {
                                                    int x = curTouchX > small ? curTouchX : small;
                                                    x = x > (screenWidth - small - getView().getWidth()) ? (screenWidth - small - getView().getWidth()) : x;
                                                    floatView.updateXY(x, value);
                                                } else if (FloatConfig.dockRight) {
                                                    // Right dock outside horizontal mode uses small
                                                    // instead of buffer: x at most screenWidth minus
                                                    // small, y between small and screenHeight minus 2
                                                    // small.
                                                    value = (screenWidth - value) < small ? screenWidth - small : value;
                                                    int y = curTouchY < small ? small : curTouchY;
                                                    y = y > (screenHeight - small - small) ? (screenHeight - small - small) : y;
                                                    floatView.updateXY(value, y);
                                                } else {
                                                    int y = curTouchY < small ? small : curTouchY;
                                                    y = y > (screenHeight - small - getView().getHeight()) ? (screenHeight - small - getView().getHeight()) : y;
                                                    floatView.updateXY(value, y);
                                                }
                                            }
                                        } else{
                                            // Plain mode moves x only; y stays where the drag left
                                            // it.
                                            floatView.updateX(value);
                                        }
                                    }
                                });
                                moveAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Reports the final position once the slide ends, which
                                        // also happens when a touch cancels it.
                                        if (positionListener != null)
                                            positionListener.onPositionChanged(floatView.getX(), floatView.getY());
                                    }
                                });
                                startMoveAnimator();
                                break;

                            case 4: // 松手后回到初始位置
                                // Mode 4 animates both coordinates back to builder.x/builder.y.
                                // The animator has no target object, so the named values take
                                // effect only through the update listener below; mode 4 does not
                                // notify the position listener.
                                PropertyValuesHolder x = PropertyValuesHolder.ofInt("x",
                                        floatView.getX(), builder.x);

                                PropertyValuesHolder y = PropertyValuesHolder.ofInt("y",
                                        floatView.getY(), builder.y);

                                moveAnimator = ObjectAnimator.ofPropertyValuesHolder(x, y);

                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int x = (int) animation.getAnimatedValue("x");
                                        int y = (int) animation.getAnimatedValue("y");
                                        floatView.updateXY(x, y);
                                    }
                                });

                                startMoveAnimator();
                                break;
                        }

                        // Every release that gets this far, tap or drag, restarts the 3-second
                        // auto-hide countdown.
                        hideTimer.start();
                        break;
                    default:
                        break;
                }

                // The builder's touch listener sees every event after this handler, and its return
                // value is ignored.
                if (touchListener != null) {
                    touchListener.onTouch(view, event);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // clicks included, still runs.
                return false;
            }
        };
        // Only the direct children of a ViewGroup get the listener, not the group itself or deeper
        // descendants.
        if (getView() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) getView();
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                viewGroup.getChildAt(i).setOnTouchListener(listener);
            }
        } else {
            getView().setOnTouchListener(listener);
        }
    }

    private void startMoveAnimator() {
        // The default interpolator is stored in the builder, so every later slide reuses it.
        if (builder.interpolator == null) {
            if (interpolator == null) {
                interpolator = new DecelerateInterpolator();
            }
            builder.interpolator = interpolator;
        }

        moveAnimator.setInterpolator(builder.interpolator);

        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, which cancel() also triggers, alpha returns to 1 and moveAnimator is
                // cleared so cancelAnimations sees no running move, unless a newer move holds it.
                floatView.updateAlpha(1.0f);
                if (moveAnimator == animation) {
                    moveAnimator.removeAllUpdateListeners();
                    moveAnimator.removeAllListeners();
                    moveAnimator = null;
                }
            }
        });

        // Every slide and fade in this class uses builder.animDuration.
        moveAnimator.setDuration(builder.animDuration).start();
    }

    /**
     * Cancelling runs each animator's end callbacks: a cancelled move clears moveAnimator and
     * restores alpha, and a cancelled edge slide skips its fade.
     */
    private void cancelAnimations() {
        if (edgeAnimator != null && edgeAnimator.isRunning()) {
            edgeAnimator.cancel();
        }

        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }

        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * Slides the view horizontally until half of it, or half the anchor's width when an anchor is
     * set, lies past the nearer side, then fades it to half opacity.
     */
    private void animateToEdgeX() {
        View view=anchorView==null?getView():anchorView;
            int screenWidth = FloatConfig.getScreenWidth(builder.context);
            int buffer = view.getWidth() / 2;
            int curTouchX = floatView.getX();
            // Example on a 1080 px screen with a 100 px view and no anchor: x 20 gives 140 <=
            // 1080, so dest is -50; x 980 gives 2060 > 1080, so dest is 1030. With an anchor on
            // the right half, the view moves right by half the anchor's width from where it is.
            int dest = curTouchX * 2 + view.getWidth() <= screenWidth ? -buffer : (anchorView==null?(screenWidth - buffer):(curTouchX + buffer));
            edgeAnimator = ObjectAnimator.ofInt(curTouchX, dest);

            edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    floatView.updateX(value);
                }
            });

            edgeAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(moveAnimator!=null){
                        edgeAnimator.removeAllUpdateListeners();
                        edgeAnimator.removeAllListeners();
                        edgeAnimator=null;
                    }

                    // A touch cancels the slide; it then fades no more.
                    if (!cancelled)
                        fadeToHalf();

                }
            });

            edgeAnimator.setDuration(builder.animDuration).start();


    }
    /**
     * Pushes the view past the side recorded by the last edge-dock release: top and left to
     * -buffer, bottom to bottomY + buffer, right to rightX + buffer; buffer is half the width even
     * for top and bottom.
     */
    private void animateToEdgeY(){
        View view=anchorView==null?getView():anchorView;
        int screenWidth = FloatConfig.getScreenWidth(builder.context);
        int screenHeight= FloatConfig.getScreenHeight(builder.context);

        int rightX=screenWidth- getView().getWidth();
        int bottomY=screenHeight- getView().getHeight();

        int buffer = view.getWidth() / 2;
        int curTouchX = floatView.getX();
        int curTouchY = floatView.getY();
        int dest=-buffer;
        if(FloatConfig.dockTop){
            dest=-buffer;
            edgeAnimator = ObjectAnimator.ofInt(curTouchY, dest);
        }else if(FloatConfig.dockLeft){
            dest=-buffer;
            edgeAnimator = ObjectAnimator.ofInt(curTouchX, dest);
        }else if(FloatConfig.dockBottom){
            dest=bottomY+buffer;
            edgeAnimator = ObjectAnimator.ofInt(curTouchY, dest);
        }else if(FloatConfig.dockRight){
            dest=rightX+buffer;
            edgeAnimator = ObjectAnimator.ofInt(curTouchX, dest);
        }


        // Top and bottom slides drive y, left and right drive x, chosen from the flags on each
        // frame.
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
               if(FloatConfig.dockTop||FloatConfig.dockBottom){
                   floatView.updateY(value);
               }else {
                   floatView.updateX(value);
               }
            }
        });

        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(moveAnimator!=null){
                    edgeAnimator.removeAllUpdateListeners();
                    edgeAnimator.removeAllListeners();
                    edgeAnimator=null;
                }

                if (!cancelled)
                    fadeToHalf();

            }
        });

        edgeAnimator.setDuration(builder.animDuration).start();
    }
    /**
     * Fades from full to half opacity; it takes over edgeAnimator, so a touch-down cancels the
     * fade too and then restores full alpha.
     */
    private void fadeToHalf() {
        edgeAnimator = ObjectAnimator.ofFloat(1.0f, 0.5f);
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                floatView.updateAlpha(alpha);
            }
        });

        edgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(moveAnimator!=null){
                    edgeAnimator.removeAllUpdateListeners();
                    edgeAnimator.removeAllListeners();
                    edgeAnimator=null;
                }
            }
        });

        edgeAnimator.setDuration(builder.animDuration).start();
    }

    /**
     * Brings a hidden view fully back on screen, to x 0 on the left half or to screenWidth minus
     * viewWidth on the right. Edge-dock mode returns at once, so there a tap only clears the
     * hidden state.
     */
    private void restoreFromHide(){
        if(FloatConfig.edgeDock)
            return;
        View view=getView();
        int screenWidth = FloatConfig.getScreenWidth(builder.context);
        int curTouchX = floatView.getX();
        // Example: hidden at x -50 with a 100 px view on a 1080 px screen gives 0 <= 1080, so it
        // slides to 0.
        int dest = curTouchX * 2 +view.getWidth() <= screenWidth ? 0 : (screenWidth-view.getWidth());
        moveAnimator = ObjectAnimator.ofInt(curTouchX, dest);

        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                floatView.updateX(value);
            }
        });

        // Going through startMoveAnimator restores alpha to 1 at the end and lets the next touch
        // cancel the slide.
        startMoveAnimator();

    }

    /**
     * The dock flags are static in FloatConfig, so clearing them here affects every window and the
     * next auto-hide slide.
     */
    private void resetEdgeFlags(){
        FloatConfig.dockBottom = false;
        FloatConfig.dockLeft = false;
        FloatConfig.dockRight = false;
        FloatConfig.dockTop=false;
    }

    /**
     * Keeps only the first set flag in the order bottom, left, right, top and clears the rest;
     * with none set it changes nothing.
     */
    private void clearEdgeFlagsExceptOne(){
        if(FloatConfig.dockBottom) {
            FloatConfig.dockLeft = false;
            FloatConfig.dockRight = false;
            FloatConfig.dockTop=false;
        }else if(FloatConfig.dockLeft){
            FloatConfig.dockBottom = false;
            FloatConfig.dockRight = false;
            FloatConfig.dockTop=false;
        }else if(FloatConfig.dockRight) {
            FloatConfig.dockLeft = false;
            FloatConfig.dockBottom = false;
            FloatConfig.dockTop=false;
        }else if(FloatConfig.dockTop) {
            FloatConfig.dockLeft = false;
            FloatConfig.dockRight = false;
            FloatConfig.dockBottom = false;
        }
    }
    @Override
    public void setLocked(boolean locked) {
        // Takes effect from the next MOVE event.
        this.locked = locked;
    }
    @Override
    public void setAutoHideEnabled(boolean autoHideEnabled){this.autoHideEnabled=autoHideEnabled;}
}
