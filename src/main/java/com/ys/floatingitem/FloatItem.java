package com.ys.floatingitem;

import android.view.View;

/**
 * A floating item built by FloatManager.FloatBuilder; FloatWindow is the implementation.
 */
public abstract class FloatItem {

    public abstract void show();

    public abstract void hide();

    /**
     * fadeIn, fadeOut and destroy are package-private, so outside callers only show or hide.
     * FloatManager.remove is what calls destroy.
     */
    abstract void fadeIn();

    abstract void fadeOut();

    abstract void destroy();

    public abstract void setPositionX(int x);

    public abstract void setPositionY(int y);

    public abstract int getPositionX();

    public abstract int getPositionY();

    public abstract View getView();

    public abstract void setLocked(boolean locked);

    public abstract void setAutoHideEnabled(boolean autoHideEnabled);

    /**
     * The ball can be dragged; the open menu is locked in place.
     */
    public void setDraggable(boolean draggable) {
        setLocked(!draggable);
    }

    /**
     * An expanded menu stays where it is instead of sliding half off-screen.
     */
    public void setExpanded(boolean expanded) {
        setAutoHideEnabled(!expanded);
    }
}
