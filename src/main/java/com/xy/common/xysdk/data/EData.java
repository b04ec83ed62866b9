package com.xy.common.xysdk.data;

import com.xy.common.xysdk.EncryptedPayload;

/**
 * The name the login dialog's Retrofit calls give the encrypted result; the same payload.
 */
public class EData extends EncryptedPayload {
}
