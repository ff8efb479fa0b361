/*
 * Mutable data holder for one answer option: its answer index and display text, an int count that
 * starts at 0, and the post id and question index that tie it to a question.
 */
package com.calvanix.wezeit.entity;

public class VoteOption {

	private String a_index;
	private String text;
	private int count;
	private String postId;
	private String q_index;

	public String getQ_index() {
		return q_index;
	}

	public void setQ_index(String q_index) {
		this.q_index = q_index;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getA_index() {
		return a_index;
	}

	public void setA_index(String a_index) {
		this.a_index = a_index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
