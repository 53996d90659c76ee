// Stand-in for the hymanme TagFlowLayout library, which no registry serves: a title over the
// adapter's tags laid out left to right in rows. The tag area is at least the minimum and at most
// the maximum visible height; when the tags need more, a tap on the title unfolds them all (and a
// second tap folds them), animated over the animation duration. Tag clicks go to the listener.
package com.github.hymanme.tagflowlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagFlowLayout extends LinearLayout {
    private final TextView title;
    private final Flow flow;
    private int minVisibleHeight;
    private int maxVisibleHeight;
    private int animationDuration;
    private OnTagClickListener tagListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setPadding(dp(10), dp(8), dp(10), dp(4));
        addView(title);
        flow = new Flow(context);
        addView(flow);
        minVisibleHeight = dp(50);
        maxVisibleHeight = flow.limit = dp(100);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int target = flow.limit > maxVisibleHeight ? maxVisibleHeight : flow.contentHeight;
                ValueAnimator animator = ValueAnimator.ofInt(flow.getHeight(), target);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        flow.limit = (Integer) animation.getAnimatedValue();
                        flow.requestLayout();
                    }
                });
                animator.start();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    /** In sp. */
    public void setTitleTextSize(int size) {
        title.setTextSize(size);
    }

    /** In dp. */
    public void setMinVisibleHeight(int height) {
        minVisibleHeight = dp(height);
        flow.requestLayout();
    }

    /** In dp; the folded height of the tag area. */
    public void setMaxVisibleHeight(int height) {
        maxVisibleHeight = flow.limit = dp(height);
        flow.requestLayout();
    }

    /** In milliseconds. */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTagListener(OnTagClickListener listener) {
        tagListener = listener;
    }

    /** Shows one view per tag, made by the adapter. */
    public void setTagAdapter(TagAdapter adapter) {
        flow.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(i, null, flow);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagListener != null) {
                        tagListener.onClick(v, position);
                    }
                }
            });
            flow.addView(tag);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Lays its children out in rows, each row as many as fit the width. */
    private class Flow extends ViewGroup {
        int limit;
        int contentHeight;

        Flow(Context context) {
            super(context);
            setPadding(dp(10), dp(4), dp(10), dp(8));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            contentHeight = place(width, false) + getPaddingBottom();
            setMeasuredDimension(width, Math.max(minVisibleHeight, Math.min(contentHeight, limit)));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            place(r - l, true);
        }

        /** Walks the children row by row, laying them out if asked; returns the bottom of the last row. */
        private int place(int width, boolean layout) {
            int gap = dp(8), x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                    x = getPaddingLeft();
                    y += rowHeight + gap;
                    rowHeight = 0;
                }
                if (layout) {
                    child.layout(x, y, x + w, y + h);
                }
                x += w + gap;
                rowHeight = Math.max(rowHeight, h);
            }
            return y + rowHeight;
        }
    }
}
