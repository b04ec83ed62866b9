// Stand-in for the com.ys.soul HTTP library (see com.ys.soul.Soul): a callback whose body is the text.
package com.ys.soul.callback;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body().string();
    }
}
