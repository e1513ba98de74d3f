package studio.solrivel.agecalculator.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import studio.solrivel.agecalculator.R;
import studio.solrivel.agecalculator.fragment.Starter;
import studio.solrivel.agecalculator.standin.Ads;
import studio.solrivel.agecalculator.standin.Billing;

/**
 * The launcher activity. It hosts Starter, Calculate and Result in R.id.container and shows the
 * interstitial ads unless the remove-ads purchase is bought.
 */
public class AgeCalculator extends AppCompatActivity
{
    public static final String REMOVE_ADS = "remove_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age_calculator_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, Starter.newInstance()).commit();
        }
    }

    /**
     * Shows an interstitial, then goes back when goBack is set and runs afterAd. Without an ad
     * to show both happen at once.
     */
    public void showInterstitialAd(boolean goBack, Runnable afterAd)
    {
        Runnable next = () -> {
            if (goBack) {
                super.onBackPressed();
            }
            afterAd.run();
        };
        if (Billing.isPurchased(REMOVE_ADS)) {
            next.run();
        } else {
            Ads.showInterstitial(next);
        }
    }

    @Override
    public void onBackPressed()
    {
        onBackPressed(true);
    }

    /**
     * Returns to the screen before, after an interstitial when withAd is set.
     */
    public void onBackPressed(boolean withAd)
    {
        if (withAd) {
            showInterstitialAd(true, () -> {
            });
        } else {
            super.onBackPressed();
        }
    }

    public void onRemoveAdsClick()
    {
        boolean bought = Billing.purchase(REMOVE_ADS);
        Toast.makeText(this, bought ? "Ads removed." : "Purchase not completed: ads stay.", Toast.LENGTH_SHORT).show();
    }
}
