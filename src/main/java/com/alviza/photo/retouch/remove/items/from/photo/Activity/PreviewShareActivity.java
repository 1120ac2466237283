/*
 * Shows the image whose path arrives in the launching intent and lets the user go back, share it
 * or delete it, while filling a native ad slot and preloading an interstitial. onCreate starts
 * both ad loads, binds the toolbar buttons to the inner listener classes and decodes the file at
 * imgPath, which the share and delete handlers also read. Delete opens a popup kept in popUpWin,
 * whose OK and close handlers dismiss it through that field. A successful delete leaves through
 * onBackPressed, which first shows the interstitial if it has loaded.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.ZoomableImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

/**
 * The suppression covers the deprecated ad and MediaStore
 * APIs used in this class.
 */
@SuppressWarnings("deprecation")
public class PreviewShareActivity extends AppCompatActivity {
    public LinearLayout help;
    public ImageView imgclose, imgok;
    /**
     * Reassigned on every delete tap, so OkButton and CloseButton dismiss the most recently shown
     * popup; it stays null until the first tap.
     */
    public PopupWindow popUpWin;
    public LinearLayout containerLay;
    public ZoomableImageView mainImgResult;
    public ImageView backButton, shareButton, deleteButton;
    public RelativeLayout laytoolbar;
    /**
     * Set once in onCreate; the share and delete handlers each build a File from it.
     */
    String imgPath;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Holds the native ad currently shown so it can be destroyed when a newer one arrives or the
     * activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_share);


        // Ad loading starts before the views are bound; the native ad callback looks up its own
        // container, so it does not rely on these fields.
        loadNativeAd();
        loadInterstitialAd();

        this.containerLay = this.findViewById(R.id.main);
        this.laytoolbar = this.findViewById(R.id.layoutToolbar);
        this.mainImgResult = this.findViewById(R.id.iv_main_image);
        this.backButton = this.findViewById(R.id.iv_back);
        this.shareButton = this.findViewById(R.id.iv_share);
        this.deleteButton = this.findViewById(R.id.iv_delete);
        this.backButton.setOnClickListener(new BackButton());
        this.shareButton.setOnClickListener(new ShareButton());
        this.deleteButton.setOnClickListener(new DeleteButton());

        // Callers must supply the ImagePath extra, since getExtras returns null when the intent
        // has no extras and this line would throw. If the file cannot be decoded, decodeFile
        // returns null and the image view stays empty.
        this.imgPath = getIntent().getExtras().getString("ImagePath");
        this.mainImgResult.setImageBitmap(BitmapFactory.decodeFile(imgPath));


        // Toolbar height is scaled from a 1920-pixel reference height with truncating integer
        // division, so a 1280-pixel-tall screen gives 1280*150/1920 = 100 pixels, while the width
        // fills the screen.
        laytoolbar.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels * 150 / 1920));


    }


    public void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ADMOB_NATIVE_UNIT_ID));
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The previous ad is destroyed before being replaced, so only one loaded
                        // native ad is held at a time.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        LinearLayout adLayout = findViewById(R.id.native_ad_container3);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);
                        LoadNativeAds.getInstance(PreviewShareActivity.this)
                                .populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Clearing the container first leaves only the newest ad view inside it.
                        adLayout.removeAllViews();
                        adLayout.addView(adView);
                    }
                });
        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    // A failed load does nothing, so the container keeps whatever it already
                    // shows.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadInterstitialAd() {

        mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.Interstitial_full_screen));
        // The interstitial is requested once per activity instance, and the empty onAdClosed means
        // closing it starts no reload.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The ad is shown only if already loaded, and super.onBackPressed runs straight after in
        // either case, so leaving does not wait for the ad.
        if (mInterstitialAdMob.isLoaded()) mInterstitialAdMob.show();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        System.gc();
        super.onDestroy();
    }



    public class BackButton implements View.OnClickListener {
        @Override
        public void onClick(View div) {
            onBackPressed();
        }
    }

    public class ShareButton implements View.OnClickListener {
        @Override
        public void onClick(View div) {
            Context context = PreviewShareActivity.this.getApplicationContext();
            File file = new File(imgPath);
            String filePath = file.getAbsolutePath();
            ContentResolver cr = context.getContentResolver();

            // Finds the MediaStore row whose DATA column equals the file's absolute path, so a
            // content URI can be shared instead of a raw path.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            Uri uri = null;

            // A match gives the images collection URI with the row id appended; the cursor is
            // closed on both branches.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // With no matching row, one pointing at the file is inserted only if the file
                // exists; otherwise uri stays null and the chooser still opens with a null stream
                // extra.
                if (file.exists()) {
                    ContentValues val = new ContentValues();
                    val.put(MediaStore.Images.Media.DATA, filePath);
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, val);
                }
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    public class DeleteButton implements View.OnClickListener {
        @Override
        public void onClick(View div) {
            // A new popup view and new OK and close listeners are built on every tap.
            View popup = getLayoutInflater().inflate(R.layout.help_popup, null);
            help = popup.findViewById(R.id.helpLay);
            imgok = popup.findViewById(R.id.ok);
            imgclose = popup.findViewById(R.id.close);
            imgok.setOnClickListener(new OkButton(PreviewShareActivity.this));
            imgclose.setOnClickListener(new CloseButton(PreviewShareActivity.this));
            popUpWin = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popUpWin.showAtLocation(containerLay, Gravity.CENTER, 0, 0);

            // Sizes follow a 1080x1920 reference: on such a screen the panel is 800x500 pixels and
            // the OK button 304x114, and other screens scale each axis separately with truncating
            // integer division.
            help.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 800 / 1080,
                    getResources().getDisplayMetrics().heightPixels * 500 / 1920));

            imgok.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 304 / 1080,
                    getResources().getDisplayMetrics().heightPixels * 114 / 1920));
        }
    }

    /**
     * Static, so it reaches the activity only through the mPreviewContext reference given to its
     * constructor.
     */
    public static class OkButton implements View.OnClickListener {
        public final PreviewShareActivity mPreviewContext;

        public OkButton(PreviewShareActivity context) {
            mPreviewContext = context;
        }

        @Override
        public void onClick(View v) {
            File file = new File(mPreviewContext.imgPath);
            // Removes the file at imgPath; the preview closes only when the file is gone.
            boolean deleted = file.delete();
            Toast.makeText(mPreviewContext.getApplicationContext(), deleted ? "Delete Successfully.." : "Delete Failed..", Toast.LENGTH_SHORT).show();
            // The popup is dismissed whether or not the delete worked; leaving through
            // onBackPressed may show the interstitial first.
            mPreviewContext.popUpWin.dismiss();
            if (deleted) {
                mPreviewContext.onBackPressed();
            }
        }
    }

    public static class CloseButton implements View.OnClickListener {
        public final PreviewShareActivity mPreviewContext;

        public CloseButton(PreviewShareActivity context) {
            mPreviewContext = context;
        }

        @Override
        public void onClick(View v) {
            // Dismisses without touching the file; popUpWin is set here because this listener is
            // attached only after the popup is created.
            mPreviewContext.popUpWin.dismiss();
        }
    }
}
