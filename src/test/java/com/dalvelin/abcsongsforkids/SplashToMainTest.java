package com.dalvelin.abcsongsforkids;

import com.dalvelin.abcsongsforkids.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The first test: from the launcher to the home screen and its sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class SplashToMainTest extends AppTestBase {

    @Test
    public void splashEndsOnMainWithSectionsInPriorityOrder() throws Exception {
        MainActivity main = home();
        assertEquals(Arrays.asList("Popular", "Learn"), titles(panels(main)).subList(0, 2));
        // fetched items sorted by priority, cut to the section limit of 4, the "more" tile last
        assertEquals(Arrays.asList("ABC Videos", "Alphabet Pictures", "Nursery Rhymes", "Bedtime Playlist", "More"), titles(row(main, 0)));
    }
}
