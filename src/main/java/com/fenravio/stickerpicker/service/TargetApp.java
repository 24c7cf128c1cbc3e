/*
 * Describes where a sticker is shared: a package, an optional activity name and a display label.
 * One constructor fills these from a resolved intent match; the other takes them directly. A null
 * activity name makes SharingService target the package alone. toString leaves out the activity
 * and label when they are null.
 */
package com.fenravio.stickerpicker.service;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.Serializable;

public class TargetApp implements Serializable {
    private String packageName;
    private String activityName;
    private String label;


    /**
     * The label is loaded through the package manager, and the package and activity come from the
     * matched activity's info.
     */
    public TargetApp(Context c, ResolveInfo targetApp) {
        label = targetApp.loadLabel(c.getPackageManager()).toString();
        packageName = targetApp.activityInfo.applicationInfo.packageName;
        activityName = targetApp.activityInfo.name;
    }

    public TargetApp(String packageName, String activityName, String label) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }


    @Override
    public String toString() {
        return "TargetApp{" +
                "package=" + packageName +
                (activityName == null ? "" : (", activity=" + activityName) )+
                (label == null ? "" : (",label=" + label) )+
                '}';
    }
}
