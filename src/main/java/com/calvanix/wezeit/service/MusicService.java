/*
 * Plays one audio stream at a time with MediaPlayer and reports its state to the UI through
 * broadcasts. Each start intent names an action: play loads or resumes a path, changed and
 * dragprogress seek, and pause pauses. Playback events post message codes to a Handler, which
 * turns each code into a broadcast such as setplay, pause, seekbarprogress or musicprogress. The
 * current path, title and progress percent are also kept in Constants fields. After the first
 * preparation a background thread polls the player until onDestroy clears isServiceRunning, and
 * onDestroy also releases the player shortly afterwards.
 */
package com.calvanix.wezeit.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvanix.wezeit.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放音乐服务
 * */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

	private MediaPlayer mediaPlayer;
	/**
	 * The last non-null start intent; playMusic reads its title and detail extras.
	 */
	private Intent intent2;
	private AudioManager am;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;
	/**
	 * Reused for each broadcast the handler sends.
	 */
	private Intent intent;
	/**
	 * Track length in ms, refreshed by the polling thread. It stays 0 until that thread first
	 * reads it, so a dragprogress seek before then goes to position 0.
	 */
	private int musicduration = 0;

	// 更新进度条
	private static final int UPDATE_PROGRESS = 1;
	// 设置进度条的Max
	private static final int SET_SEEKBAR_MAX = 3;
	private static final int LOADING_DATA = 2;
	// 音乐播放暂停
	private static final int MSG_CHANGE_PAUSE = 4;
	// 音乐播放
	private static final int MSG_CHANGE_PLAYIMG = 5;
	// 设置标题
	private static final int MSG_TITLEDETAIL = 6;
	// 进度
	private static final int MSG_PROGRESS = 7;
	// 停止音乐
	private static final int MSG_STOPMUSIC = 8;
	
	/**
	 * Loop condition of the polling thread. It is set true on every start command and false in
	 * onDestroy, which ends that thread's loop within about 100 ms.
	 */
	private boolean isServiceRunning;

	/**
	 * Created when the service is instantiated, so it runs on that thread's looper. Player
	 * callbacks and the polling thread post codes here, so every broadcast is sent from this one
	 * place.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS: {
				// 更新进度条
				intent = new Intent("seekbarprogress");
				intent.putExtra("seekbarprogress",
						mediaPlayer.getCurrentPosition());
				sendBroadcast(intent);
				// Re-posts itself every second, so one UPDATE_PROGRESS message starts a loop that
				// runs until onDestroy removes the pending message.
				handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
			}
				break;
			case SET_SEEKBAR_MAX: {
				// 设置进度条的长度
				intent = new Intent("seekbarmaxprogress");
				// The duration is formatted as mm:ss and also cached in Constants.MUSIC_TIME.
				String data = ShowTime(mediaPlayer.getDuration());
				intent.putExtra("seekbarmaxprogress", data);
				Constants.MUSIC_TIME = data;
				sendBroadcast(intent);
			}
				break;
			case MSG_CHANGE_PAUSE: {
				intent = new Intent("pause");
				sendBroadcast(intent);
			}
				break;
			case MSG_CHANGE_PLAYIMG: {
				intent = new Intent("setplay");
				sendBroadcast(intent);
			}
				break;
			case MSG_TITLEDETAIL: {
				intent = new Intent("titledetail");
				intent.putExtra("title",
						msg.getData().getString("title"));
				intent.putExtra("detail",
						msg.getData().getString("detail"));
				sendBroadcast(intent);
			}
				break;
			case MSG_PROGRESS: {
				intent = new Intent("musicprogress");
				intent.putExtra("progress",
						msg.getData().getInt("progress"));
				sendBroadcast(intent);
			}
				break;
			case MSG_STOPMUSIC: {
				intent = new Intent("stopmusic");
				sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Audio focus is requested first on every call, with the service as listener. A non-null
	 * intent must carry an action extra, which is compared against play, changed, pause and
	 * dragprogress; any other value only sets the flag below.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ShowToast")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 监听获得音频焦点
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		isServiceRunning = true;
		if (intent != null) {
			intent2 = intent;
			String path = intent.getStringExtra("path");
			if (intent.getStringExtra("action").equals(
					"play")) {
				try {
					// Exceptions from loading the path are printed and not rethrown.
					playMusic(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getStringExtra("action").equals(
					"changed")) {
				if (mediaPlayer != null) {
					// changed carries an absolute position in ms, while dragprogress below carries
					// a percent.
					mediaPlayer.seekTo(intent.getIntExtra(
							"seekbarprogress", 0));
				}
			} else if (intent.getStringExtra("action").equals(
					"pause")) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
					handler.sendEmptyMessage(MSG_CHANGE_PAUSE);
				}
			} else if (intent.getStringExtra("action").equals(
					"dragprogress")) {
				int progress = intent
						.getIntExtra("progress", 0);
				if (mediaPlayer != null) {
					// The percent is scaled by the cached duration: progress 50 with musicduration
					// 200000 seeks to 100000 ms.
					mediaPlayer.seekTo((int) (progress / 100.0 * musicduration));
				}
			}
			Constants.ISMUSICSERVICEON = true;
			return super.onStartCommand(intent, flags, startId);
		}
		// A null intent skips all actions and returns 0.
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isServiceRunning = false;
		Constants.ISMUSICSERVICEON = false;
		Constants.MUSIC_ON_ID = "";
		Constants.ISPLAYINGMUSIC = false;
		// Removing the pending UPDATE_PROGRESS ends the once-per-second loop before the player is
		// released.
		handler.removeMessages(UPDATE_PROGRESS);
		handler.sendEmptyMessage(MSG_STOPMUSIC);
		// The player is stopped and released on a Timer thread 120 ms later, after the stop
		// broadcast has been queued.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer!=null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}, 120);
	}

	/**
	 * 播放音乐
	 * @param path 地址
	 * @throws Exception
	 */
	@SuppressLint("InlinedApi")
	private void playMusic(String path) throws Exception {
		Constants.ISMUSICSERVICEON = true;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Title and detail are broadcast unless both extras are empty strings. A missing extra is
		// null, and null passes this test.
		if (!"".equals(intent2.getStringExtra("title"))
				|| !"".equals(intent2.getStringExtra("detail"))) {
			bundle.putString("title",
					intent2.getStringExtra("title"));
			bundle.putString("detail", 
					intent2.getStringExtra("detail"));
			Constants.BOTTOM_TITLE = intent2.getStringExtra("title");
			Constants.BOTTOM_DETAIL = intent2.getStringExtra("detail");
			msg.what = MSG_TITLEDETAIL;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		// Only the first play creates a player. That branch also registers the completion listener
		// and starts the polling thread, so each exists once per player.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							handler.sendEmptyMessage(MSG_CHANGE_PAUSE);
						}
					});
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			Constants.MUSIC_PATH = path;
			// Preparation is asynchronous. start and the play, max and progress messages run from
			// onPrepared.
			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							handler.sendEmptyMessage(MSG_CHANGE_PLAYIMG);
							handler.sendEmptyMessage(SET_SEEKBAR_MAX);
							handler.sendEmptyMessage(UPDATE_PROGRESS);
							// Polls every 100 ms and converts the position to a percent. For
							// example, position 30000 of 120000 ms gives 30000*100/120000 = 25,
							// which is stored in BOTTOM_COUNT and broadcast as musicprogress. A
							// duration of 0 gives 0 instead of dividing.
							new Thread(new Runnable() {

								@Override
								public void run() {
									while (isServiceRunning) {
										try {
											Thread.sleep(100);
											if (mediaPlayer != null) {
												int currentPosition = mediaPlayer.getCurrentPosition();
												if (mediaPlayer != null) {
													musicduration =  mediaPlayer.getDuration();
												}
												int count;
												if (musicduration==0) {
													count=0;
												}else {
													count = currentPosition *100/ musicduration;
												}
												Constants.BOTTOM_COUNT = count;
												Message msg = new Message();
												Bundle bundle = new Bundle();
												bundle.putInt("progress",
														count);
												msg.what = MSG_PROGRESS;
												msg.setData(bundle);
												handler.sendMessage(msg);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					});
		} else {
			// A non-empty path that differs from Constants.MUSIC_PATH reloads the player. An empty
			// or identical path resumes the current track.
			if (!path.equals("") && !Constants.MUSIC_PATH.equals(path)) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				Constants.MUSIC_PATH = path;
				mediaPlayer.prepareAsync();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
								handler.sendEmptyMessage(MSG_CHANGE_PLAYIMG);
								handler.sendEmptyMessage(SET_SEEKBAR_MAX);
								handler.sendEmptyMessage(UPDATE_PROGRESS);
							}
						});
			} else {
				mediaPlayer.start();
				handler.sendEmptyMessage(MSG_CHANGE_PLAYIMG);
			}
		}
	}
	/**
	 * 毫秒转为"分:秒"格式
	 * @param time 毫秒
	 * @return 格式化后的时间
	 */
	public String ShowTime(int time) {
		// Converts ms to mm:ss and drops hours. For example, 754000 gives 754 s, minute 12, second
		// 34 and "12:34". 3723000 gives minute 62, which mod 60 is 2, so the result is "02:03".
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 监听播放器焦点
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only transient loss and permanent loss act: both pause and broadcast pause. Gain and
		// ducking change nothing, so playback does not resume by itself when focus returns.
		switch (focusChange) {
		// 如果播放器获取到焦点
		case AudioManager.AUDIOFOCUS_GAIN:

			break;
		// 短暂失去焦点，但允许降低音量继续播放
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

			break;
		// 短暂失去焦点
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

			if (mediaPlayer != null) {
				mediaPlayer.pause();
				handler.sendEmptyMessage(MSG_CHANGE_PAUSE);
			}
			break;
		// 当失去声音焦点，并且预计将持续很长一段时间
		case AudioManager.AUDIOFOCUS_LOSS:

			if (mediaPlayer != null) {
				mediaPlayer.pause();
				handler.sendEmptyMessage(MSG_CHANGE_PAUSE);
			}

			break;
		default:
			break;
		}
	}
}
