package com.xy.common.xysdk;

/**
 * The real-name verdict (userVerified reply) that decides whether the user may play and pay:
 * status "0" verified; playLimit / timeLimit 1 when play is limited; tip the notice text.
 */
public class PayOrder {
    public String status;
    public int unsmzLimitLogin;
    /**
     * A field the reply omits stays 0, so play is not limited.
     */
    public int playLimit;
    public int timeLimit;
    public String tip;
}
