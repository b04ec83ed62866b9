/*
 * Callback type with a single no-argument method, onComplete.
 */
package com.xy.common.xysdk.ui;

public interface Completion {

    void onComplete();

}
