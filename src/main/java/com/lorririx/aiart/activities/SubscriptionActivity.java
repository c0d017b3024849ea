/*
 * Connects to Play Billing in onCreate, asks for the single subscription product once the
 * connection is ready, and keeps its first offer for the subscribe button. A tap launches the
 * purchase flow with that product and offer. Play reports the outcome to onPurchasesUpdated, which
 * writes the pro flags to Prefs, updates the status text and acknowledges the purchase. A failed
 * setup or an empty product answer only shows the unavailable message. The connection is closed in
 * onDestroy.
 */
package com.lorririx.aiart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.button.MaterialButton;
import com.lorririx.aiart.R;
import com.lorririx.aiart.prefs.Prefs;

import java.util.Collections;
import java.util.List;

/**
 * Sells the pro subscription through Google Play Billing. Pro is granted only from a purchase that
 * Play reports as PURCHASED.
 */
public class SubscriptionActivity extends AppCompatActivity {
    /**
     * Queried as a SUBS product; Play returns no details when the app has no subscription with
     * this id.
     */
    private static final String PRODUCT_ID = "pro_subscription";

    private BillingClient billingClient;
    private Prefs prefs;
    private TextView subscription_status;
    // Both stay null until Play returns the product, and the subscribe button refuses until then
    private ProductDetails productDetails;
    private String offerToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        prefs = new Prefs(this);
        subscription_status = findViewById(R.id.subscription_status);
        MaterialButton subscribe = findViewById(R.id.subscribe);
        subscribe.setOnClickListener(view -> launchPurchase());

        // build() rejects a client without enablePendingPurchases; the listener receives every
        // purchase result, including those started by launchBillingFlow.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this::onPurchasesUpdated)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only once setup reports OK, since a query on a client that
                // is not ready fails.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProduct();
                } else {
                    runOnUiThread(SubscriptionActivity.this::showNotAvailable);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProduct() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                .build();
        // The listener may run on a background thread
        billingClient.queryProductDetailsAsync(params, (billingResult, list) -> runOnUiThread(() -> {
            // Needs an OK answer, a product and at least one offer; only the first product and its
            // first offer are kept.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()
                    && list.get(0).getSubscriptionOfferDetails() != null
                    && !list.get(0).getSubscriptionOfferDetails().isEmpty()) {
                productDetails = list.get(0);
                offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            } else {
                showNotAvailable();
            }
        }));
    }

    private void launchPurchase() {
        if (productDetails == null) {
            Toast.makeText(this, "Billing is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()))
                .build();
        // The outcome arrives later in onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(this, params);
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled flow, any other non-OK code or a null list changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet, so it grants nothing
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                prefs.setUserHavePro(true);
                // Stores only the first product id the purchase lists.
                prefs.setSubscription(purchase.getProducts().get(0));
                prefs.setPremium(1);
                // runOnUiThread keeps the view change on the UI thread wherever this callback
                // runs.
                runOnUiThread(() -> subscription_status.setText("Active"));
                // Play refunds a purchase that is not acknowledged within three days, so each
                // unacknowledged one is acknowledged here; the empty callback ignores the result.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(), result -> {
                    });
                }
            }
        }
    }

    private void showNotAvailable() {
        subscription_status.setText("Purchase is not available");
    }

    public void closeActivity(View view) {
        finish();
        // Called after finish() so the slide pair replaces the default exit transition.
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Play connection opened in onCreate.
        billingClient.endConnection();
    }
}
