package com.dalvelin.abcsongsforkids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvelin.abcsongsforkids.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the stand-in server, runs the app from its launcher activity
 * under Robolectric, prints what the main screen shows and writes target/main-screen.png.
 * Not part of the test suite (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = home();
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", title: "
                + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Promos: " + titles(main.findViewById(R.id.bannerPager)));
        RecyclerView panels = panels(main);
        for (int i = 0; i < panels.getChildCount(); i++) {
            // every item of the row, also those scrolled out of view
            RecyclerView.Adapter row = row(main, i).getAdapter();
            List<String> items = new ArrayList<>();
            for (int p = 0; p < row.getItemCount(); p++) {
                RecyclerView.ViewHolder holder = row.createViewHolder(row(main, i), row.getItemViewType(p));
                row.bindViewHolder(holder, p);
                items.add(title(holder.itemView));
            }
            System.out.println("Section " + title(panels.getChildAt(i)) + ": " + items);
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
