// Stand-in for the hymanme TagFlowLayout library, which no registry serves: a tag drawn as short
// text in a rounded grey box.
package com.github.hymanme.tagflowlayout.tags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultTagView extends TextView {
    public DefaultTagView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#EEEEEE"));
        box.setCornerRadius(12 * density);
        setBackground(box);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setTextColor(Color.DKGRAY);
        setTextSize(13);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
    }
}
