/*
 * Renders each tag of the asymmetric grid as a TextView label, reusing convertView only when it is
 * already a TextView. The label's text and selected state come from the tag, and its text colour
 * from the tag's colour string, parsed with Color.parseColor.
 */
package com.calvanix.wezeit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.MepoTag;

import java.util.List;

import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import third.com.felipecsl.asymmetricgridview.library.widget.d;

/**
 * Tags of the picture screens (MepoFragment's tag panel, MeopDetailFragment): each tag's text in a round label, in its colour; the selected tag is marked.
 */
public class MepoTagAdapter extends d<MepoTag> {

    public MepoTagAdapter(Context context, AsymmetricGridView listView, List<MepoTag> items) {
        super(context, listView, items);
    }

    @Override
    public View getActualView(int position, View convertView, ViewGroup parent) {
        // Any other recycled view type is ignored and a new label is inflated.
        TextView label = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.item_mepo_round_tag, parent, false);
        MepoTag tag = items.get(position);
        label.setText(tag.getContent());
        label.setSelected(tag.isSelected());
        int color = Color.WHITE;
        // A missing or unparseable colour string, such as "#GG0000", falls back to white.
        if (!TextUtils.isEmpty(tag.getColorStr())) {
            try {
                color = Color.parseColor(tag.getColorStr());
            } catch (IllegalArgumentException e) {
                color = Color.WHITE;
            }
        }
        // Selected labels use white text whatever the tag's colour.
        label.setTextColor(tag.isSelected() ? Color.WHITE : color);
        return label;
    }
}
