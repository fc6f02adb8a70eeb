package com.dalvelin.abcsongsforkids;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class SplashToMainTest extends AppTestBase {

    @Test
    public void splashEndsOnMainWithSectionsInPriorityOrder() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(finishing(splash));
        final MainActivity main = launch(nextStarted(splash));
        final RecyclerView panels = (RecyclerView) main.findViewById(R.id.panelListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panels.getVisibility() == View.VISIBLE && rowTitles(panels, 0).size() == 5;
            }
        });
        assertEquals("Popular", ((TextView) panels.getChildAt(0).findViewById(R.id.panel_section_title)).getText().toString());
        // fetched items sorted by priority, cut to the section limit of 4, the "more" tile last
        assertEquals(Arrays.asList("ABC Videos", "Alphabet Pictures", "Nursery Rhymes", "Bedtime Playlist", "More"), rowTitles(panels, 0));
        assertEquals("Learn", ((TextView) panels.getChildAt(1).findViewById(R.id.panel_section_title)).getText().toString());
    }

    static java.util.List<String> rowTitles(RecyclerView panels, int section) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        if (panels.getChildCount() <= section) {
            return titles;
        }
        RecyclerView row = (RecyclerView) panels.getChildAt(section).findViewById(R.id.panel_section_row);
        if (row == null) {
            return titles;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.panel_item_title)).getText().toString());
        }
        return titles;
    }
}
