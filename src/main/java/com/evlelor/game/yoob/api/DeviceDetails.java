/*
 * Reads device identity, Google account, locale, API level and launchable apps from an Activity,
 * for use in the registration payload. Each getter queries the system when it is called and caches
 * nothing. The Apps helper made in the constructor supplies the app list. Most getters catch their
 * own failures and return null, so callers must handle null.
 */
package com.evlelor.game.yoob.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evlelor.game.yoob.framework.os.Apps;

import java.util.List;

public class DeviceDetails {
    private Activity ctx = null;
    private Apps apps = null;

    public DeviceDetails(Activity ctx) {
        this.ctx = ctx;
        apps = new Apps(this.ctx);
    }

    /**
     * Tries the telephony device id first, then the Android ID, and returns null when neither
     * lookup yields a value.
     */
    public String getUDID() {
        String uniqueID = null;

        try {
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            uniqueID = tManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Fall back to the Android ID when no usable device id is available
        if (uniqueID == null || uniqueID.equals("000000000000000")) {
            // Reset first, so that a failed Android ID lookup returns null rather than the
            // unusable telephony value.
            uniqueID = null;

            try {
                uniqueID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return uniqueID;
    }

    /**
     * Returns the name of the first Google account, or null when there is none or the lookup
     * throws.
     */
    public String getEmail() {
        AccountManager accMan = AccountManager.get(ctx);

        try {
            Account acc = getAccount(accMan);
            if (acc != null) return acc.name;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public Account getAccount(AccountManager accMan) throws Exception {
        // Takes the first "com.google" account in the order AccountManager returns them.
        Account[] accounts = accMan.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0)
            account = accounts[0];
        else
            account = null;
        return account;
    }

    public String getLanguage() {
        // Gives the language code of the current configuration locale, such as "en"; API sends it
        // in the payload and uses it in video paths.
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    public String getCountry() {
        return ctx.getResources().getConfiguration().locale.getCountry();
    }

    public List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> appsList = null;

        try {
            // Returns null if Apps throws, so callers that iterate the result must handle null.
            appsList = apps.getLaunchableApps();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appsList;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
