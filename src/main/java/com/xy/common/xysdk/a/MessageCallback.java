/*
 * Callback interface that reports a failed operation with a message, or its cancellation.
 */
package com.xy.common.xysdk.a;

public interface MessageCallback {
	void onFailure(String msg);
	void onCancel();
}
