/*
 * Single-method callback that receives the new checked state after a toggle.
 */
package com.xy.common.xysdk.a;

public interface SwitchCallback {
	void onStateChanged(boolean isChecked);
}
