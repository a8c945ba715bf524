/*
 * Builds ActivityMain after Host.reset, then visits every pager page. For each page, Host.run
 * delivers started services and drains the main looper before Host.rows reads that page's rows. It
 * then returns to page 1, draws the window's decor view into an ARGB_8888 bitmap under native
 * graphics and writes it as a PNG. Host.end runs last.
 */
package com.renlavia.mrp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as the host: prints each tab's rows and saves
 * the main screen as target/main.png. Run it with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.reset();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Host.run();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i, false);
            Host.run();
            System.out.println(adapter.getPageTitle(i) + ":");
            // getRegisteredFragment is non-null here because setCurrentItem made the pager
            // instantiate page i.
            for (String row : Host.rows(adapter.getRegisteredFragment(i).getView())) {
                System.out.println("  " + row);
            }
        }
        pager.setCurrentItem(1, false);
        Host.run();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has not been laid out to
        // a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory; a missing one gives
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: target/main.png");
        Host.end();
    }
}
