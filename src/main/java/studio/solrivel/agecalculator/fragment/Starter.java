/*
 * Shows the start screen, with a grid of promoted apps from PromoItemsData through
 * PromoListAdapter and three buttons. Start opens a new Calculate fragment in R.id.container and
 * adds it to the back stack, share sends a text link through a chooser, and remove ads is handed
 * to the AgeCalculator activity.
 */
package studio.solrivel.agecalculator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import studio.solrivel.agecalculator.PromoItemsData;
import studio.solrivel.agecalculator.PromoListAdapter;
import studio.solrivel.agecalculator.R;
import studio.solrivel.agecalculator.activity.AgeCalculator;

public class Starter extends Fragment
{
    /**
     * Replaced by a new instance on each start click.
     */
    private Calculate calculate;

    /**
     * Returns a plain instance with no arguments, since this screen reads none.
     */
    public static Starter newInstance()
    {
        return new Starter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.starter_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        GridView promoList = view.findViewById(R.id.promo_list);
        PromoListAdapter promoListAdapter = new PromoListAdapter(getContext(), R.layout.app_promo_item, PromoItemsData.getPromoListData());
        promoList.setAdapter(promoListAdapter);

        // Uses the same four slide animations as the Calculate to Result step. The back stack name
        // "calculate" means going back returns here.
        view.findViewById(R.id.start_button).setOnClickListener(v -> {
            calculate = new Calculate();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
                transaction.addToBackStack("calculate").replace(R.id.container, calculate).commit();
            }
        });
        view.findViewById(R.id.share_button).setOnClickListener(v -> shareApp());
        // Does nothing when detached. Otherwise it casts the host, so this fragment must run
        // inside AgeCalculator.
        view.findViewById(R.id.remove_ads_button).setOnClickListener(v -> {
            FragmentActivity ac = getActivity();
            if (ac == null) return;
            ((AgeCalculator) ac).onRemoveAdsClick();
        });
    }

    /**
     * Sends plain text through a system chooser titled "Share App", and the user picks the target
     * app.
     */
    private void shareApp()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check your real age! Download at https://play.google.com/store/apps/details?id=studio.solrivel.agecalculator #agecalculator");
        startActivity(Intent.createChooser(shareIntent, "Share App"));
    }
}
