/*
 * Subclass that builds the Prefs_ instance from the receiving context before delegating, so the
 * parent's prefs field is set when used.
 */
package com.fenravio.stickerpicker.receiver;

import android.content.Context;
import android.content.Intent;

import com.fenravio.stickerpicker.helper.Prefs_;

public final class ReferralReceiver_
    extends ReferralReceiver
{


    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        prefs = new Prefs_(context);
    }

}
