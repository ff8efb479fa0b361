/*
 * Carries one feed item between the network layer, lists and detail screens. Data arrives under
 * keys that match the field names and is read back through getters. Some fields, such as title,
 * counts, model, tpl and show, can be changed locally through setters. equals and hashCode treat
 * two items with the same id as the same item, which lets lists and hash-based collections spot
 * repeats. The Parcel constructor and writeToParcel move all fields in one fixed order, ending
 * with the tag list.
 */
package com.calvanix.wezeit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One content item of the feed (article, video, audio, vote, quiz, external link, ...) as the
 * server sends it. Field names are the JSON keys. Parceled whole between screens.
 */
public class Pager implements Parcelable {
    private String id;
    private String title;
    private String author;
    private String thumbnail;
    private String excerpt;
    private String share;
    private String html5;
    private String link_url;
    private String wezeit_jump;
    /**
     * Content kind as the server sends it ("2" video, "3" mepo, "14" external link, ...).
     */
    private String model;
    /**
     * List template of the item; decides which row layout the home list uses.
     */
    private String tpl;
    /**
     * Extra JSON text of the item (vote options or a list of images), parsed by AppUtils.
     */
    private String show;
    private String more;
    private String view;
    private String comment;
    private String good;
    private String bad;
    private String commentnum;
    private String columns;
    /**
     * "2" when the author is a publisher whose page can be opened and subscribed to.
     */
    private String discover;
    private String uid;
    private String name;
    private String avatar;
    private String face;
    private String audio;
    /**
     * 1 means a video item opens straight in the player.
     */
    private int video_model;
    /**
     * Id of the YouUp card this item belongs to.
     */
    private int card_id;
    /**
     * "-1" means the content no longer exists on the server.
     */
    private String status;
    private String create_time;
    private String update_time;
    private String rankTime;
    private int article_id;
    private String articleURL;
    private String articleCategory;
    private String commentCount;
    private String collectTime;
    /**
     * Tags of the item. They are rebuilt through Tag.CREATOR when the item is unparceled, and
     * getTags returns the list without copying it.
     */
    private List<Tag> tags;

    public Pager() {
    }

    /**
     * Rebuilds an item from data written by writeToParcel. Each read must match the write in both
     * order and type: strings, then video_model and card_id as ints, then strings, article_id as
     * an int, more strings, and the tags last. One read out of step shifts every later field.
     */
    public Pager(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        thumbnail = in.readString();
        excerpt = in.readString();
        share = in.readString();
        html5 = in.readString();
        link_url = in.readString();
        wezeit_jump = in.readString();
        model = in.readString();
        tpl = in.readString();
        show = in.readString();
        more = in.readString();
        view = in.readString();
        comment = in.readString();
        good = in.readString();
        bad = in.readString();
        commentnum = in.readString();
        columns = in.readString();
        discover = in.readString();
        uid = in.readString();
        name = in.readString();
        avatar = in.readString();
        face = in.readString();
        audio = in.readString();
        video_model = in.readInt();
        card_id = in.readInt();
        status = in.readString();
        create_time = in.readString();
        update_time = in.readString();
        rankTime = in.readString();
        article_id = in.readInt();
        articleURL = in.readString();
        articleCategory = in.readString();
        commentCount = in.readString();
        collectTime = in.readString();
        // A tag list that was written as null comes back as null, so callers of getTags still need
        // a null check after unparceling.
        tags = in.createTypedArrayList(Tag.CREATOR);
    }

    public String getId() {
        return id;
    }

    /**
     * The id is the item's identity for equals and hashCode, so changing it changes which items
     * this one matches.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getHtml5() {
        return html5;
    }

    public void setHtml5(String html5) {
        this.html5 = html5;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getWezeit_jump() {
        return wezeit_jump;
    }

    public void setWezeit_jump(String wezeit_jump) {
        this.wezeit_jump = wezeit_jump;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getView() {
        return view;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getBad() {
        return bad;
    }

    public void setBad(String bad) {
        this.bad = bad;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getDiscover() {
        return discover;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFace() {
        return face;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getVideo_model() {
        return video_model;
    }

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRankTime() {
        return rankTime;
    }

    public void setRankTime(String rankTime) {
        this.rankTime = rankTime;
    }

    public int getArticle_id() {
        return article_id;
    }

    public String getArticleURL() {
        return articleURL;
    }

    public String getArticleCategory() {
        return articleCategory;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this item.
     */
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Two items are the same when their ids match (two null ids count as equal), so lists coming
     * from different requests can be de-duplicated with indexOf.
     */
    @Override
    public boolean equals(Object o) {
        // The same object is equal to itself without any id comparison.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false. An instance of a subclass
        // with the same id still counts as equal.
        if (!(o instanceof Pager)) {
            return false;
        }
        String otherId = ((Pager) o).getId();
        // Example: two items with id "42" but different titles are equal. An item with a null id
        // equals only items whose id is also null.
        return id == null ? otherId == null : id.equals(otherId);
    }

    /**
     * Hashes only the id, which keeps it consistent with equals; a null id hashes to 0. If setId
     * is called while the item sits in a HashSet, or serves as a HashMap key, the item can no
     * longer be found there.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(thumbnail);
        dest.writeString(excerpt);
        dest.writeString(share);
        dest.writeString(html5);
        dest.writeString(link_url);
        dest.writeString(wezeit_jump);
        dest.writeString(model);
        dest.writeString(tpl);
        dest.writeString(show);
        dest.writeString(more);
        dest.writeString(view);
        dest.writeString(comment);
        dest.writeString(good);
        dest.writeString(bad);
        dest.writeString(commentnum);
        dest.writeString(columns);
        dest.writeString(discover);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(face);
        dest.writeString(audio);
        // The three ints are written between strings at the same points where the constructor
        // reads them. Each writeInt must pair with a readInt at the same position.
        dest.writeInt(video_model);
        dest.writeInt(card_id);
        dest.writeString(status);
        dest.writeString(create_time);
        dest.writeString(update_time);
        dest.writeString(rankTime);
        dest.writeInt(article_id);
        dest.writeString(articleURL);
        dest.writeString(articleCategory);
        dest.writeString(commentCount);
        dest.writeString(collectTime);
        // tags go last, and each tag is written by its own writeToParcel.
        dest.writeTypedList(tags);
    }

    /**
     * Factory Android calls to rebuild a Pager, or an array of them, from a Parcel.
     */
    public static final Creator<Pager> CREATOR = new Creator<Pager>() {

        @Override
        public Pager createFromParcel(Parcel in) {
            return new Pager(in);
        }

        @Override
        public Pager[] newArray(int size) {
            return new Pager[size];
        }
    };
}
