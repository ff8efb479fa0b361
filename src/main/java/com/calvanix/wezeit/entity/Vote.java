/*
 * Data holder pairing a question index string with its list of answer options; the setter keeps
 * the passed list itself, not a copy.
 */
package com.calvanix.wezeit.entity;

import java.util.ArrayList;

public class Vote {

	private ArrayList<VoteOption> answer;
	private String q_index;

	public ArrayList<VoteOption> getAnswer() {
		return answer;
	}

	public void setAnswer(ArrayList<VoteOption> answer) {
		this.answer = answer;
	}

	public String getQ_index() {
		return q_index;
	}

	public void setQ_index(String q_index) {
		this.q_index = q_index;
	}
}
