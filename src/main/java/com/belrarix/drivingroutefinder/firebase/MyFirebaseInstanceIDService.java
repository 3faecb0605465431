/*
 * On each token refresh, reads the new instance ID token, records in preferences that it is not
 * yet updated, and passes it to sendRegistrationToServer.
 */
package com.belrarix.drivingroutefinder.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrarix.drivingroutefinder.data.PrefsHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The status is cleared before sending, so the stored flag reflects the new token.
        PrefsHelper.setFirebaseTokenUpdatedStatus(this, false);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
    }
}
