/*
 * Holds one picture record and makes it Parcelable, so lists of it can travel in Intent extras, as
 * the picture grids do when opening the slide screen. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order: Id, twelve strings, the Tags list, rating_up,
 * Userurl, CommentCount and isSelected. _id, collectTime and curZanCount are never written, so a
 * record rebuilt from a Parcel has them at 0, null and 0. CREATOR is the hook the platform calls
 * to rebuild records and arrays of them.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyImage implements Parcelable{
	private int _id;
	private String collectTime;

	private int Id;
	private String Title;
	private String Author;
	private String Thumbnail;
	private String ReadedCount;
	private String PublishDate;
	private String ArticleType;
	private String ArticleURL;
	private String ArticleExcerpt;
	private String ArticleCategory;
	private String ArticleCategoryId;
	private String ShareURL;
	private String PhotoSize;
	private int rating_up;
	private String Userurl;
	private String CommentCount;
	/**
	 * Set to 0 or 1 by the picture grid's delete marking; it is parcelled, so a mark set before
	 * sending travels with the record.
	 */
	private int isSelected;
	
	private int curZanCount = 0;
	
	public MyImage() {
		
	}
	
	  /**
	   * Reads in exactly the order writeToParcel writes; a new field must go at the same place in
	   * both, or every later value is read from the wrong slot.
	   */
	  @SuppressWarnings({ "unchecked", "rawtypes" })
	public MyImage(Parcel in) {
		Id = in.readInt();
		Title = in.readString();
		Author = in.readString();
		Thumbnail = in.readString();
		ReadedCount = in.readString();
		PublishDate = in.readString();
		ArticleType = in.readString();
		ArticleURL = in.readString();
		ArticleExcerpt = in.readString();
		ArticleCategory = in.readString();
		ArticleCategoryId = in.readString();
		ShareURL = in.readString();
		PhotoSize = in.readString();
		
    	 // Tags has no initializer, so it is always null here, and a new list is made for readList
    	 // to fill.
    	 if (Tags == null)
    		 Tags = new ArrayList<Tag>();
 		// Elements are rebuilt with the Tag class loader, so Tag must be a type that
 		// Parcel.writeValue can write.
 		in.readList(Tags, Tag.class.getClassLoader());
 		rating_up = in.readInt();
 		Userurl = in.readString();
 		CommentCount = in.readString();
 		isSelected = in.readInt();
	}

	private List<Tag> Tags;

	
	
	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public int getCurZanCount() {
		return curZanCount;
	}

	public void setCurZanCount(int curZanCount) {
		this.curZanCount = curZanCount;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getReadedCount() {
		return ReadedCount;
	}

	public void setReadedCount(String readedCount) {
		ReadedCount = readedCount;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	public String getArticleType() {
		return ArticleType;
	}

	public void setArticleType(String articleType) {
		ArticleType = articleType;
	}

	public String getArticleURL() {
		return ArticleURL;
	}

	public void setArticleURL(String articleURL) {
		ArticleURL = articleURL;
	}

	public String getArticleExcerpt() {
		return ArticleExcerpt;
	}

	public void setArticleExcerpt(String articleExcerpt) {
		ArticleExcerpt = articleExcerpt;
	}

	public String getArticleCategory() {
		return ArticleCategory;
	}

	public void setArticleCategory(String articleCategory) {
		ArticleCategory = articleCategory;
	}

	public String getArticleCategoryId() {
		return ArticleCategoryId;
	}

	public void setArticleCategoryId(String articleCategoryId) {
		ArticleCategoryId = articleCategoryId;
	}

	public String getShareURL() {
		return ShareURL;
	}

	public void setShareURL(String shareURL) {
		ShareURL = shareURL;
	}

	public String getPhotoSize() {
		return PhotoSize;
	}

	public void setPhotoSize(String photoSize) {
		PhotoSize = photoSize;
	}

	public int getRating_up() {
		return rating_up;
	}

	public void setRating_up(int rating_up) {
		this.rating_up = rating_up;
	}

	public String getUserurl() {
		return Userurl;
	}

	public void setUserurl(String userurl) {
		Userurl = userurl;
	}

	public List<Tag> getTags() {
		return Tags;
	}

	public void setTags(List<Tag> tags) {
		Tags = tags;
	}
	
	public static final Parcelable.Creator<MyImage> CREATOR = new Parcelable.Creator<MyImage>() {

		@Override
		public MyImage createFromParcel(Parcel source) {
			return new MyImage(source);
		}

		@Override
		public MyImage[] newArray(int size) {
			return new MyImage[size];
		}

	};
	@Override
	public int describeContents() {
		// 0 says the Parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(Title);
		dest.writeString(Author);
		dest.writeString(Thumbnail);
		dest.writeString(ReadedCount);
		dest.writeString(PublishDate);
		dest.writeString(ArticleType);
		dest.writeString(ArticleURL);
		dest.writeString(ArticleExcerpt);
		dest.writeString(ArticleCategory);
		dest.writeString(ArticleCategoryId);
		dest.writeString(ShareURL);
		dest.writeString(PhotoSize);
		// A null Tags is written as a missing list; the constructor then leaves Tags empty rather
		// than null.
		dest.writeList(Tags);
		dest.writeInt(rating_up);
		dest.writeString(Userurl);
		dest.writeString(CommentCount);
		dest.writeInt(isSelected);
	}

}
