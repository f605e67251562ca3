/*
 * Tests the drawer's list adapter on its own. A plain Robolectric activity hosts a ListView fed
 * two DataModel entries. The list is measured and laid out at a fixed 480 by 800 so that it
 * creates its rows, and each row's name text and icon resource are compared with the entry at the
 * same index.
 */
package com.calriren.dailygroc.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.navigation.DataModel;
import com.calriren.dailygroc.navigation.DrawerItemCustomAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer adapter shows each DataModel as a row with its icon and name. */
public class DrawerItemAdapterTest extends AppTestBase {

    @Test
    public void listShowsARowWithIconAndNamePerItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataModel[] items = {new DataModel(R.drawable.nav_fav, "Favorite Items"), new DataModel(R.drawable.nav_help, "Help")};
        ListView list = new ListView(activity);
        list.setAdapter(new DrawerItemCustomAdapter(activity, R.layout.list_view_item_row, items));
        activity.setContentView(list);
        // A ListView creates child rows only during layout, so without measure and layout
        // getChildCount would return 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        for (int i = 0; i < items.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(items[i].name, ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
            ImageView icon = row.findViewById(R.id.imageViewIcon);
            // The shadow reports which drawable resource the icon was created from, so the check
            // needs no bitmap comparison.
            assertEquals(items[i].icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
