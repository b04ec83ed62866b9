/*
 * Requests the device OAID through MdidSdkHelper and passes it on to a callback. init starts the
 * library with this object as the listener. The library then calls OnSupport, which hands the OAID
 * to the OaidCallback given to the constructor.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {

    private OaidCallback oaidCallback;

    public OaidHelper(OaidCallback oaidCallback) {
        this.oaidCallback = oaidCallback;
    }

    public void init(Context context) {
        // The result code is only logged here; its values are defined by the library.
        int result = initSdk(context);
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(result));
    }

    private int initSdk(Context context) {

        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        // The support flag b is not consulted; the OAID is forwarded whenever a supplier is
        // present and a callback was given.
        if(idSupplier==null){
            return;
        }
        String oaid = idSupplier.getOAID();
        if(oaidCallback != null){
            oaidCallback.onOaidReceived(oaid);
        }

    }

    public interface OaidCallback{
        void onOaidReceived(@NonNull String oaid);
    }
}
