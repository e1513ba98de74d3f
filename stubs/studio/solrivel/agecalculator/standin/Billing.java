package studio.solrivel.agecalculator.standin;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's billing, which is not rebuilt here. Every purchase request is answered
 * unpaid, and nothing is bought unless a test's own call to setPurchased says so.
 */
public final class Billing
{
    private static final Set<String> purchased = new HashSet<>();

    private Billing()
    {
    }

    /**
     * Asks the store for a purchase; it answers whether the product is bought.
     */
    public static boolean purchase(String productId)
    {
        return isPurchased(productId);
    }

    public static boolean isPurchased(String productId)
    {
        return purchased.contains(productId);
    }

    /**
     * For tests only.
     */
    public static void setPurchased(String productId, boolean bought)
    {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
