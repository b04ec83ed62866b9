package com.xy.common.xysdk.util;

import java.io.Serializable;

/**
 * Holds a result code, a message and a data payload; it has setters and toString only.
 */
public class ResultBean implements Serializable {
	protected int ret;
	protected String msg;
	private Object data;

	public void setRet(int ret) {
		this.ret = ret;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setData(Object data) {
		this.data = data;
	}
	@Override
	public String toString() {
		// Example: ret 0, msg "ok" and data null give "Bean [ret=0, msg=ok, data=null]".
		return "Bean [ret=" + ret + ", msg=" + msg +", data=" + data + "]";
	}
}
