package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xy.common.xysdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every literal ResUtil.getIdentifier(ctx, type, name) in the SDK sources names a resource of that type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkResourceNamesTest {

    private static final Pattern LOOKUP =
            Pattern.compile("getIdentifier\\(\\s*[^,()]*(?:\\([^()]*\\))?[^,()]*,\\s*\"(\\w+)\"\\s*,\\s*\"(\\w+)\"\\s*\\)");

    @Test
    public void everyNameTheSdkLooksUpResolves() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        TreeSet<String> missing = new TreeSet<>();
        int lookups = 0;
        List<Path> sources = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/xy/common/xysdk"))) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
        }
        for (Path source : sources) {
            Matcher m = LOOKUP.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
            while (m.find()) {
                lookups++;
                if (ResUtil.getIdentifier(context, m.group(1), m.group(2)) == 0) {
                    missing.add(m.group(1) + "/" + m.group(2) + " (" + source.getFileName() + ")");
                }
            }
        }
        assertTrue("too few lookups found: " + lookups, lookups > 500);
        assertEquals("names with no resource of the asked type", "[]", missing.toString());
    }
}
