package studio.solrivel.agecalculator.standin;

/**
 * Stand-in for the ad service, which is not rebuilt here. No ad network can be reached, so no
 * interstitial is ever served: showInterstitial shows none and hands back at once.
 */
public final class Ads
{
    private Ads()
    {
    }

    /**
     * Calls onClosed as soon as the (never served) ad is closed, that is at once.
     */
    public static void showInterstitial(Runnable onClosed)
    {
        onClosed.run();
    }
}
