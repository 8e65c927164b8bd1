/*
 * Dialog that offers the user a rewarded video. Tapping the show button hands the current activity
 * to RewardHelper.show, which shows an ad if one is ready or starts a load otherwise, and then
 * closes the dialog. The close button only dismisses it.
 */
package com.minovo.nicecam.Helpers.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.minovo.nicecam.Helpers.AdsBuilder.RewardHelper;
import com.minovo.nicecam.R;

public class AskForRewardFragment extends DialogFragment {

    /**
     * Creates a new fragment on each call and shows it with a null tag.
     */
    public static void show(FragmentManager fm) {
        AskForRewardFragment fragment = new AskForRewardFragment();
        fragment.show(fm, null);
    }

    public void showAsk(FragmentManager fm) {
        // Calls the static show, which displays a separate new fragment rather than this instance.
        show(fm);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_ask_for_reward, null, false);

        builder.setView(v);


        ImageView btnShowAds = v.findViewById(R.id.btnShowAds);
        TextView btnClose = v.findViewById(R.id.btnClose);
        TextView textShow = v.findViewById(R.id.textShow);

        // The literal 20 is joined into the text, giving "...within the next 20 minute."
        textShow.setText("Watch a video to enjoy the ad-free experience within the next " + 20L + " minute.");
        btnShowAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RewardHelper posts the show to the main handler, so the ad appears after this
                // click returns, once dismiss has already run.
                RewardHelper.getInstance().show(getActivity());
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }
}
