/*
 * Copies an asset directory tree into the app's files directory, keeping the same relative paths.
 * The singleton must be given a context through init before cacheAssets, which walks the tree
 * recursively and copies each file that is not already on disk. For example, cacheAssets("game")
 * copies asset game/js/a.js to files/game/js/a.js.
 */
package com.xy.sdk.common.web;

import android.content.Context;
import android.content.res.AssetManager;

import com.xy.common.xysdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the game's bundled static files (an assets dir) into the app's files dir, once.
 */
public class AssetCacheManager {
    private static final AssetCacheManager instance = new AssetCacheManager();
    private Context context;

    public static AssetCacheManager getInstance() {
        return instance;
    }

    /**
     * Must run before cacheAssets; until then context is null.
     */
    public AssetCacheManager init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void cacheAssets(String assetDir) {
        try {
            copy(context.getAssets(), assetDir, new File(context.getFilesDir(), assetDir));
        } catch (IOException e) {
            LogUtil.error("cacheAssets " + assetDir + ": " + e);
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // A path with children is a directory and is descended into; a file lists no children and
        // falls through to be copied.
        if (children != null && children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // Files already present are left untouched, which is what makes repeated calls copy only
        // once.
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        // Writing to a ".part" file and renaming at the end means a copy cut short never takes the
        // final name that the exists check looks for.
        File part = new File(target.getPath() + ".part");
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        part.renameTo(target);
    }
}
