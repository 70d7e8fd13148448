/*
 * Shows destination plans as list rows with a cover image sized to the screen width, and opens a
 * plan's detail screen on tap. The constructor computes one image height, which getView applies to
 * each newly inflated row. getView then binds the text, toggles the optional lines and stores the
 * item as the tag of the row's content area. The adapter itself is the click listener for every
 * row, and onClick reads that tag back to build the launching intent.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class DestinationPlanListAdapter extends AbstractListAdapter<DestinationPlan> implements View.OnClickListener {
    boolean isRecommend;
    /**
     * Pixel height shared by every row's cover image and top layout, fixed when the adapter is
     * built.
     */
    int imageHeight;

    public DestinationPlanListAdapter(Context context, List<DestinationPlan> content) {
        super(context, content);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the screen width minus 30dp, and the height is 52% of it. On a 1080 px screen
        // at density 3, 30dp is 90 px, so the width is 990 and imageHeight is (int) 514.8 = 514.
        int width = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm));
        int height = (int) (width * 0.52);
        imageHeight = height;
    }

    private static class ViewHolder {
        View contentLayout;
        ImageView mImageView;
        TextView name;
        TextView desc;
        TextView days;
        TextView place;
        TextView budget;
        View topPaddingView;
        View bottomPaddingView;

        View topLayout;
    }

    @Override
    public void onClick(View v) {
        // The tag is the plan last bound in getView, so a recycled row opens the plan it currently
        // shows.
        DestinationPlan item = (DestinationPlan) v.getTag();
        Intent intent = new Intent(mContext, DestinationPlanDetailActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("name", item.getName());
        // The adapter's context may not be an Activity, and starting an activity from a
        // non-Activity context needs the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_destination_plan_list_item, null);
            holder = new ViewHolder();

            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.topPaddingView = convertView.findViewById(R.id.topPadding);
            holder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.plan_image);
            // The height is applied only at inflation; recycled rows already carry it. The casts
            // assume the image sits in a RelativeLayout and the top layout in a LinearLayout in
            // the item layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
            params.height = imageHeight;
            holder.mImageView.setLayoutParams(params);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.days = (TextView) convertView.findViewById(R.id.days);
            holder.place = (TextView) convertView.findViewById(R.id.place);
            holder.budget = (TextView) convertView.findViewById(R.id.budget);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.topLayout = convertView.findViewById(R.id.top_layout);
            LinearLayout.LayoutParams topViewParams = (LinearLayout.LayoutParams) holder.topLayout.getLayoutParams();
            topViewParams.height = imageHeight;
            holder.topLayout.setLayoutParams(topViewParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DestinationPlan item = getItem(position);
        boolean isfirstOne = position == 0 ? true : false;
        boolean islastOne = position == getCount() - 1 ? true : false;
        View topView = holder.topPaddingView;
        View bottomView = holder.bottomPaddingView;
        // The first row gets top padding and the last row gets bottom padding. With a single item,
        // position 0 takes the first branch, so only the top padding shows.
        if (isfirstOne) {
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
        } else if (islastOne) {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
        ImageView img = holder.mImageView;
        ImageLoaderUtils.displayPic(item.getImage_url() + "-630x330", img, true, true, null, true);
        holder.name.setText(item.getName());
        holder.desc.setText(item.getDescription());
        holder.days.setText(String.format(mContext.getString(R.string.destination_plan_days), item.getPlanDaysCount()));
        int mBudget = item.getBudget();
        // A zero budget hides the line; any other value, including a negative one, is formatted
        // into the budget string.
        if (mBudget == 0) {
            holder.budget.setVisibility(View.GONE);
        } else {
            holder.budget.setVisibility(View.VISIBLE);
            holder.budget.setText(String.format(mContext.getResources().getString(R.string.destination_plan_budget), mBudget));
        }

        if (item.getPlanNodesCount() == 0) {
            holder.place.setVisibility(View.GONE);
        } else {
            holder.place.setVisibility(View.VISIBLE);
            holder.place.setText(String.format(mContext.getResources().getString(R.string.travel_poi_count), item.getPlanNodesCount()));
        }
        // The tag and listener are set on every bind because a recycled view may still hold the
        // plan it showed before.
        holder.contentLayout.setTag(item);
        holder.contentLayout.setOnClickListener(this);
        return convertView;
    }

}
