package com.calvanix.wezeit.adapter;

import android.content.Context;

import com.calvanix.wezeit.entity.MepoTag;

import java.util.List;

import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

/**
 * Tags of a picture being posted (MepoEditActivity's tag choice, MepoPublishActivity): the labels
 * of MepoTagAdapter; setTags replaces them.
 */
public class TagAdapter extends MepoTagAdapter {

    /**
     * The labels look the same as in MepoTagAdapter; only the source of the tag list differs.
     */
    public TagAdapter(Context context, AsymmetricGridView listView, List<MepoTag> items) {
        super(context, listView, items);
    }

    /** Shows these tags instead of the current ones. */
    public void setTags(List<MepoTag> tags) {
        setItems(tags);
    }
}
