// Stand-in for the MSA device-identifier service (MIIT "mdid" SDK): this build has no such
// service, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
