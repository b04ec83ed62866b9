/*
 * Supplies one shared XYSdkBase by loading a class by name through reflection. getInstance creates
 * it on first use, and while creation keeps failing it tries again on every call.
 */
package com.xy.sdk.common;

public class SdkProvider {

    private static XYSdkBase instance;

    public static XYSdkBase getInstance() {
        // The instance is built lazily, so nothing is loaded until a caller first asks for the
        // SDK.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static void createInstance() {
        try {
            // The class is found by its name at run time, so it must be on the classpath and have
            // a public no-argument constructor.
            Class<?> aClass = Class.forName("com.xy.LoginSdkHandler");
            instance = (XYSdkBase) aClass.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the field stays null and getInstance returns null, so callers must
            // handle a null result.
            instance = null;
        }
    }
}
