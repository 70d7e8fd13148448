package com.bradalor.android.wiki.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.Destination;

import java.util.List;

/**
 * The recently opened destinations, one name a cell.
 */
public class HistoryListAdapter extends AbstractListAdapter<Destination> {

    public HistoryListAdapter(Activity context, List<Destination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Shares layout_history_item with the search history. A recycled cell is reused as is;
            // only its title is rewritten, as nothing else is set.
            convertView = mInflater.inflate(R.layout.layout_history_item, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getNameZhCn());
        return convertView;
    }

}
