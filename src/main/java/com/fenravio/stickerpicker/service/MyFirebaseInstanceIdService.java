/*
 * Hands the current Firebase instance ID token to the Facebook AppEventsLogger as the push
 * registration id whenever the token refreshes. Any exception is logged, and the log message does
 * not include the token.
 */
package com.fenravio.stickerpicker.service;

import com.facebook.appevents.AppEventsLogger;
import com.fenravio.library.FenravioLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
      try {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FenravioLog.d("Refreshed token");
        AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
      } catch (Exception e) {
        FenravioLog.e("Can't update token", e);
      }
    }


}
