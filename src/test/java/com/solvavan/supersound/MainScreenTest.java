/*
 * Launches whatever activity the manifest marks as LAUNCHER through Robolectric and checks the tab
 * bar's four titles. It then checks which tab fragment is shown or hidden after switchTab calls,
 * and that the Studio pager page follows the second argument. It finishes by walking the visible
 * view tree for its texts and drawing the whole window into a PNG. MusicLibraryTest reuses the
 * static collectTexts.
 */
package com.solvavan.supersound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.media.ui.StudioFragment;
import app.media.ui.ToolsFragment;
import v89.solvavan.supersound.R;

/**
 * Starts the app the way Android does: the manifest's Application, then its LAUNCHER activity.
 * Also the README's start command: it prints the texts on the screen and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void launcherShowsTheFourTabsAndSwitchesBetweenThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the test follows whatever class the
        // manifest names; asSubclass throws ClassCastException if that class is not a
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch)
                .setup().get();
        // Runs the fragment transactions and other callbacks that setup posted, so the tab
        // fragments exist before they are looked up.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Edit", "Material", "Studio", "Settings"), titles);
        assertTrue(main instanceof HomeActivity);
        assertTrue(tab(main, 0) instanceof ToolsFragment);
        assertFalse(tab(main, 0).isHidden());
        assertTrue(tab(main, 2).isHidden());

        // The second argument picks the pager page inside the new tab: 1 here, which the assertion
        // on getCurrentItem below expects.
        main.switchTab(2, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(tab(main, 0).isHidden());
        assertFalse(tab(main, 2).isHidden());
        assertTrue(tabs.getTabAt(2).isSelected());
        ViewPager pages = tab(main, 2).getView().findViewById(R.id.viewPager);
        assertEquals("the Studio tab opens its second page", 1, pages.getCurrentItem());
        assertTrue(tab(main, 2) instanceof StudioFragment);

        main.switchTab(0, -1);
        ShadowLooper.idleMainLooper();
        // The decor view is the window's root, so the texts and the picture cover every visible
        // view of the screen.
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        assertTrue(texts.toString(), texts.contains("Edit audio"));
        System.out.println("Texts on the main screen: " + texts);
        System.out.println("Screenshot: " + screenshot(root, "main-screen.png"));
    }

    private static Fragment tab(MainActivity main, int index) {
        // Each tab fragment is found by the tag "tab" plus its index, e.g. "tab2" for Studio.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    static void collectTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a hidden tab's
        // texts never reach the list.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out; a TextView that is also a ViewGroup is still
        // walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the window out at a phone's size and draws it into target/. */
    static File screenshot(View root, String name) throws Exception {
        // Without an explicit measure and layout the views may keep a zero size and draw nothing;
        // EXACTLY fixes the root at 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        File out = new File("target", name).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
