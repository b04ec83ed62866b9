/*
 * Process-wide theme values held in public static fields, with colors as hex strings and sizes as
 * ints. No field is final, so an assignment changes the value for every later reader in the
 * process. The class keeps no per-instance state.
 */
package com.xy.common.xysdk.data;

public class XYTheme {
    /**
     * In the #RRGGBB and #AARRGGBB forms, an eight-digit string puts alpha first, so transparent,
     * "#00000000", has zero alpha.
     */
    public static String backgroundColor = "#ffffff";
    public static String mainColor = "#ff5d13";
    public static String selectorbackgroundColor = "#FFFAF7";
    public static String transparent = "#00000000";

    public static String titleColor = "#ffffff";
    public static int titleHeight = 30;
    public static String buttonColor = "#ffffff";
    public static int buttonHeight = 34;
    public static int buttonWidth = 142;
    public static int buttonRadius = 10;
    public static int buttonSize = 13;
    public static String primaryColor = "#333333";
    public static String secondaryColor = "#666666";
    public static String supportColor = "#777777";
    public static int loginTipSize = 18;
    public static int accountSize = 14;

    public static int giftSize = 10;
    public static int giftHeight = 15;
    public static int giftWidth = 40;

    /**
     * The pay button dimensions repeat the general button values: 142 wide, 34 high, radius 10.
     */
    public static int payWidth = 142;
    public static int payHeight = 34;
    public static int payRadius = 10;
    public static int inputWidth = 260;
    public static int inputHeight = 30;
    public static int inputRadius = 5;


    public static int dialogHeight = 170;
    public static int dialogWidth = 300;
    public static int verifyHeight = 27;
    public static int verifyWidth = 44;
    public static int systemWidth = 250;
    public static int systemHeight = 140;

    public static String lowLevelColor = "#a3d1ff";
    public static String middleLevelColor = "#6babef";
    public static String highLevelColor = "#1589ff";

    public static int floatRadioLessThan4 = 50;
    public static int floatRadioMoreThan4 = 20;
    public static String floatBacKColor = "#b3544838";

    public static int UIWidth = 300;
    public static int UIHeight = 225;
    public static int UIRadius = 10;

    /**
     * The big and little dialog sizes share a width of 326 and differ only in height, 252 against
     * 188.
     */
    public static int bigdialogbackgroundColorWidth = 326;
    public static int bigdialogbackgroundColorHeight = 252;
    public static int littledialogbackgroundColorWidth = 326;
    public static int littledialogbackgroundColorHeight = 188;
}
