/*
 * Stand-in for the ad network's interstitial ads, which are not part of this build: showing an ad
 * logs it; nothing is fetched or drawn.
 */
package standin;

import android.app.Activity;
import android.util.Log;

public class Ads {
    public static void showInterstitial(Activity activity) {
        Log.i("Ads", "interstitial ad shown over " + activity.getClass().getSimpleName());
    }
}
