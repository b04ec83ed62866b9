// Stand-in for the China Telecom one-click login SDK's result listener (obfuscated name kept as
// ui.OneClickLoginManager writes it). The argument is the result JSON
// {"result":int,"msg":String,"data":"{...}"}.
package cn.com.chinatelecom.account.sdk;

public interface e {
    void a(String result);
}
