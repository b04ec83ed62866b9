// Stand-in for the zxing-library QR scanner screen (a camera device, not part of this build): it
// scans nothing and at once returns, as extra "codedContent", the content the run hands it: the
// starting intent's "codedContent" extra, else the static codedContent a test sets. With
// neither, it returns RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static String codedContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra("codedContent");
        if (content == null) {
            content = codedContent;
        }
        if (content == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", content));
        }
        finish();
    }
}
