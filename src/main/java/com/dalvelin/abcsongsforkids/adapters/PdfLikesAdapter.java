// Liked PDFs (image and title); LikesFragment opens the PDF on a click.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;

import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class PdfLikesAdapter extends VideoLikesAdapter {

    public PdfLikesAdapter(ArrayList<LikeItem> likes, Context context, InterstitialAd interstitialAd) {
        super(likes, context, interstitialAd);
    }
}
