package com.dalvelin.abcsongsforkids;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        RecyclerView panels = (RecyclerView) main.findViewById(R.id.panelListView);
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", title: "
                + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Promos: " + texts(main.findViewById(R.id.bannerPager)));
        for (int i = 0; i < panels.getChildCount(); i++) {
            View section = panels.getChildAt(i);
            RecyclerView row = (RecyclerView) ((ViewGroup) section).getChildAt(1);
            List<String> items = new ArrayList<>();
            for (int p = 0; p < row.getAdapter().getItemCount(); p++) {
                RecyclerView.ViewHolder holder = row.getAdapter().createViewHolder(row, row.getAdapter().getItemViewType(p));
                row.getAdapter().bindViewHolder(holder, p);
                items.addAll(texts(holder.itemView));
            }
            System.out.println("Section " + texts(section).get(0) + ": " + items);
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
