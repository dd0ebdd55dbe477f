package ru.obvalix.livecamwallpaper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.obvalix.livecamwallpaper.adapters.AdapterApps;
import ru.obvalix.livecamwallpaper.objects.ItemApp;

/**
 * Lists the other apps of the developer; a tap opens the app's store page.
 */
public class OurApps extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_apps);

        final ArrayList<ItemApp> apps = new ArrayList<>();
        int[] types = {ItemApp.ONE_PIC_MANY_WORD, ItemApp.FLASH_ON_CALL, ItemApp.GEOREMINDER,
                ItemApp.TWO_PIC_ONE_WORD, ItemApp.TEXT_CONVERTER};
        for (int type : types) {
            apps.add(new ItemApp(this, type));
        }

        ListView lvApps = (ListView) findViewById(R.id.lvApps);
        lvApps.setAdapter(new AdapterApps(this, R.layout.item_app, apps));
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStorePage(apps.get(position).getPackageId());
            }
        });
    }

    // Открыть страницу приложения в магазине
    private void openStorePage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
