// Stand-in for the youth banner library (1.x API), which no registry serves: Banner's style and
// indicator-position values.
package com.youth.banner;

import android.view.Gravity;

/**
 * In this stub, CENTER is a Gravity value that setIndicatorGravity passes as is. In the library,
 * CENTER is a code of its own, which Banner maps to a gravity.
 */
public class BannerConfig {
    /** Style: a row of dots under the pages, the current page's dot filled. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator position: centred under the pages. */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
