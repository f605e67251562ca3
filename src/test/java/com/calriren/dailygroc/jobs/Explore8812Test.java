package com.calriren.dailygroc.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import com.calriren.dailygroc.AppTestBase;
import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.MainActivity;
import org.junit.Test;
import java.util.concurrent.TimeUnit;
import static org.robolectric.Shadows.shadowOf;

public class Explore8812Test extends AppTestBase {
    @Test
    public void explore() throws Exception {
        MainActivity main = signedInHome();
        RecyclerView rv = main.findViewById(R.id.rvMainMenu);
        System.out.println("RV vis " + rv.getVisibility() + " shown " + rv.isShown() + " children " + rv.getChildCount() + " " + texts(rv));
        rv.scrollToPosition(12);
        settle();
        System.out.println("RV vis " + rv.getVisibility() + " shown " + rv.isShown() + " children " + rv.getChildCount() + " " + texts(rv));
        click(main, R.id.miMoreMenu);
        DrawerLayout dl = main.findViewById(R.id.dlMain);
        View decor = main.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60 && !dl.isDrawerOpen(Gravity.END); i++) {
            decor.draw(new Canvas(bm));
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        System.out.println("OPEN " + dl.isDrawerOpen(Gravity.END) + " visible " + dl.isDrawerVisible(Gravity.END));
    }
}
