// Stand-in for the CacheWebView library (ren.yale.android:cachewebviewlib): the file extensions
// whose requests its web cache answers.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList("html", "htm", "js", "css", "json",
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg", "ttf", "woff", "woff2", "otf", "eot",
            "xml", "txt"));

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
