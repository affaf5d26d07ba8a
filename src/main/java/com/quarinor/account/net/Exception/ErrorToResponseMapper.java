/*
 * Replaces an upstream error with a new error stream carrying the ResponeThrowable built from it.
 */
package com.quarinor.account.net.Exception;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

class ErrorToResponseMapper<T> implements Function<Throwable, Observable<T>> {
    @Override
    public Observable<T> apply(Throwable t) throws Exception {
        return Observable.error(ExceptionHandle.toResponseThrowable(t));
    }
}
