/*
 * Callback interface that reports either an error with a message or a successful completion.
 */
package com.xy.common.xysdk.a;

public interface StatusCallback {
	void onError(String msg);
	void onComplete();
}
