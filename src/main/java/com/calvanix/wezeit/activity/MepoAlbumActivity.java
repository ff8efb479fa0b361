/*
 * Shows the device's photo folders in a grid and passes the tapped folder's photos to the photo
 * picking screen. The AlbumManager singleton is set up with the application context, and its image
 * list is used both as the adapter's data and as the list the click listener indexes by position.
 * Because of this, grid positions and list entries must stay the same list.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.album.AlbumAdapter;
import com.calvanix.wezeit.album.AlbumImage;
import com.calvanix.wezeit.album.AlbumManager;
import com.calvanix.wezeit.album.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class MepoAlbumActivity extends Activity {

    private AlbumAdapter albumAdapter;

    private GridView albumGrid;

    /**
     * Package-visible so AlbumItemClickListener can read the folder at the tapped position.
     */
    List<AlbumImage> albumImages;

    private AlbumManager albumManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);

        findViewById(R.id.iv_back).setOnClickListener(new BackClickListener2(this));

        albumManager = AlbumManager.getInstance();
        // init must run before getImageList; the application context is passed so the manager does
        // not keep this screen.
        albumManager.init(getApplicationContext());
        albumImages = albumManager.getImageList();

        albumGrid = (GridView) findViewById(R.id.grid);

        // The adapter and the click listener share this one list, so a grid position maps directly
        // to a list index.
        albumAdapter = new AlbumAdapter(this, albumImages);

        albumGrid.setAdapter(albumAdapter);

        albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
    }

    // The title's back arrow closes the album list.
    static class BackClickListener2 implements View.OnClickListener {
        private final MepoAlbumActivity activity;

        BackClickListener2(MepoAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    // A tapped folder opens the photo picking screen on that folder's photos ("imagelist"),
    // flagged as coming from the album, and closes the album list.
    static class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        private final MepoAlbumActivity activity;

        AlbumItemClickListener(MepoAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumImage album = activity.albumImages.get(position);
            Intent intent = new Intent();
            // The picking screen is named by class name so this screen does not depend on it.
            intent.setClassName(activity, "com.calvanix.wezeit.activity.MepoSelectActivity");
            intent.putExtra("intent_flag_is_from_album", true);
            // A folder with a null photo list is sent as an empty list, so the picking screen
            // always gets a list.
            intent.putExtra("imagelist", album.photoList == null ? new ArrayList<PhotoItem>() : album.photoList);
            activity.startActivity(intent);
            // This screen closes, so going back from the picking screen does not return to the
            // album list.
            activity.finish();
        }
    }
}
