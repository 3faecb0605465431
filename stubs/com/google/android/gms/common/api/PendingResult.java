// Stand-in for Google Play services' PendingResult (needs the Play services app on a device): a
// call not yet made. await runs it on the calling thread; setResultCallback runs it on a later
// turn of the calling thread's looper and hands the result to the callback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    /** Makes the call, giving up on the network after timeoutMillis. */
    protected abstract R run(int timeoutMillis);

    public R await(long time, TimeUnit unit) {
        return run((int) Math.min(Integer.MAX_VALUE, unit.toMillis(time)));
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // The call itself runs on the looper's own thread with a fixed 60-second timeout,
                // while the real result is worked out elsewhere.
                callback.onResult(PendingResult.this.run(60000));
            }
        };
        if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).post(call);
        } else {
            call.run();
        }
    }
}
