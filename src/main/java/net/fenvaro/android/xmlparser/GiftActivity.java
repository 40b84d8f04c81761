/*
 * Backs a ListView with AppConfig's gift list through an ArrayAdapter whose rows are filled by
 * hand, after marking every gift as seen in onCreate.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.fenvaro.promotionsdk.R;

/**
 * The hot apps list. Opening it marks every listed app as seen, and a tap opens the app's store
 * page.
 */
public class GiftActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        // Runs before the list is shown, so the hot count is zero from the moment the screen
        // opens, even if the user taps nothing.
        AppConfig.clearHotApps(this);
        ListView listView = findViewById(R.id.lv_gift);
        // The adapter wraps the list object AppConfig returns at this moment. A later
        // refreshPromotions swaps in a new list, which this screen does not see.
        listView.setAdapter(new ArrayAdapter<AppItem>(this, R.layout.item_gift, AppConfig.getGiftList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are refilled in full, so no icon or name is left over from another
                // app. A null icon shows an empty image.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_gift, parent, false);
                AppItem item = getItem(position);
                ((ImageView) view.findViewById(R.id.iv_gift_icon)).setImageBitmap(item.icon);
                ((TextView) view.findViewById(R.id.tv_gift_name)).setText(item.name);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter by position, so it matches the row that was
                // drawn.
                AppConfig.openStore(GiftActivity.this, ((AppItem) parent.getItemAtPosition(position)).packageName);
            }
        });
    }
}
