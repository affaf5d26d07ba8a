/*
 * Logs every item passing through a stream and turns any error into ExceptionHandle's
 * ResponeThrowable before it reaches subscribers.
 */
package com.quarinor.account.net.Exception;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class ErrorHandlingTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
                .map(new ResultLogger<T>())
                .onErrorResumeNext(new ErrorToResponseMapper<T>());
    }
}
