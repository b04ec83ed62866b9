/*
 * Abstract Glide module base: subclasses must supply a set of supported classes, and the
 * package-private hook returns no request-manager factory unless overridden.
 */
package com.xy.common.xysdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

abstract class LifecycleAwareBase extends AppGlideModule {

    @NonNull
    abstract Set<Class<?>> supportedClasses();

    @Nullable
    RequestManagerRetriever.RequestManagerFactory getLifecycleListener() {
        return null;
    }
}
