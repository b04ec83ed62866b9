// Stand-in for the ByteDance (Toutiao) AppLog analytics SDK's InitConfig: holds what
// util.ToutiaoUtil sets before AppLog.init; no data leaves the device.
package com.bytedance.applog;

public class InitConfig {
    final String aid;
    final String appName;
    String channel;

    public InitConfig(String aid, String appName) {
        this.aid = aid;
        this.appName = appName;
    }

    /**
     * Ignored here; the real InitConfig applies it.
     */
    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "aid=" + aid + " appName=" + appName + " channel=" + channel;
    }
}
