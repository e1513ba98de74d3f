package studio.solrivel.agecalculator;

import java.util.Collections;
import java.util.List;

/**
 * One item of Starter's promo grid: a title and the store package it points to.
 */
public class PromoItemsData
{
    private final String title;
    private final String packageName;

    public PromoItemsData(String title, String packageName)
    {
        this.title = title;
        this.packageName = packageName;
    }

    public static List<PromoItemsData> getPromoListData()
    {
        return Collections.singletonList(new PromoItemsData("Age Calculator", "studio.solrivel.agecalculator"));
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * ArrayAdapter shows this text in app_promo_item.
     */
    @Override
    public String toString()
    {
        return title;
    }
}
