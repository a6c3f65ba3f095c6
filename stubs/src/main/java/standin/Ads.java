/*
 * Stand-in for the ad network's interstitial ads, which are not part of this build: showing an ad
 * logs and counts it; nothing is fetched or drawn.
 */
package standin;

import android.app.Activity;
import android.util.Log;

public class Ads {
    private static int shownCount;

    public static void showInterstitial(Activity activity) {
        shownCount++;
        Log.i("Ads", "interstitial ad shown over " + activity.getClass().getSimpleName());
    }

    public static int getShownCount() {
        return shownCount;
    }
}
