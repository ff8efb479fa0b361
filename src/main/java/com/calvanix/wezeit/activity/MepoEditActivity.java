/*
 * Lets the user tag one picture before publishing it. The picture path comes in
 * "intent_flag_image_path" and is decoded into the preview. The offered tags come from
 * "intent_flag_tag", or PhotoPickTask loads them into the tag grid. Tags enter the chips input by
 * typing or by tapping grid items, and ChipsListener rebuilds tagList from each chips list it
 * receives. publish converts tagList to MepoTags, requires between 1 and 10 of them, stores the
 * image path and tags in the application object and opens MepoPublishActivity. The camera button
 * retakes the photo when the action is 601 and otherwise closes this screen.
 */
package com.calvanix.wezeit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.TagAdapter;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.ImagePathAndStatus;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.task.PhotoPickCallback;
import com.calvanix.wezeit.task.PhotoPickTask;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.PathConfig;
import com.calvanix.wezeit.view.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kp.bird.chipsedittextlibrary.ChipsMultiAutoCompleteTextview;
import kp.bird.chipsedittextlibrary.b;

import third.com.felipecsl.asymmetricgridview.library.Utils;
import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

public class MepoEditActivity extends BaseNormalActivity implements
        View.OnClickListener {

    private ImageView backButton, previewImage;

    private TextView publishButton, cameraButton, toggleButton;

    private Context context;

    /**
     * With 601 the camera button retakes a photo; with any other value (600 by default) it closes
     * this screen.
     */
    private int actionType = 600;

    /**
     * The path to go back to when a camera retake produces no file.
     */
    private String originalImagePath;

    private Bitmap previewBitmap;

    AsymmetricGridView tagGrid;

    RelativeLayout tagPanel;

    ChipsMultiAutoCompleteTextview tagInput;

    private String imagePath;

    private Animation panelAnimation;

    TagAdapter tagAdapter;

    private AdapterView.OnItemClickListener gridItemClickListener = new TagItemClickListener(
            this);

    private PhotoPickTask tagLoader;

    private PhotoPickCallback tagLoadListener = new TagLoadCallback(this);

    private kp.bird.chipsedittextlibrary.b chipsListener = new ChipsListener(this);

    /**
     * Raised and lowered only by TagItemClickListener as grid tags are chosen and dropped.
     */
    int selectedCount;

    /**
     * One object reused for every publish; each publish overwrites its image path and tag list.
     */
    private ImagePathAndStatus publishData;

    private Handler handler = new EditHandler(this);

    /**
     * 提交Mepo的时间
     */
    private long lastSubmitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mepo1);
        context = this;
        backButton = (ImageView) findViewById(R.id.iv_back);
        publishButton = (TextView) findViewById(R.id.publish);
        cameraButton = (TextView) findViewById(R.id.photo);
        toggleButton = (TextView) findViewById(R.id.toggle_panel);
        tagGrid = (AsymmetricGridView) findViewById(R.id.asymmetricGridView);
        previewImage = (ImageView) findViewById(R.id.preview_imageview);
        tagPanel = (RelativeLayout) findViewById(R.id.tag_panel);
        tagInput = (ChipsMultiAutoCompleteTextview) findViewById(R.id.chipInput);

        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        tagGrid.setOnItemClickListener(gridItemClickListener);
        tagInput.a(chipsListener);

        tagInput.setOnTouchListener(new TagInputTouchListener(this));

        tagLoader = new PhotoPickTask(this, tagLoadListener);

        // The grid starts empty; refreshTags fills it from the intent's tags or from the loaded
        // ones.
        tagAdapter = new TagAdapter(this, tagGrid, new ArrayList<>());

        tagGrid.b(ViewUtils.dpToPx(this, 4.0F));
        tagGrid.setAdapter(tagAdapter);
        tagGrid.a(Utils.dpToPx(this, 30.0F));

        publishData = new ImagePathAndStatus();

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("intent_flag_image_path");
        actionType = intent.getIntExtra("intent_mepo_action",
                600);
        List<MepoTag> mTagList = intent
                .getParcelableArrayListExtra("intent_flag_tag");
        // Tags passed in the intent are used directly. Otherwise they are loaded with 51 only when
        // a network is available; without one a toast shows and the grid stays empty.
        if (mTagList != null && mTagList.size() > 0) {
            refreshTags(mTagList);

        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                AppUtils.showToastRes(this, R.string.mepo2_hint_load_tag);
            } else {
                tagLoader.load(51);
            }

        }
        // Read after the intent, so it holds the path this screen was opened with.
        originalImagePath = imagePath;

        showPreview();
        onBaseCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is set on every resume from actionType: 601 gets the retake text and any other
        // value gets the reselect text.
        if (actionType == 601) {
            cameraButton.setText("重拍");
        } else {
            cameraButton.setText("重新选择");
        }
        onBaseResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onBasePause();
    }

    /**
     * A null path or a file that cannot be decoded leaves the preview as it was; the view is sized
     * to the bitmap before the bitmap is set.
     */
    private void showPreview() {
        if (imagePath != null) {
            previewBitmap = BitmapUtils.decodeBitmap(imagePath, this);
            if (previewBitmap != null) {
                AppUtils.fitImageView(previewBitmap, previewImage, this);
                previewImage.setImageBitmap(previewBitmap);
            }
        }
    }

    void removeTagText(String tag) {
        // String.replace removes every occurrence, including those inside longer words: removing
        // "cat" from "cat cats " leaves " s ".
        String text = tagInput.getText().toString().replace(tag, "");
        tagInput.setText(text);
        tagInput.a();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.comment_title:
                // Opens HomeActivity without finishing this screen.
                startActivity(new Intent(this, HomeActivity.class));
                break;

            case R.id.photo:

                // A camera retake needs mounted external storage; the photo goes to CAMERA_DIR
                // under the current time in milliseconds plus ".jpg".
                if (actionType == 601) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        File dir = new File(PathConfig.CAMERA_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent intent3 = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        File imgFile = new File(dir, (System.currentTimeMillis())
                                + ".jpg");
                        Uri imgUri = Uri.fromFile(imgFile);
                        // imagePath is set before the camera starts so that onActivityResult can
                        // check whether this file was written.
                        imagePath = imgFile.getAbsolutePath();
                        intent3.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        intent3.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(intent3,
                                100);

                    } else {
                        Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    finish();
                }

                break;

            case R.id.publish:
                publish();
                break;

            case R.id.chipInput:
                tagInput.requestFocus();
                break;

            case R.id.preview_imageview:
                tagInput.requestFocus();
                ViewUtils.showKeyboard(this);
                break;
            case R.id.btn_submit:
                publish();
                break;

            case R.id.toggle_panel:
                // Opening shows the panel and then fades it in. Closing fades it out while it is
                // still visible, and PanelAnimationListener hides it at the end.
                if (tagPanel.getVisibility() == View.INVISIBLE) {
                    tagPanel.setVisibility(View.VISIBLE);
                    tagPanel.setVisibility(View.VISIBLE);
                    // Set before the animation starts, so PanelAnimationListener sees the new
                    // state when the fade ends.
                    isPanelOpen = true;
                    panelAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.fade_up_in);
                    panelAnimation.setAnimationListener(animationListener);
                    tagPanel.startAnimation(panelAnimation);
                    toggleButton.setText(context.getResources().getString(
                            R.string.edit2_panel_closed));
                } else {
                    isPanelOpen = false;
                    panelAnimation = AnimationUtils.loadAnimation(context,
                            R.anim.fade_down_out);
                    panelAnimation.setAnimationListener(animationListener);
                    tagPanel.startAnimation(panelAnimation);
                    tagInput.requestFocus();
                    ViewUtils.showKeyboard(this);
                    toggleButton.setText(context.getResources().getString(
                            R.string.edit2_panel_open));
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The result code is ignored; a cancel is detected by the file being missing. For
            // example, leaving the camera without a shot writes no file, so imagePath goes back to
            // originalImagePath.
            case 100:
                boolean isCancel;
                if (AppUtils.fileExists(imagePath)) {
                    isCancel = false;
                } else {
                    isCancel = true;
                }
                if (isCancel) {
                    imagePath = originalImagePath;
                } else {
                    showPreview();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void publish() {
        long now = System.currentTimeMillis();
        // Taps less than 3000 ms after the last accepted one are ignored without any message. For
        // example, taps at 0 and 2500 ms run publish once, and a tap at 3000 ms runs it again. The
        // time is stored even when validation then fails.
        if ((now - lastSubmitTime) >= 3 * 1000) {
            lastSubmitTime = now;
            String l2 = "wezeit2 edit2 mTagList size: " + tagList.size();
            if (AppUtils.isEmptyList(tagList)) {
                AppUtils.showToastRes(this, R.string.mepo2_tag_empty);
            } else {
                List<MepoTag> mepoTagList = AppUtils.toMepoTags(this,
                        tagList);
                // The conversion can yield fewer tags than tagList holds; zero shows a hint and
                // more than 10 is refused.
                if (mepoTagList.size() <= 0) {
                    AppUtils.showToastRes(this,
                            R.string.mepo2_no_txt_tag_hint);
                } else if (mepoTagList.size() > 10) {
                    AppUtils.showToastRes(this,
                            R.string.mepo2_more_max_tag_hint);
                } else {
                    publishData.setImagePath(imagePath);
                    // The cast assumes AppUtils.toMepoTags returns an ArrayList; another List type
                    // would throw ClassCastException.
                    publishData.setMepoTagList((ArrayList<MepoTag>) mepoTagList);

                    Intent intent = new Intent(this,
                            MepoPublishActivity.class);
                    ((WezeitApplication) getApplication()).setImagePathAndStatus(publishData);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The preview bitmap is recycled only once and the field is cleared so it is not used
        // afterwards.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        onBaseDestroy();

        super.onDestroy();
    }

    final void refreshTags(List<MepoTag> mTagList) {
        tagAdapter.setTags(mTagList);
        tagAdapter.notifyDataSetChanged();
        // After the immediate notify, a second notify comes 500 ms later through EditHandler as
        // message 1.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Replaced wholesale by ChipsListener; publish and addTagFromInput read it to decide whether
     * any tags exist.
     */
    List<Tag> tagList = new ArrayList<Tag>();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Enter is consumed for both key down and key up, but only key down acts, so one press
        // runs addTagFromInput once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                addTagFromInput();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    final void addTagFromInput() {
        int index = tagInput.getSelectionStart();
        String text = tagInput.getText().toString();
        // With no tags yet, a toast shows and AppUtils.removeWordAt rewrites the text at the
        // cursor; otherwise AppUtils.insertAt puts a space at the cursor index.
        if (AppUtils.isEmptyList(tagList)) {
            AppUtils.showToastRes(this, R.string.mepo2_tag_empty);
            String result = AppUtils.removeWordAt(text, index);
            String l2 = "wezeit2 here3 edit text result size: " + result.length();
            tagInput.setText(result);
            tagInput.a();
        } else {
            String result = AppUtils.insertAt(text, index, " ");
            String l2 = "wezeit2 here3 edit text result size: " + result.length();
            tagInput.setText(result);
            tagInput.a();
        }
    }

    /**
     * Read by PanelAnimationListener when a fade ends, to decide whether to hide the panel.
     */
    boolean isPanelOpen = false;

    private Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    /**
     * A tap on an offered tag chooses it (its text goes into the input) or, when it was chosen,
     * drops it again.
     */
    static final class TagItemClickListener implements AdapterView.OnItemClickListener {
        private final MepoEditActivity activity;

        TagItemClickListener(MepoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MepoTag tag = activity.tagAdapter.a(position);
            // A position with no tag is ignored, so selectedCount and the input are not changed.
            if (tag == null) {
                return;
            }
            String content = tag.getContent();
            if (tag.isSelected()) {
                tag.setSelected(false);
                activity.selectedCount--;
                activity.removeTagText(content);
            } else {
                tag.setSelected(true);
                activity.selectedCount++;
                String text = activity.tagInput.getText().toString().trim();
                // The tag is added to the trimmed text with spaces around it: "sun" followed by a
                // tap on "sea" gives "sun sea ", and an empty input gives "sea ".
                activity.tagInput.setText(text.length() > 0 ? text + " " + content + " " : content + " ");
                activity.tagInput.a();
            }
            activity.tagAdapter.notifyDataSetChanged();
        }
    }

    /** The offered tags arrived: they fill the tag grid. */
    static final class TagLoadCallback implements PhotoPickCallback {
        private final MepoEditActivity activity;

        TagLoadCallback(MepoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTagsLoaded(List<Tag> tags) {
            activity.refreshTags(AppUtils.toMepoTags(activity, tags));
        }

        @Override
        public void onTagsFailed() {
            AppUtils.showToastRes(activity, R.string.mepo2_hint_load_tag);
        }
    }

    /** The chips of the input changed: they are the picture's tags. */
    static final class ChipsListener implements b {
        private final MepoEditActivity activity;

        ChipsListener(MepoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(List<String> chips) {
            // tagList is rebuilt from scratch on each call, so it always mirrors the latest chips
            // list.
            activity.tagList.clear();
            for (String chip : chips) {
                activity.tagList.add(new Tag(chip));
            }
        }
    }

    /** Message 1: the tag grid is laid out again once its width is known. */
    static final class EditHandler extends Handler {
        private final WeakReference<MepoEditActivity> ref;

        EditHandler(MepoEditActivity activity) {
            // Bound to the main looper, so the notify runs on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<MepoEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MepoEditActivity activity = ref.get();
            // The activity may already be collected; the message is then dropped.
            if (msg.what == 1 && activity != null) {
                activity.tagAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Touching the input puts the cursor in it and shows the keyboard. */
    static final class TagInputTouchListener implements View.OnTouchListener {
        private final MepoEditActivity activity;

        TagInputTouchListener(MepoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            activity.tagInput.requestFocus();
            ViewUtils.showKeyboard(activity);
            // Returns false so the input still handles the touch itself, for example to place the
            // cursor.
            return false;
        }
    }

    /** After the panel's fade: a closed panel is hidden. */
    static final class PanelAnimationListener implements Animation.AnimationListener {
        private final MepoEditActivity activity;

        PanelAnimationListener(MepoEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only a fade that ended with the panel marked closed hides it; a finished fade-in
            // leaves it visible.
            if (!activity.isPanelOpen) {
                activity.tagPanel.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
