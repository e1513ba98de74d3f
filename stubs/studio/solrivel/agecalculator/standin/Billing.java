package studio.solrivel.agecalculator.standin;

/**
 * Stand-in for the store's billing, which is not rebuilt here. Every purchase request is answered
 * unpaid, and nothing is ever bought.
 */
public final class Billing
{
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
        return false;
    }
}
