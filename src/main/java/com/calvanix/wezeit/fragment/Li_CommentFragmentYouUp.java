/*
 * Builds the view of a comment screen: a sticky-header list with a top-comment header above its
 * rows, a comment input field and a send label.
 */
package com.calvanix.wezeit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.wezeit.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Li_CommentFragmentYouUp extends BaseFragment implements View.OnClickListener{

	private TextView lisend;

	private EditText mCommentet;

	private StickyListHeadersListView mListView;
	public Li_CommentFragmentYouUp(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.li_fragment_comment_youup, container, false);
		initView(convertView);
		return convertView;
	}

	
	private void initView(View convertView) {
		mListView= (StickyListHeadersListView)convertView.findViewById(R.id.li_uup_detail_container);
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the header layout's root params are not resolved against a
		// container before the view is added to the list.
		View headerView = mInflater.inflate(R.layout.uup_top_comment, null);
		mListView.addHeaderView(headerView);
		mCommentet = (EditText) convertView.findViewById(R.id.li_uup_comment_et);
		lisend = (TextView) convertView.findViewById(R.id.li_uup_send_tv);
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
