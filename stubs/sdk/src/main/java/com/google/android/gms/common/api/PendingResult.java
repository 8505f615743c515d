// Stand-in for Play services' PendingResult (play-services-base is not served): the result is ready at once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        callback.onResult(result);
    }
}
