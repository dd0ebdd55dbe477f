/*
 * Wallpaper picker: each of two image buttons checks that the matching camera exists, then passes
 * wallpaper type 1 or 2 through openDialog. openDialog may first ask the user to rate the app, and
 * then hands off to preSetWallpaper, which shows an interstitial ad when one is loaded. The chosen
 * type is kept in selectedWallpaper while the ad is on screen. The ad listener's onAdClosed reads
 * it to open the settings screen and starts loading the next ad. A banner ad loads alongside, and
 * both ad requests use the personalized-ad setting from AppPreferences.
 */
package ru.obvalix.livecamwallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.obvalix.livecamwallpaper.objects.AdsHelper;
import ru.obvalix.livecamwallpaper.objects.AppPreferences;

public class SelectWallpaperActivity extends AppCompatActivity {

    private AppPreferences appPref = AppPreferences.getInstance();
    private Context context;
    private Dialog dialogRate;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts consecutive interstitial load failures; a successful load resets it to zero.
     */
    private int attemptInterstitial = 0;
    /**
     * The type chosen before an interstitial was shown; only onAdClosed reads it.
     */
    private int selectedWallpaper = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_wallpaper);

        this.context = getApplicationContext();

        initViews();
        initAd();
    }

    private void loadInterstitial() {
        mInterstitialAd.loadAd(AdsHelper.getAdRequestWithTestHash(appPref.isPersonalizedAd(context)));
    }

    private void initAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(AdsHelper.getAdRequestWithTestHash(appPref.isPersonalizedAd(context)));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The settings screen opens only after the ad is dismissed, using the type stored
                // when the ad was shown.
                setWallpaper(selectedWallpaper);
                // A shown interstitial cannot be shown again, so a new one is requested for the
                // next selection.
                loadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retries at most twice in a row: failures with the counter at 0 and 1 reload, and
                // the third failure stops. Up to three requests are made before one must succeed.
                if (attemptInterstitial < 2) {
                    loadInterstitial();
                    attemptInterstitial++;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A success clears the counter, so later failures get their two retries again.
                attemptInterstitial = 0;
            }
        });
        loadInterstitial();


    }

    private void initViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSelectWallpaper = (TextView) findViewById(R.id.tvSelectWallpaper);
        TextView tvTitleTransparent = (TextView) findViewById(R.id.tvTitleTransparent);
        TextView tvTitleMirror = (TextView) findViewById(R.id.tvTitleMirror);
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        Typeface tfBlack = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");

        ImageView ivBtnTransparent = (ImageView) findViewById(R.id.ivBtnTransparent);
        ImageView ivBtnMirror = (ImageView) findViewById(R.id.ivBtnMirror);

        Button btnRateApp = (Button) findViewById(R.id.btnRateApp);

        ivBtnTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 needs the back camera and type 2 the front one; if the check fails, a
                // message names the missing camera instead of continuing.
                if (appPref.checkSideCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
                    openDialog(1);
                else openDialogCameraNotFound(1);
            }
        });
        ivBtnMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appPref.checkSideCamera(Camera.CameraInfo.CAMERA_FACING_FRONT))
                    openDialog(2);
                else openDialogCameraNotFound(2);
            }
        });

        tvTitle.setTypeface(tfBlack);
        tvSelectWallpaper.setTypeface(tfBold);
        tvTitleTransparent.setTypeface(tfBold);
        tvTitleMirror.setTypeface(tfBold);
        btnRateApp.setTypeface(tfBold);

        btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogRateApp();
            }
        });
    }

    private void openDialogCameraNotFound(int type) {
        // Stays empty for a type other than 1 or 2, which gives a dialog with no message.
        String message = "";
        switch (type) {
            case 1:
                message = getString(R.string.camera_back_missing);
                break;
            case 2:
                message = getString(R.string.camera_front_missing);
                break;
        }
        new AlertDialog.Builder(SelectWallpaperActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    // Открыть диалоговое окно Рейтинга приложения
    private void openDialogRateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A one-element array so the anonymous listeners below can change the rating they share.
        final int rateNow[] = {0};

        View view = getLayoutInflater().inflate(R.layout.rate_app, null);
        RatingBar rbRateApp = (RatingBar) view.findViewById(R.id.rbRateApp);
        LayerDrawable layerDrawable = (LayerDrawable) rbRateApp.getProgressDrawable();

        layerDrawable.getDrawable(0).setColorFilter(Color.parseColor("#4d4d4d"), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(Color.parseColor("#45b5c4"), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#45b5c4"), PorterDuff.Mode.SRC_ATOP);


        final Button btnRate = (Button) view.findViewById(R.id.btnRate);
        // Hidden until a rating above zero is picked.
        btnRate.setVisibility(View.GONE);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateNow[0] != 0) {
                    // Ratings 1 to 3 open an email chooser for feedback, and 4 and above open the
                    // store listing; a rating that truncates to 0 does nothing.
                    if (rateNow[0] < 4) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.parse("mailto:feedback@mailbox.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Livecam wallpaper. Rating " + rateNow[0]);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.leave_comment));

                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_message)));
                        }
                        // The app is marked as rated even when no mail app resolved.
                        appPref.setIsRateApp(context, true);
                        // dialogRate is assigned by builder.create below before the dialog is
                        // shown, so it is set by the time this click can happen.
                        dialogRate.cancel();
                    } else {
                        appPref.setIsRateApp(context, true);
                        openGooglePlayApp();
                        dialogRate.cancel();
                    }
                }
            }
        });

        rbRateApp.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateNow[0] = (int) rating;
                if (rating > 0.0f) {
                    btnRate.setVisibility(View.VISIBLE);
                } else btnRate.setVisibility(View.GONE);
            }
        });

        builder.setView(view);
        dialogRate = builder.create();
        dialogRate.show();
    }

    // Подтверждение диалогового окна
    private void openDialog(final int selectedWallpaperNow) {
        // Once the rated flag is set, the prompt is skipped for good and the flow goes straight to
        // preSetWallpaper.
        if (!appPref.isRateApp(context)) {
            // The prompt appears when the install counter is a multiple of 3, and that branch does
            // not increment it. For example, counts of 1 and 2 increment to 2 and 3 and continue,
            // then a count of 3 shows the prompt, and so does a count of 0.
            if (appPref.getCountInstall(context) % 3 != 0) {
                appPref.addCountInstall(context);
                preSetWallpaper(selectedWallpaperNow);
            } else {
                new AlertDialog.Builder(SelectWallpaperActivity.this)
                        .setMessage(R.string.do_you_like_app)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing yes opens the rating dialog without going on to the
                                // wallpaper settings.
                                openDialogRateApp();
                                appPref.setIsRateApp(context, true);
                            }
                        })
                        .setNegativeButton(R.string.not_show, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appPref.setIsRateApp(context, true);
                                preSetWallpaper(selectedWallpaperNow);
                            }
                        })
                        .create().show();
            }
        } else preSetWallpaper(selectedWallpaperNow);
    }

    private void preSetWallpaper(int selectedWallpaperNow) {
        // If no interstitial is ready, the settings screen opens at once, so a missing ad never
        // blocks the selection.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // Stored for onAdClosed, which opens the settings screen with it.
            selectedWallpaper = selectedWallpaperNow;
        } else {
            setWallpaper(selectedWallpaperNow);
        }
    }

    private void setWallpaper(int selectedWallpaper) {
        Intent intent = new Intent(SelectWallpaperActivity.this, MyPreferencesActivity.class);
        // The key literal must match MyPreferencesActivity.EXTRA_TYPE, which is how the settings
        // screen picks its preference XML.
        intent.putExtra("extra_type", selectedWallpaper);
        startActivity(intent);
    }

    // Открыть GooglePlay с данным приложением
    private void openGooglePlayApp() {
        String packageName = getPackageName();
        try {
            // Tries the store app link first, and falls back to the web listing if no app handles
            // it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
