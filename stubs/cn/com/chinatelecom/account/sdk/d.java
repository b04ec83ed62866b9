// Stand-in for the China Telecom one-click login SDK's privacy-agreement config (obfuscated name
// and fields kept as ui.OneClickLoginManager writes them): a template, colours, sizes, and the
// titles and URLs of the agreements.
package cn.com.chinatelecom.account.sdk;

public class d {
    public String a;
    public int g;
    public int h;
    public int i;
    public String j;
    public String k;
    public int l;
    public String m;
    public String n;
    public String o;
    public String p;
}
