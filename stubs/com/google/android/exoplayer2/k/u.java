// Stand-in for ExoPlayer 2 (not served): utility methods.
package com.google.android.exoplayer2.k;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class u {
    private u() {
    }

    /** A user agent: "applicationName/versionName (Linux;Android release)". */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Normalizes a language code: lower case, and a three-letter ISO 639-2 code ("eng", "deu") as
     * its two-letter ISO 639-1 code ("en", "de") where one exists. Null stays null.
     */
    public static String b(String language) {
        if (language == null) {
            return null;
        }
        String code = language.toLowerCase(Locale.US);
        if (code.length() == 3) {
            for (String twoLetter : Locale.getISOLanguages()) {
                if (code.equals(new Locale(twoLetter).getISO3Language())) {
                    return twoLetter;
                }
            }
        }
        return code;
    }
}
