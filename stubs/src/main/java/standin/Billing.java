/*
 * Stand-in for the app store's billing service, which is not part of this build: no product can
 * be bought here, so every product answers unpaid.
 */
package standin;

import android.app.Activity;
import android.content.Context;

public class Billing {

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    public static boolean isPurchased(Context context, String sku) {
        return false;
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseResult(sku, false);
    }
}
