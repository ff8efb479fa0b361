/*
 * Shows favourites in an expandable list, with one group per key of the given map and that key's
 * articles as its children. The constructor copies the map's keys into groupNames once. Group
 * positions therefore follow the map's iteration order and map each position back to its list.
 * Keys added to the map later are not shown, though articles added to an existing group's list
 * are. Group headers show the key text; child rows bind title, author and thumbnail through a view
 * holder.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Favourites stored on the device, grouped by the time they were collected: a group header per
 * collect time, and under it the articles with title, author and thumbnail.
 */
public class FavoriteAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Snapshot of the map's keys taken in the constructor; an index into this list is a group
     * position.
     */
    private final ArrayList<String> groupNames;
    private final LinkedHashMap<String, ArrayList<Pager>> groups;

    public FavoriteAdapter(Context context, LinkedHashMap<String, ArrayList<Pager>> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.groupNames = new ArrayList<String>(groups.keySet());
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each key must map to a non-null list, since its size is read directly.
        return getGroup(groupPosition).size();
    }

    @Override
    public ArrayList<Pager> getGroup(int groupPosition) {
        // Goes from position to key to list: with groupNames ["A","B"], group 1 is the list stored
        // under "B".
        return groups.get(groupNames.get(groupPosition));
    }

    @Override
    public Pager getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when data moves, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled header views are reused as they are; only the text is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.favorite_group_time_tv)).setText(groupNames.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myfavorite, parent, false);
            holder = new ChildHolder();
            holder.title = (TextView) convertView.findViewById(R.id.article_item_title_tv);
            holder.author = (TextView) convertView.findViewById(R.id.article_item_author_tv);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.article_item_img_iv);
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        Pager pager = getChild(groupPosition, childPosition);
        holder.title.setText(pager.getTitle());
        holder.author.setText(pager.getAuthor());
        // An empty thumbnail clears the image, so a recycled row does not keep the previous
        // article's picture.
        if (!TextUtils.isEmpty(pager.getThumbnail())) {
            Glide.with(context).load(pager.getThumbnail()).centerCrop().into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that the list's child click listener fires.
        return true;
    }

    static class ChildHolder {
        TextView title;
        TextView author;
        ImageView thumbnail;
    }
}
