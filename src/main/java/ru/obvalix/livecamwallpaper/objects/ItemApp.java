/*
 * Describes one promoted app for the app list, with its icon, display name, rating, price text,
 * install count text and package id. The constructor picks a fixed set of values by type constant
 * and has no setters, so the values cannot change after construction. Most names and every price
 * come from string resources through the given Context. A type outside 0 to 4 leaves every field
 * at its Java default: icon 0, rating 0.0 and null strings.
 */
package ru.obvalix.livecamwallpaper.objects;

import android.content.Context;

import ru.obvalix.livecamwallpaper.R;

public class ItemApp {
    /**
     * These values are the typeApp codes that the constructor's switch handles.
     */
    public static final int ONE_PIC_MANY_WORD = 0;
    public static final int FLASH_ON_CALL = 1;
    public static final int GEOREMINDER = 2;
    public static final int TWO_PIC_ONE_WORD = 3;
    public static final int TEXT_CONVERTER = 4;

    private int iconId;
    private String nameApp;
    private double rating;
    /**
     * Kept as display text such as "10 million+", not as a number, and shown by the adapter
     * followed by a localized suffix.
     */
    private String counterLoadApp;
    private String price;
    private String packageId;

    /**
     * The Context is used only to look up string resources and is not stored.
     */
    public ItemApp(Context context, int typeApp) {
        switch (typeApp) {
            case ONE_PIC_MANY_WORD:
                iconId = R.drawable.app_onepic;
                nameApp = context.getString(R.string.app_name_onepic);
                rating = 4.8;
                price = context.getString(R.string.app_free);
                counterLoadApp = "10000+";
                packageId = "onepic.manywords";
                break;
            case FLASH_ON_CALL:
                iconId = R.drawable.app_foc;
                nameApp = context.getString(R.string.app_name_foc);
                rating = 4.7;
                price = context.getString(R.string.app_free);
                counterLoadApp = "10 million+";
                packageId = "ru.evg.and.app.flashoncall";
                break;
            case GEOREMINDER:
                iconId = R.drawable.app_georem;
                // Written as a fixed literal, unlike the resource-based names, so it is not
                // localized.
                nameApp = "Georeminder";
                rating = 4.2;
                price = context.getString(R.string.app_free);
                counterLoadApp = "50000+";
                packageId = "geo.reminder";
                break;
            case TWO_PIC_ONE_WORD:
                iconId = R.drawable.app_twopic;
                nameApp = context.getString(R.string.app_name_twopic);
                rating = 4.7;
                price = context.getString(R.string.app_free);
                counterLoadApp = "2000+";
                packageId = "twopic.oneword";
                break;
            case TEXT_CONVERTER:
                iconId = R.drawable.app_text_converter;
                // Also a fixed literal that is not localized.
                nameApp = "TextConverter";
                rating = 4.5;
                price = context.getString(R.string.app_free);
                counterLoadApp = "500000+";
                packageId = "ru.obvalix.textconverter";
                break;
        }
    }

    public int getIconId() {
        return iconId;
    }


    public String getNameApp() {
        return nameApp;
    }

    public double getRating() {
        return rating;
    }

    public String getPrice() {
        return price;
    }

    public String getCounterLoadApp() {
        return counterLoadApp;
    }

    public String getPackageId() {
        return packageId;
    }
}
