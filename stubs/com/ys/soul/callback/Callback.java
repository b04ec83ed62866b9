// Stand-in for the com.ys.soul HTTP library (see com.ys.soul.Soul): the callback a request reports to.
package com.ys.soul.callback;

import com.ys.soul.model.Response;

public abstract class Callback<T> {

    /** Turns the HTTP answer into the body; runs on the network thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    /** The answer arrived and was read (main thread). */
    public abstract void onSuccess(Response<T> response);

    /** The request failed, the status was not 2xx, or the body could not be read (main thread). */
    public void onError(Response<T> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }

    /** The end of a request's handling; a hook for callers, empty here. */
    public void onFinish() {
    }
}
