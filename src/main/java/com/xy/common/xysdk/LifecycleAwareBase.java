package com.xy.common.xysdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

abstract class LifecycleAwareBase extends SdkBase {

    /**
     * Must never return null.
     */
    @NonNull
    abstract Set<Class<?>> supportedClasses();

    /**
     * The default has no listener.
     */
    @Nullable
    com.bumptech.glide.manager.l.a_2 getLifecycleListener() {
        return null;
    }
}
