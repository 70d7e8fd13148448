package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;

import java.util.List;

/**
 * The wiki search's past queries, newest first; it shows the caller's list as it changes.
 */
public class SearchHistoryListAdapter extends AbstractListAdapter<String> {

    public SearchHistoryListAdapter(Context context, List<String> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Same cell layout as the destination history. Each item is the query string itself,
            // shown unchanged; recycled cells only get their title rewritten.
            convertView = mInflater.inflate(R.layout.layout_history_item, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position));
        return convertView;
    }

}
