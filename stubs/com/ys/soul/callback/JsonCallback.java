// Stand-in for the com.ys.soul HTTP library (see com.ys.soul.Soul): a callback whose body is JSON read with Gson.
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public abstract class JsonCallback<T> extends Callback<T> {

    private final TypeToken<T> typeToken;

    public JsonCallback(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Exception {
        return new Gson().fromJson(response.body().string(), typeToken.getType());
    }
}
