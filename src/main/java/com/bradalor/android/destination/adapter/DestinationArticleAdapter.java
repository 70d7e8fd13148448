/*
 * Turns a flat list of feature items into a sectioned list. Each item with a non-empty title
 * starts a new section, and items before the first title form a headerless group under key -1.
 * Each titled section takes one header row followed by its items. getCount, getSectionForPosition,
 * getPositionInSectionForPosition and isSectionHeader all walk this same layout to map a flat list
 * position to a section and an index within it, which getItemView and getSectionHeaderView then
 * render. Item rows send clicks on the image, the attraction label and links in the description to
 * other screens.
 */
package com.bradalor.android.destination.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.AdvancedSectionedBaseAdapter;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.span.BackgroundLinkMovementMethod;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationArticleAdapter extends AdvancedSectionedBaseAdapter implements View.OnClickListener {

    /**
     * Titles are kept in input order, and the title at index i labels the list stored under key i
     * in mContent.
     */
    List<String> mSectionTitles;
    /**
     * Items are keyed by section index, including -1 for items that come before any titled item.
     */
    SparseArray<List<DestinationFeatureItem>> mContent;

    private Activity mContext;
    private LayoutInflater mInflater;

    private static final String NAME_FIELD = "name";
    private static final String ID_FIELD = "id";

    public DestinationArticleAdapter(Activity context, List<DestinationFeatureItem> content) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionTitles = new ArrayList<String>();
        mContent = new SparseArray<List<DestinationFeatureItem>>();
        prepareSectionTitles(content);
    }

    /**
     * Both structures are rebuilt from scratch. A titled item is stored as the first item of its
     * own section. For example, [A titled "X", B, C titled "Y"] gives the titles ["X","Y"],
     * section 0 = [A,B] and section 1 = [C].
     */
    private void prepareSectionTitles(List<DestinationFeatureItem> contents) {
        mSectionTitles.clear();
        mContent.clear();

        // A null list leaves both structures empty, which gives zero sections.
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                DestinationFeatureItem item = contents.get(i);
                if (!TextUtils.isEmpty(item.getTitle())) {
                    mSectionTitles.add(item.getTitle());
                }
                // Before the first titled item this is -1, and that is how the headerless leading
                // group is formed.
                int sectionIndex = mSectionTitles.size() - 1;
                List<DestinationFeatureItem> sectionContent = mContent.get(sectionIndex);
                if (sectionContent == null) {
                    sectionContent = new ArrayList<DestinationFeatureItem>();
                    mContent.put(sectionIndex, sectionContent);
                }

                sectionContent.add(item);
            }
        }
    }

    public void setContent(List<DestinationFeatureItem> contents) {
        prepareSectionTitles(contents);
    }

    @Override
    public int getCountForSection(int section) {
        // Key -1 is answered here too, because it is a real key in mContent.
        List<DestinationFeatureItem> sectionContent = mContent.get(section);
        return sectionContent == null ? 0 : sectionContent.size();
    }

    @Override
    public int getSectionCount() {
        return mSectionTitles.size();
    }

    @Override
    public Object getItem(int section, int position) {
        DestinationFeatureItem item = null;
        // Any section outside the titled range is read from the -1 group, with position used
        // unchanged.
        if (section >= 0 && section < mSectionTitles.size()) {
            item = mContent.get(section).get(position);
        } else {
            item = mContent.get(-1).get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * 返回所有当前总数
     */
    @Override
    public int getCount() {
        // The count is computed only while mCount is negative and then stored. For example, 2
        // leading untitled items, a section 0 with 3 items and a section 1 with 1 item give 2 +
        // (3+1) + (1+1) = 8 rows.
        if (mCount < 0) {
            int count = 0;
            List<DestinationFeatureItem> sectionContent = mContent.get(-1);
            if (sectionContent != null) {
                count = sectionContent.size();
            }
            for (int i = 0; i < internalGetSectionCount(); i++) {
                count += internalGetCountForSection(i) + 1;// +1是每组标题占用一行
            }
            mCount = count;
        }
        return mCount;
    }

    /**
     * 功能描述：根据所在列表位置，返回对应的列表中对应分组的子项
     */
    @Override
    public final Object getItem(int position) {
        // The flat position is first split into a section and an index within that section, using
        // the two mapping methods below.
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    /**
     * 功能描述：根据所在列表位置，返回对应的列表中对应分组的子项Id
     */
    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    /**
     * This is returned when a position lies beyond the last section's range.
     */
    private static final int NULL_SECTION = 0;

    /**
     * 功能描述：根据所在列表当前选中的位置，返回所在分组位置
     */
    @Override
    public int getSectionForPosition(int position) {
        // The cache holds only results for titled sections, so positions in the leading group are
        // worked out again on each call.
        Integer cacheSection = mSectionCache.get(position);
        if (cacheSection == null) {
            int firstPosition = 0;
            List<DestinationFeatureItem> sectionContent = mContent.get(-1);
            if (sectionContent != null) {
                firstPosition = sectionContent.size();
                // Positions inside the leading untitled group map to section -1.
                if (position < sectionContent.size()) {
                    return -1;
                }
            }

            final int sectionCount = internalGetSectionCount();
            int sectionPosition = 0;
            for (int i = 0; i < sectionCount; i++) {
                sectionPosition = internalGetCountForSection(i);
                // Each section spans its header row plus its items. With the getCount example,
                // section 0 covers positions 2 to 5 and section 1 covers positions 6 to 7.
                if (position >= firstPosition && position < firstPosition + sectionPosition + 1) {
                    mSectionCache.put(position, i);
                    return i;
                }
                firstPosition += sectionPosition + 1;// +1是每组标题占用一行
            }
            return NULL_SECTION;
        } else {
            return cacheSection;
        }
    }

    /**
     * 功能描述：根据所在列表当前选中的位置，返回所在分组中元素位置
     */
    @Override
    public int getPositionInSectionForPosition(int position) {
        Integer cachePosition = mSectionPositionCache.get(position);
        if (cachePosition == null) {
            int firstPosition = 0;
            List<DestinationFeatureItem> sectionContent = mContent.get(-1);
            if (sectionContent != null) {
                firstPosition = sectionContent.size();
                if (position < sectionContent.size()) {
                    // Inside the leading group, the flat position is itself the index.
                    return position;
                }
            }

            final int sectionCount = internalGetSectionCount();
            int sectionPosition = 0;
            for (int i = 0; i < sectionCount; i++) {
                sectionPosition = internalGetCountForSection(i);
                if (position >= firstPosition && position < firstPosition + sectionPosition + 1) {
                    // The header row comes first in each range, so it gives -1 and the items count
                    // from 0. In the example, position 2 gives -1, position 3 gives 0, and
                    // position 6 gives -1 for section 1.
                    cachePosition = position - firstPosition - 1;
                    mSectionPositionCache.put(position, cachePosition);
                    return cachePosition;
                }
                firstPosition += sectionPosition + 1;// +1是每组标题占用一行
            }
            // Beyond the last section this returns 0, and nothing is cached.
            return 0;
        } else {
            return cachePosition;
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        // A header sits at the first position of each section's range, so in the example only
        // positions 2 and 6 are headers. Leading untitled rows are never headers, and the walk
        // stops early once the position falls before the current range.
        int firstPosition = 0;
        List<DestinationFeatureItem> sectionContent = mContent.get(-1);
        if (sectionContent != null) {
            firstPosition = sectionContent.size();
        }

        final int sectionCount = internalGetSectionCount();
        int sectionPosition = 0;
        for (int i = 0; i < sectionCount; i++) {
            if (position == firstPosition) {
                return true;
            } else if (position < firstPosition) {
                return false;
            }
            sectionPosition = internalGetCountForSection(i);
            firstPosition += sectionPosition + 1;// +1是每组标题占用一行
        }
        return false;
    };

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        LogUtils.i("Adapter", section + ", " + position + ", " + getItemViewType(section, position));
        ViewHolder holder = null;
        // A view is reused only when its tag is a ViewHolder, so a header view is never filled as
        // an item row.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.article_content_item, null);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.mImageView = (HeightFollowWidthImageView) convertView.findViewById(R.id.image);

            holder.attractionText = (TextView) convertView.findViewById(R.id.location_text);

            holder.noteText = (TextView) convertView.findViewById(R.id.trip_text);

            holder.imageLayout = convertView.findViewById(R.id.image_layout);

            holder.divider = convertView.findViewById(R.id.article_content_item_divider);
            
            convertView.setTag(holder);
        }

        DestinationFeatureItem item = (DestinationFeatureItem) getItem(section, position);
        // The width-to-height ratio of the image is passed to the view. For example, 800 by 400
        // gives 2.0.
        float ratio = item.getImageWidth() * 1.0F / item.getImageHeight();
        holder.mImageView.setWHRatio(ratio);
        // The tag carries the item so that onClick can choose between the trip flow and the media
        // viewer.
        holder.mImageView.setTag(item);
        holder.mImageView.setOnClickListener(this);
        String url = item.getImageUrl();
        if (StringUtils.isEmpty(url)) {
            holder.mImageView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.attractionText.setVisibility(View.GONE);
        } else {
            // The attraction label is shown here, but the attraction check below sets its final
            // visibility.
            holder.attractionText.setVisibility(View.VISIBLE);
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayPic(url + "?imageView2/2/w/800", holder.mImageView, true, true, null, true);
        }
        Spanned desc = item.getDescSpanned();
        if (desc == null || desc.length() == 0) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            // The link movement method is needed for the spans set below to receive clicks.
            holder.desc.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
            holder.desc.setText(desc);

            // Only a Spannable can have spans added in place; any other text is shown exactly as
            // it came.
            if (desc instanceof Spannable) {

                Spannable sp = (Spannable) desc;
                int end = desc.length();
                URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                for (URLSpan uri : spans) {
                    int start = sp.getSpanStart(uri);
                    end = sp.getSpanEnd(uri);
                    // Each existing URLSpan gets a ClickableURLSpan over the same range, carrying
                    // its URL and its visible text, plus the link color. Clicks on that range then
                    // reach the handler below.
                    sp.setSpan(new ClickableURLSpan(uri.getURL(), desc.subSequence(start, end).toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_link)),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Plain email addresses and web URLs in the text are also linked, and the text is
                // set again so the view shows the added spans.
                int mAutoLinkMask = Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS;
                Linkify.addLinks(sp, mAutoLinkMask);
                holder.desc.setText(sp);
            }

        }

        // attraction
        if (item.getAttraction() == null) {
            holder.attractionText.setVisibility(View.GONE);
        } else {
            holder.attractionText.setVisibility(View.VISIBLE);
            // The attraction is stored as the tag so onClick can read its id and name.
            holder.attractionText.setTag(item.getAttraction());
            holder.attractionText.setText(item.getAttraction().getName());
            holder.attractionText.setOnClickListener(this);
        }
        
        if(item.getNote()==null) {
            holder.noteText.setVisibility(View.GONE);
        }else {
            holder.noteText.setVisibility(View.VISIBLE);
            // This shows two lines: the note's user name after "@", then the trip name.
            holder.noteText.setText("@" + item.getNote().getUserName() + "\n" + item.getNote().getTripName());
        }

        // The divider is hidden under the last item of a section and for any section missing from
        // mContent.
        List<DestinationFeatureItem> sectionContent = mContent.get(section);
        if (sectionContent == null || position == sectionContent.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    };

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // The leading untitled group, section -1, has no header, so null is returned.
        if (section >= 0) {
            SectionHolder holder = null;
            // A reused header view is expected to carry a SectionHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.article_section, null);
                holder = new SectionHolder();
                holder.section = (TextView) convertView.findViewById(R.id.article_section_title);
                convertView.setTag(holder);
            } else {
                holder = (SectionHolder) convertView.getTag();
            }
            String headerResId = mSectionTitles.get(section);
            holder.section.setText(headerResId);
            return convertView;
        } else {
            return null;
        }
    }

    static class SectionHolder {
        TextView section;
    }

    private static class ViewHolder {
        HeightFollowWidthImageView mImageView;
        TextView desc;
        TextView attractionText;
        TextView noteText;
        View imageLayout;
        View divider;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.image:
                if (v.getTag() != null) {
                    DestinationFeatureItem dfi = (DestinationFeatureItem) v.getTag();
                    
                    // Items linked to a note open the trip flow with that note preselected. Other
                    // items open their single image in the media viewer with a fade transition.
                    if(dfi.getNote()!=null){
                        Intent intent = new Intent(mContext, TripVerticalTrainFlowActivity.class);
                        intent.putExtra("trip_id", dfi.getNote().getTripId());
                        intent.putExtra("trip_name", dfi.getNote().getTripName());
                        intent.putExtra("default_selection_id", dfi.getNote().getId());
                        intent.putExtra("default_selection_type", "Note");
                        Boolean isFromServer = true;
                        intent.putExtra("from_server", isFromServer);
                        mContext.startActivity(intent);
                    }else{
                        ArrayList<GeneralMediaItem> content = new ArrayList<GeneralMediaItem>();
                        GeneralMediaItem item = new GeneralMediaItem();
                        item.setImageUrl(dfi.getImageUrl());
                        content.add(item);
                        Intent imageIntent = new Intent(mContext, GeneralMediaActivity.class);
                        imageIntent.putExtra("data", content);
                        mContext.startActivity(imageIntent);
                        mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    
                }
                break;
            case R.id.location_text:
                // The tag set in getItemView holds the attraction, whose id and name are passed to
                // the POI screen.
                DestinationFeatureAttraction attraction = (DestinationFeatureAttraction) v.getTag();
                Intent intent = new Intent(mContext, POIDetailActivity.class);
                intent.putExtra("id", attraction.getId());
                intent.putExtra("name", attraction.getName());
                mContext.startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Span点击事件
     *
     */
    private class ClickableURLSpan extends ClickableSpan {
        /**
         * The URL is taken from the replaced URLSpan.
         */
        private String mUrl;
        /**
         * This is the visible link text. It is changed in place on click when it starts with "@",
         * so later clicks see it without the "@".
         */
        private String name;

        public ClickableURLSpan(String url, String name) {
            this.mUrl = url;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            // Any exception in this block is caught and ignored, and the click then does nothing.
            // Examples are no activity to handle the URL, or a digit run too long for a long.
            try {
                // Only the text after the last '=' is checked for a user link. For example,
                // "x?u=bradalor.com/users/42" becomes "bradalor.com/users/42". mUrl itself is
                // kept whole for ACTION_VIEW.
                String target = mUrl;
                if (!StringUtils.isEmpty(mUrl) && mUrl.lastIndexOf("=") > 0) {
                    target = mUrl.substring(mUrl.lastIndexOf("=") + 1);
                }
                // A user link is recognised only when the target ends with the user path followed
                // by digits. Those trailing digits become the user id, so "bradalor.com/users/42"
                // gives 42.
                Pattern pattern = Pattern.compile("bradalor.com/users/[0-9]+$");
                Matcher matcher = pattern.matcher(target);
                if (matcher.find()) {
                    pattern = Pattern.compile("[0-9]+$");
                    matcher = pattern.matcher(target);
                    if (matcher.find()) {
                        if (StringUtils.isEmpty(name) == false) {
                            if (name.startsWith("@")) {
                                name = name.substring(1);
                            }
                        }
                        // Long.parseLong throws for a digit run that does not fit in a long, and
                        // the catch below absorbs it.
                        long userid = Long.parseLong(matcher.group());
                        User user = new User();
                        user.setName(name);
                        user.setRemoteId(userid);
                        Intent intent = new Intent(mContext, UserActivity.class);
                        intent.putExtra("user", user);
                        mContext.startActivity(intent);
                    }
                } else {
                    // Any other link is opened by ACTION_VIEW on the full, untrimmed mUrl.
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so this color is the only styling applied in place of
            // ClickableSpan's default link drawing.
            ds.setColor(mContext.getResources().getColor(R.color.font_link));
        }
    }

}
