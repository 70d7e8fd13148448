package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.wiki.AccountItemObject;

import java.util.List;

/**
 * The spending types of the account book as a grid of icons with their names. The cell of the
 * selected type is drawn selected.
 */
public class AccountItemTypeListAdapter extends AbstractListAdapter<AccountItemObject> {

    /**
     * Until setSeclection is called, type 0 counts as selected.
     */
    private int selectedType;

    public AccountItemTypeListAdapter(Context context, List<AccountItemObject> content) {
        super(context, content);
    }

    /**
     * Takes effect on the next getView; cells already drawn keep their state until the grid
     * redraws.
     */
    public void setSeclection(int itemType) {
        selectedType = itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_account_type_item, null);
        }
        AccountItemObject item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.getSelfString());
        title.setCompoundDrawablesWithIntrinsicBounds(0, item.getSelfDrawable(), 0, 0);
        // Set on every bind, so a recycled cell never keeps another cell's selection.
        title.setSelected(item.getItemType() == selectedType);
        return convertView;
    }

}
