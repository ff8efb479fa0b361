/*
 * Media tests reuse ColumnJobsTest's helpers to open a column, tap its first item and capture the
 * intent that tap starts, then build the media activity from that intent. For audio,
 * ShadowMediaPlayer hooks collect each created player and report a fixed duration. The service
 * intents the screen starts, read back with nextService, are replayed into a MusicService built by
 * hand, so each player state can be checked after the matching command. For video, taps on the
 * controls are checked against the ShadowVideoView's recorded state and position.
 */
package com.calvanix.wezeit.activity;

import static com.calvanix.wezeit.activity.ColumnJobsTest.filledList;
import static com.calvanix.wezeit.activity.ColumnJobsTest.items;
import static com.calvanix.wezeit.activity.ColumnJobsTest.row;
import static com.calvanix.wezeit.activity.ColumnJobsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A video article (VideoActivity) and an audio article (AudioActivity with MusicService),
 * opened from their columns: play, pause and seek reach the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Opens the column, taps its first item and returns the screen the tap starts. */
    private static Intent openFirstItemOf(String columnType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class);
        intent.putExtra("intent_key_column_type", columnType);
        // setup() runs the activity through create, start and resume, so the column's fragment
        // exists when it is looked up by its type tag.
        ColumnActivity column = Robolectric.buildActivity(ColumnActivity.class, intent).setup().get();
        Fragment f = column.getSupportFragmentManager().findFragmentByTag(columnType);
        // Waits until the fragment's view holds a list with items.
        runUntil(() -> f.getView() != null && filledList(f.getView()) != null);
        AbsListView lv = filledList(f.getView());
        int pos = items(lv).get(0);
        // Taps the first real item at its adapter position, past any header.
        lv.performItemClick(row(lv, 0), pos, lv.getAdapter().getItemId(pos));
        // The shadow returns and removes the next recorded start, so a second call would see a
        // later one.
        Intent started = shadowOf(column).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private static Intent nextService() {
        Application app = RuntimeEnvironment.getApplication();
        // Pops the next service start the application recorded, so successive calls return play,
        // pause and seek in order.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        return started;
    }

    @Test
    public void audioPlayPauseSeekReachThePlayer() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every media source reports a 200000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Collects each player's shadow as it is created, because the service creates its own
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Intent intent = openFirstItemOf("18");
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        Activity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();

        audio.findViewById(R.id.play_symbol_iv).performClick();
        Intent play = nextService();
        assertEquals("play", play.getStringExtra("action"));
        // The intent's own path extra goes into the message, so a failure shows the actual path.
        assertTrue(play.getStringExtra("path"), play.getStringExtra("path").endsWith("/media/a103.mp3"));
        // The service is built from the play intent and given start id 1; later commands use ids 2
        // and 3.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play)
                .create().startCommand(0, 1);
        try {
            // Waits until the service's player has started playing.
            runUntil(() -> !players.isEmpty() && players.get(0).isReallyPlaying());
            ShadowMediaPlayer player = players.get(0);
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

            audio.findViewById(R.id.audioactivity_play).performClick();
            Intent pause = nextService();
            assertEquals("pause", pause.getStringExtra("action"));
            // The pause intent is delivered by hand; the player must be paused right after.
            service.withIntent(pause).startCommand(0, 2);
            assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

            Thread.sleep(300); // the service's progress thread reads the duration
            SeekBar bar = (SeekBar) audio.findViewById(R.id.audioactivity_seekbar);
            // 25 on the bar is expected to land at 50000 ms, a quarter of the 200000 ms duration.
            bar.setProgress(25);
            // setProgress does not call onStopTrackingTouch, so the listener is called directly to
            // send the seek.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            Intent seek = nextService();
            assertEquals("dragprogress", seek.getStringExtra("action"));
            service.withIntent(seek).startCommand(0, 3);
            assertEquals(50000, player.getCurrentPositionRaw());
        } finally {
            service.destroy();
            // the service's progress thread ends within its 100 ms sleep: its last messages are
            // handled here, not in the next test
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        // as a recommended article opens the page: the pager alone, without path, title or column
        Intent recommended = new Intent(audio, AudioActivity.class)
                .putExtra("key_intent_cur_index", 0)
                .putExtra("key_intent_is_from_local", true)
                .putExtra("key_intent_obj", (Pager) intent.getParcelableExtra("key_intent_obj"));
        // The page is opened from the pager alone, and the play tap must still send the same audio
        // path.
        Activity again = Robolectric.buildActivity(AudioActivity.class, recommended).setup().get();
        again.findViewById(R.id.play_symbol_iv).performClick();
        Intent replay = nextService();
        // String.valueOf keeps the check from failing with a NullPointerException when the path
        // extra is missing.
        assertTrue(String.valueOf(replay.getStringExtra("path")),
                String.valueOf(replay.getStringExtra("path")).endsWith("/media/a103.mp3"));
    }

    @Test
    public void videoPlayPauseSeekReachTheVideoView() {
        Intent intent = openFirstItemOf("2");
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.video1);
        ShadowVideoView shadow = shadowOf(view);

        // Taps play again on each pass until the view has been given a path, in case the first tap
        // comes before the page is ready.
        runUntil(() -> {
            video.findViewById(R.id.play_symbol_iv).performClick();
            return shadow.getVideoPath() != null;
        });
        assertTrue(shadow.getVideoPath(), shadow.getVideoPath().startsWith("http"));
        // Preparation is simulated by calling the listener directly; the view must then be
        // started.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The controller's play/pause button must pause the view.
        video.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());

        // With a 100000 ms duration, progress 500 is expected to map to 50000 ms, half the
        // duration.
        shadow.setDuration(100000);
        SeekBar bar = (SeekBar) video.findViewById(R.id.mediacontroller_seekbar);
        // fromUser is true, so the change is treated as a seek the user made.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        assertEquals(50000, view.getCurrentPosition());
    }
}
