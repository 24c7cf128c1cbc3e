/*
 * Checks that SharingAppAdapter shows each resolved app as a single TextView with the app's label
 * and icon. The icon sits on the left in the plain layout and on top when the third constructor
 * argument is true.
 */
package com.fenravio.stickerpicker.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharingAppAdapterTest {

    @Test
    public void rowsShowEachAppsLabelAndIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.nonLocalizedLabel = "WhatsApp";
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";

        TextView plain = (TextView) new SharingAppAdapter(app, Collections.singletonList(whatsapp), false).getView(0, null, new FrameLayout(app));
        assertEquals("WhatsApp", plain.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left slot.
        assertNotNull(plain.getCompoundDrawables()[0]);

        TextView highlighted = (TextView) new SharingAppAdapter(app, Collections.singletonList(whatsapp), true).getView(0, null, new FrameLayout(app));
        // With the flag set, the icon leaves the left slot for the top slot, index 1.
        assertNull(highlighted.getCompoundDrawables()[0]);
        assertNotNull(highlighted.getCompoundDrawables()[1]);
    }
}
