/*
 * Mutable record of reaction tallies for one paper: a record id, the paper id and seven int
 * counters, all starting at 0. hasData decides whether any tally is worth keeping, and toString
 * prints every field on one line.
 */
package com.calvanix.wezeit.entity;

public class ZanCaiRecord {
	private int _id;
	private int paperId;
	private int zanCount;
	private int haCount;
	private int caoCount;
	private int mengCount;
	private int dianCount;
	private int yesCount;
	private int caiCount;
	
	/**
	 * True only when a paper id is set and at least one of the seven counters is non-zero. For
	 * example, paperId 12 with every counter 0 gives false, and paperId 12 with caiCount 1 gives
	 * true. A negative counter also counts as data.
	 */
	public boolean hasData(){
		return paperId != 0 && 
				(zanCount != 0 || 
				haCount != 0 ||
				caoCount != 0 ||
				mengCount != 0 ||
				dianCount != 0 ||
				yesCount != 0 ||
				caiCount != 0);
	}
	
	public ZanCaiRecord(){
		
	}

	/**
	 * Sets only the paper id, so every counter and the id stay 0 and hasData returns false until a
	 * counter is set.
	 */
	public ZanCaiRecord(int pagerId){
		this.paperId = pagerId;
	}
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getHaCount() {
		return haCount;
	}

	public void setHaCount(int haCount) {
		this.haCount = haCount;
	}

	public int getCaoCount() {
		return caoCount;
	}

	public void setCaoCount(int caoCount) {
		this.caoCount = caoCount;
	}

	public int getMengCount() {
		return mengCount;
	}

	public void setMengCount(int mengCount) {
		this.mengCount = mengCount;
	}

	public int getDianCount() {
		return dianCount;
	}

	public void setDianCount(int dianCount) {
		this.dianCount = dianCount;
	}

	public int getYesCount() {
		return yesCount;
	}

	public void setYesCount(int yesCount) {
		this.yesCount = yesCount;
	}

	public int getCaiCount() {
		return caiCount;
	}

	public void setCaiCount(int caiCount) {
		this.caiCount = caiCount;
	}

	@Override
	public String toString() {
		return "ZanCaiRecord [_id=" + _id + ", paperId=" + paperId
				+ ", zanCount=" + zanCount + ", haCount=" + haCount
				+ ", caoCount=" + caoCount + ", mengCount=" + mengCount
				+ ", dianCount=" + dianCount + ", yesCount=" + yesCount
				+ ", caiCount=" + caiCount + "]";
	}
	
}
