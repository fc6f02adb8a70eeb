// Draws the theme's list divider between the rows of a vertical list.
package com.dalvelin.abcsongsforkids.utilities;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
