// Stand-in for the hymanme TagFlowLayout library, which no registry serves: told which tag of a
// TagFlowLayout was clicked (the stand-in passes on no long press).
package com.github.hymanme.tagflowlayout;

import android.view.View;

public interface OnTagClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
