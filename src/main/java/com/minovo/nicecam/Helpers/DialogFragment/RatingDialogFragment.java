/*
 * Five-star rating dialog. Tapping a star turns it and every star before it gold and the rest
 * gray. isGoodChoice is set true only by the fifth star. The positive button saves the rating
 * through PreferenceApp, then opens the app's store listing for five stars or shows a thank-you
 * toast for fewer, and closes the dialog. The negative button closes it without saving.
 */
package com.minovo.nicecam.Helpers.DialogFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.minovo.nicecam.Helpers.PreferenceApp;
import com.minovo.nicecam.R;

public class RatingDialogFragment extends DialogFragment {

    /**
     * Stays false if no star is tapped, so pressing the positive button without choosing counts as
     * a low rating.
     */
    private boolean isGoodChoice = false;
    public static void show(FragmentManager fm) {
        RatingDialogFragment fragment = new RatingDialogFragment();
        fragment.show(fm, null);
    }

    /**
     * Tries the market: scheme first; if no installed app handles it, startActivity throws
     * ActivityNotFoundException and the web store page is opened instead.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException exception) {
            viewInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void viewInBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts the browser only when some activity can resolve the intent; otherwise nothing
        // happens and no exception is thrown.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the androidx AlertDialog builder; the custom layout holds the stars and both
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_rating, null, false);

        builder.setView(v);


        ImageView btnStar1 = v.findViewById(R.id.btnStar1);
        ImageView btnStar2 = v.findViewById(R.id.btnStar2);
        ImageView btnStar3 = v.findViewById(R.id.btnStar3);
        ImageView btnStar4 = v.findViewById(R.id.btnStar4);
        ImageView btnStar5 = v.findViewById(R.id.btnStar5);

        Button btnPositive = v.findViewById(R.id.btnPositive);
        Button btnNegative = v.findViewById(R.id.btnNegative);

        // Example: tapping the first star gives 1 gold and 4 gray stars and a low rating.
        btnStar1.setOnClickListener(view -> {
            btnStar1.setImageResource(R.drawable.omc1907_star_gold);
            btnStar2.setImageResource(R.drawable.omc1907_star_gray);
            btnStar3.setImageResource(R.drawable.omc1907_star_gray);
            btnStar4.setImageResource(R.drawable.omc1907_star_gray);
            btnStar5.setImageResource(R.drawable.omc1907_star_gray);

            isGoodChoice = false;
        });

        btnStar2.setOnClickListener(view -> {
            btnStar1.setImageResource(R.drawable.omc1907_star_gold);
            btnStar2.setImageResource(R.drawable.omc1907_star_gold);
            btnStar3.setImageResource(R.drawable.omc1907_star_gray);
            btnStar4.setImageResource(R.drawable.omc1907_star_gray);
            btnStar5.setImageResource(R.drawable.omc1907_star_gray);

            isGoodChoice = false;
        });

        btnStar3.setOnClickListener(view -> {
            btnStar1.setImageResource(R.drawable.omc1907_star_gold);
            btnStar2.setImageResource(R.drawable.omc1907_star_gold);
            btnStar3.setImageResource(R.drawable.omc1907_star_gold);
            btnStar4.setImageResource(R.drawable.omc1907_star_gray);
            btnStar5.setImageResource(R.drawable.omc1907_star_gray);

            isGoodChoice = false;
        });

        btnStar4.setOnClickListener(view -> {
            btnStar1.setImageResource(R.drawable.omc1907_star_gold);
            btnStar2.setImageResource(R.drawable.omc1907_star_gold);
            btnStar3.setImageResource(R.drawable.omc1907_star_gold);
            btnStar4.setImageResource(R.drawable.omc1907_star_gold);
            btnStar5.setImageResource(R.drawable.omc1907_star_gray);

            isGoodChoice = false;
        });

        // Only this star sets isGoodChoice to true; each other star resets it to false, so
        // changing the choice after five stars undoes it.
        btnStar5.setOnClickListener(view -> {
            btnStar1.setImageResource(R.drawable.omc1907_star_gold);
            btnStar2.setImageResource(R.drawable.omc1907_star_gold);
            btnStar3.setImageResource(R.drawable.omc1907_star_gold);
            btnStar4.setImageResource(R.drawable.omc1907_star_gold);
            btnStar5.setImageResource(R.drawable.omc1907_star_gold);

            isGoodChoice = true;
        });

        btnPositive.setOnClickListener(view -> {
            // The rating is saved for any star count before the branch, including when no star was
            // tapped.
            PreferenceApp.getInstance().saveRating();
            if (isGoodChoice) {
                // The store intent is started with the activity before the dialog is dismissed.
                rateApp(getActivity());
                dismiss();
            } else {
                Toast.makeText(getActivity(), "Thank you so much for your rating!", Toast.LENGTH_LONG).show();
                dismiss();
            }
        });

        btnNegative.setOnClickListener(view -> {
            dismiss();
        });

        return builder.create();
    }
}
