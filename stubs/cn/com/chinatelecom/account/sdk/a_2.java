// Stand-in for the China Telecom one-click login SDK's auth page config and its builder a_3
// (obfuscated names kept as ui.OneClickLoginManager writes them). The stand-in page is a plain
// dialog, so the layout, view ids and animations given here are accepted and not used.
package cn.com.chinatelecom.account.sdk;

public class a_2 {

    public static class a_3 {

        public a_3 a(int layoutId) {
            return this;
        }

        public a_3 a(int navGoBackId, int phoneId, int brandId, int loginButtonId, int loadingId,
                     int loginTextId, int otherLoginId, int checkBoxId, int privacyTextId) {
            return this;
        }

        public a_3 a(int width, int height, int gravity) {
            return this;
        }

        public a_3 b(int privacyLayoutId) {
            return this;
        }

        public a_3 b(int goBackId, int progressBarId, int webViewId) {
            return this;
        }

        public a_3 a(int enterAnim, int exitAnim) {
            return this;
        }

        public a_3 b(int enterAnim, int exitAnim) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
