package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.album.AlbumAdapter;
import com.calvanix.wezeit.album.AlbumImage;
import com.calvanix.wezeit.album.AlbumManager;

import java.util.List;

public class MepoAlbumActivity extends Activity {

    private AlbumAdapter albumAdapter;

    private GridView albumGrid;

    List<AlbumImage> albumImages;

    private AlbumManager albumManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);

        findViewById(R.id.iv_back).setOnClickListener(new BackClickListener2(this));

        albumManager = AlbumManager.getInstance();
        albumManager.init(getApplicationContext());
        albumImages = albumManager.getImageList();

        albumGrid = (GridView) findViewById(R.id.grid);

        albumAdapter = new AlbumAdapter(this, albumImages);

        albumGrid.setAdapter(albumAdapter);

        albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
    }
}
