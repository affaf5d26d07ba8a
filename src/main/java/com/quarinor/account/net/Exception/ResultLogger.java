package com.quarinor.account.net.Exception;

import com.google.gson.Gson;
import com.quarinor.library.util.Logger;

import io.reactivex.functions.Function;

/**
 * Logs each emitted item as JSON and passes it on unchanged.
 */
public class ResultLogger<T> implements Function<T, T> {
    @Override
    public T apply(T baseBean) throws Exception {
        // A new Gson is created per item; logging adds serialization cost to every emission.
        Logger.d("BaseHandleFuc", new Gson().toJson(baseBean));

        return baseBean;
    }
}
