/*
 * Home screen of the app: onCreate inflates the layout, and initViews wires four buttons, two of
 * which open other screens and two of which open dialogs. The rating dialog keeps the chosen star
 * count in a one-element array that its listeners share. It sends low ratings to an email composer
 * and high ones to the store page through openGooglePlayApp. Both email paths launch a chooser
 * only when some app can handle a mailto intent, so on a device without one nothing is launched.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.obvalix.livecamwallpaper.objects.AppPreferences;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences wrapper; it is read and written with the application context stored in onCreate.
     */
    private AppPreferences appPref = AppPreferences.getInstance();
    /**
     * Held as a field so the rate button's listener, which is built before the dialog exists, can
     * cancel the dialog once builder.create has assigned it.
     */
    private Dialog dialogRate;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Saved before initViews so the click listeners have a context for the preference calls.
        context = getApplicationContext();
        initViews();

    }

    private void initViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Button btnSelectWallpaper = (Button) findViewById(R.id.btnSelectWallpaper);
        Button btnOurApp = (Button) findViewById(R.id.btnOurApp);
        Button btnSendError = (Button) findViewById(R.id.btnSendError);
        Button btnRateApp = (Button) findViewById(R.id.btnRateApp);

        // The bold face is loaded once and reused for all four buttons, while the title gets a
        // separate heavier face.
        Typeface tfRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf"));
        btnSelectWallpaper.setTypeface(tfRobotoBold);
        btnOurApp.setTypeface(tfRobotoBold);
        btnSendError.setTypeface(tfRobotoBold);
        btnRateApp.setTypeface(tfRobotoBold);

        btnSelectWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SelectWallpaperActivity.class));
            }
        });

        btnOurApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, OurApps.class));
            }
        });

        btnSendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogSendError();
            }
        });

        btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogRateApp();
            }
        });
    }

    // Открыть диалоговое окно Рейтинга приложения
    private void openDialogRateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A one-element array, because the anonymous listeners below can only capture effectively
        // final locals but must still share and update the rating.
        final int rateNow[] = {0};

        View view = getLayoutInflater().inflate(R.layout.rate_app, null);
        RatingBar rbRateApp = (RatingBar) view.findViewById(R.id.rbRateApp);
        LayerDrawable layerDrawable = (LayerDrawable) rbRateApp.getProgressDrawable();

        // Layer 0 of the rating bar's progress drawable gets one tint, and layers 1 and 2 share
        // another, so empty stars look different from filled and partly filled ones.
        layerDrawable.getDrawable(0).setColorFilter(Color.parseColor("#4d4d4d"), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(Color.parseColor("#45b5c4"), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#45b5c4"), PorterDuff.Mode.SRC_ATOP);


        final Button btnRate = (Button) view.findViewById(R.id.btnRate);
        // Hidden until a rating above zero is picked, so the user cannot submit before choosing.
        btnRate.setVisibility(View.GONE);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is ignored. Because the float rating is truncated to an int, any
                // rating below one would also land here, and the click would do nothing.
                if (rateNow[0] != 0) {
                    // Ratings 1 to 3 go to email feedback, and 4 and up go to the store; for
                    // example, a rating of 3.5 truncates to 3 and opens the email chooser.
                    if (rateNow[0] < 4) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.parse("mailto:feedback@mailbox.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Livecam wallpaper. Rating " + rateNow[0]);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.leave_comment));

                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_message)));
                        }
                        // The app is marked as rated even when no email app was found and nothing
                        // was opened.
                        appPref.setIsRateApp(context, true);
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
                // The cast drops the fraction, so 4.5 becomes 4.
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

    // Открыть GooglePlay с данным приложением
    private void openGooglePlayApp() {
        String packageName = getPackageName();
        try {
            // Tries the store app's scheme first; if no activity handles it, the catch opens the
            // same listing as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void openDialogSendError() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.select_mail_client_in_screen)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Device model, device name and SDK level are put in front of the problem
                        // description, so the report carries them without the user typing them.
                        String device = String.format("AppVersion: %s\nDevice: %s (%s)\nAndroid: %s", 2, android.os.Build.MODEL, android.os.Build.DEVICE, android.os.Build.VERSION.SDK);
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.parse("mailto:feedback@mailbox.example"));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extra_problem));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, device + getString(R.string.desc_problem));

                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.select_mail_client)));
                        }
                    }
                })
                .create()
                .show();
    }
}
