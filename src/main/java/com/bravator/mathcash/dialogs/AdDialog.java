/*
 * Shows one randomly picked custom ad in a title-less dialog. The constructor inflates the layout
 * and wires the image tap, the close button and a dismiss hook. It then starts a single read of
 * customAds, whose callback fills affiliateLink, loads the picture and sets isSuccess, so all
 * three change some time after the constructor returns. The dismiss hook reads adDismissListener
 * only when the dialog closes, so setAdDismissListener can be called at any time before that.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bravator.mathcash.R;
import com.bravator.mathcash.receivers.OnDialogDismissListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The app's own "Other Ads": one of the custom ads under customAds (its image at mediaLink), which
 * opens its affiliateLink when tapped. isSuccess turns true once an ad is loaded; the dismiss
 * listener is told when the dialog closes.
 */
public class AdDialog extends Dialog {

    /**
     * Written on the database callback; stays false when no child has both links or when the read
     * is cancelled.
     */
    public boolean isSuccess = false;

    private OnDialogDismissListener adDismissListener;
    private String affiliateLink;

    public AdDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);

        final ImageView imageViewAd = findViewById(R.id.dialog_ad_image);
        Button buttonClose = findViewById(R.id.dialog_ad_btn_close);

        imageViewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(affiliateLink)));
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fires on every dismissal, from the close button or any other dismiss, and always reports
        // 0.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(adDismissListener != null) {
                    adDismissListener.onDismiss(0);
                }
            }
        });

        FirebaseDatabase.getInstance().getReference().child("customAds").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<DataSnapshot> ads = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Children lacking either key are skipped, so a picked ad always has both
                    // values.
                    if(ds.child("mediaLink").exists() && ds.child("affiliateLink").exists()) {
                        ads.add(ds);
                    }
                }

                if(!ads.isEmpty()) {
                    // Uniform pick among the usable ads: with 3 of them, nextInt(3) returns 0, 1
                    // or 2.
                    DataSnapshot ad = ads.get(new Random().nextInt(ads.size()));
                    affiliateLink = String.valueOf(ad.child("affiliateLink").getValue());
                    // String.valueOf turns whatever value is stored into text before it is used as
                    // the link or image URL.
                    Picasso.with(context).load(String.valueOf(ad.child("mediaLink").getValue())).into(imageViewAd);
                    isSuccess = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void setAdDismissListener(OnDialogDismissListener adDismissListener) {
        this.adDismissListener = adDismissListener;
    }
}
