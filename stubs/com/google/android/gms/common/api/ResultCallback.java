// Stand-in for Google Play services' ResultCallback (needs the Play services app on a device):
// receives the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
