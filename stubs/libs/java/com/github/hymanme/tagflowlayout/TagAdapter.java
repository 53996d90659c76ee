// Stand-in for the hymanme TagFlowLayout library, which no registry serves: holds the tags a
// TagFlowLayout shows; a subclass makes each tag's view in getView.
package com.github.hymanme.tagflowlayout;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> extends BaseAdapter {
    private final List<T> tags = new ArrayList<>();

    public void addAllTags(List<T> list) {
        tags.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
