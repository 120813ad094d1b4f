package it.brasabex.utilslibrary;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an "su" binary or a
 * superuser app in the usual places.
 */
public class DeviceSecurityDetect {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary();
    }

    private boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private boolean hasSuBinary() {
        for (String path : ROOT_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
