/*
 * Checks that when the instance ID service handles a token refresh event, the Firebase token
 * becomes Facebook AppEvents' push registration id.
 */
package com.fenravio.stickerpicker.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {

    @Test
    public void aRefreshedTokenGoesToFacebookAppEvents() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The getter is not public, so it is read by reflection; invoking it with a null receiver
        // works only because it is static.
        Method registrationId = AppEventsLogger.class.getDeclaredMethod("getPushNotificationsRegistrationId");
        registrationId.setAccessible(true);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registrationId.invoke(null));
    }
}
