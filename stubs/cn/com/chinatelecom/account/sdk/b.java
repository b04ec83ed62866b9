// Stand-in for the China Telecom one-click login SDK's auth view config and its builder a_2
// (obfuscated names kept as ui.OneClickLoginManager writes them). The stand-in page keeps the
// title, the login button text and the "other login" text; the rest is accepted and not used.
package cn.com.chinatelecom.account.sdk;

public class b {
    String title;
    String loginText;
    String otherLoginText;

    public static class a_2 {
        private final b config = new b();

        public a_2 a(int navLayoutId, int backgroundColor) {
            return this;
        }

        public a_2 b(int goBackId, int drawableId) {
            return this;
        }

        public a_2 a(int titleId, String title, int color, int size) {
            config.title = title;
            return this;
        }

        public a_2 a(int phoneId, int color, int size, int offsetY) {
            return this;
        }

        public a_2 a(int buttonId, int background, int textColor, int width, int height, int offsetY) {
            return this;
        }

        public a_2 b(int textId, String text, int color, int size) {
            config.loginText = text;
            return this;
        }

        public a_2 c(int loadingId, int drawableId) {
            return this;
        }

        public a_2 a(int otherLoginId, int offsetY, String text, int color, int size, boolean hidden) {
            config.otherLoginText = text;
            return this;
        }

        public a_2 d(int privacyLayoutId, int offsetY) {
            return this;
        }

        public a_2 a(int privacyTextId, int offsetY, d privacy) {
            return this;
        }

        public a_2 e(int webNavLayoutId, int webNavTitleId) {
            return this;
        }

        public a_2 f(int webGoBackId, int drawableId) {
            return this;
        }

        public b a() {
            return config;
        }
    }
}
