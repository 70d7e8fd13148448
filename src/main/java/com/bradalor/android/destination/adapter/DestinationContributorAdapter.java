package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;

/**
 * The users who wrote a destination tip, as a row of round avatars.
 */
public class DestinationContributorAdapter extends ArrayAdapter<User> {

    AvatarRoundDisplayer displayer;

    public DestinationContributorAdapter(Context context) {
        // Rows are built in getView, so ArrayAdapter is given no layout resource.
        super(context, 0);
        // One displayer serves every row, so each avatar is cut to the same pixel size.
        displayer = new AvatarRoundDisplayer(context, context.getResources().getDimensionPixelSize(R.dimen.destination_contributor_size));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views; only the picture is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.destination_contributor_item, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        ImageLoaderUtils.displayPic(getItem(position).getImage(), avatar, true, true, R.drawable.icon_setting_avatar, displayer);
        return convertView;
    }
}
