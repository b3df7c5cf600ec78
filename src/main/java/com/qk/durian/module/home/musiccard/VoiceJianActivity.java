/*
 * Lets the user record a short voice clip by holding a button, upload it, play it back and submit
 * it, while cycling through prompt subjects loaded from the server. A long press checks the room
 * id returned by getInRoomId and then starts the recorder. A handler tick updates the timer and
 * progress bar until the finger lifts or the 30-second cap calls stopRecording. A take of at least
 * five seconds is uploaded on a pool thread, and the returned URL is kept in voiceUrl. The label
 * then switches to "试听", which is the state that enables tap-to-play. Submitting sends the URL and
 * duration, runs an eight-second progress animation, then replaces any open MusicCardActivity with
 * a new one.
 */
package com.qk.durian.module.home.musiccard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.MyApplication;
import com.qk.durian.R;
import com.qk.durian.gson.SoundTipInfo;
import com.qk.durian.view.CircleProgressBar;
import com.qk.durian.view.LiveVolumView;
import com.qk.durian.view.ProgressView;
import com.qk.durian.view.SoundTextActionView;
import com.qk.durian.view.activity.MyActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import unnamed.LoadTask;
import unnamed.AudioPlayer;
import unnamed.AudioRecorder;
import unnamed.BubbleView;
import unnamed.KeyboardUtils;
import unnamed.ConfirmDialog;
import unnamed.ApiClient;
import unnamed.UiUtils;
import unnamed.NameplateManager;
import unnamed.PermissionUtil;
import unnamed.DensityUtil;
import unnamed.ThreadPool;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import unnamed.ServerApi;
import unnamed.UserSession;

public class VoiceJianActivity extends MyActivity {
	private ImageView animImageView;
	private View replaceView;// 重新录制
	private View beginView;
	private View voiceOneView;
	private View voiceTwoView;
	private LiveVolumView volumeView;
	private ImageView playButton;
	private CircleProgressBar progressBar;
	private TextView timeText;
	private TextView totalTimeText;
	private LinearLayout okLayout;
	private ImageView loadingImage;
	private TextView actionText; // 操作
	private BubbleView waveView;
	private LinearLayout contentLayout;
	private ProgressView progressView;

	private TextView titleText;// 题目
	private TextView detailText; // 说明
	private TextView title1Text;// 题目
	private TextView detail1Text; // 说明
	private TextView hint2Text;// 提示
	private TextView hint3Text;// 提示
	private SoundTextActionView soundActionView;

	private AudioRecorder recorder;
	private AnimationDrawable animDrawable;

	private AudioPlayer player;
	/**
	 * Wall-clock start of the current take; MSG_TICK measures elapsed seconds from it and
	 * stopRecording uses it for the five-second minimum.
	 */
	private long recordStartTime;
	private boolean recording;
	public boolean playing;
	/**
	 * Whole seconds times 1000, written only by MSG_TICK; a release at 7.6 s keeps 7000 from the 7
	 * s tick, and that value is both displayed and sent by updateVoice.
	 */
	private int recordDuration;
	/**
	 * Empty until an upload returns a URL; read when downloading for playback and when submitting.
	 */
	private String voiceUrl;
	/**
	 * Index of the subject in titleText/detailText; title1Text/detail1Text show the subject at
	 * index minus one once two or more subjects exist.
	 */
	public int subjectIndex; // 题目
	public int subjectCount; // 题目数
	public List<SoundTipInfo.SoundTipClass> subjects;
	public final int MSG_TICK = 101;
	public final int MSG_NEXT = 102;
	private final int MSG_WAVE = 103;
	private final int MSG_PLAY_TIME = 104;
	/**
	 * Shared cap: the recorder's 30000 ms limit, the tick's auto-stop and the progress percentage
	 * all derive from it.
	 */
	private int maxSeconds = 30;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_TICK:
				if (recording) {
					// The elapsed milliseconds are cast to int before dividing by 1000, so seconds
					// is truncated to a whole number.
					int seconds = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
					timeText.setText(TimeUtils.formatTime(seconds));
					recordDuration = seconds * 1000;
					// Percentage of the cap, e.g. 15 s gives 15 / 30 * 100 = 50.
					progressBar.setProgress((int) (((double) seconds) / maxSeconds * 100));
					// The tick reschedules only below the cap; at 30 s the take ends exactly as a
					// normal release would, with save set to true.
					if (seconds < maxSeconds) {
						handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					} else {
						stopRecording(true);
					}
				}
				break;
			case MSG_WAVE:
				// Adds three bubbles every 200 ms for as long as the bubble view reports running.
				waveView.addBubbles(3);
				if (waveView.isRunning()) {
					handler.sendEmptyMessageDelayed(MSG_WAVE, 200);
				}
				break;
			case MSG_PLAY_TIME:
				// While playing, the label shows the player position in seconds, refreshed every
				// second; once playing is false, one more message restores the recorded length and
				// the loop ends.
				if (playing) {
					totalTimeText.setText(player.getCurrentPosition() / 1000 + "″");
					handler.sendEmptyMessageDelayed(MSG_PLAY_TIME, 1000);
				} else {
					totalTimeText.setText(recordDuration / 1000 + "″");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_voice_jian);
		UiUtils.setTransparentStatusBar(this);
	}

	@Override
	public void initView() {
		voiceUrl = "";
		// The recorder writes under "music_" plus uid with a 30000 ms limit; the kept copy is
		// saved later under getSoundFileName.
		recorder = new AudioRecorder("music_" + UserSession.getUid(), maxSeconds * 1000);
		player = new AudioPlayer();
		progressBar = findViewById(R.id.pb_voice);
		playButton = findViewById(R.id.iv_voice_song);
		volumeView = findViewById(R.id.v_mic_volum_1);
		replaceView = findViewById(R.id.v_voice_replace);
		beginView = findViewById(R.id.v_voice_begin);
		voiceTwoView = findViewById(R.id.v_voice_one);
		voiceOneView = findViewById(R.id.v_voice_two);
		hint2Text = findViewById(R.id.tv_show2);
		hint3Text = findViewById(R.id.tv_show3);
		progressView = (ProgressView) findViewById(R.id.pv_voice);
		okLayout = findViewById(R.id.v_voice_ok);
		animImageView = findViewById(R.id.iv_voice_anim);
		animDrawable = (AnimationDrawable) animImageView.getDrawable();
		timeText = findViewById(R.id.tv_voice_time);
		totalTimeText = findViewById(R.id.tv_all_voice_time);
		actionText = findViewById(R.id.tv_begin_voice);
		titleText = findViewById(R.id.tv_title);
		detailText = findViewById(R.id.tv_detail);
		title1Text = findViewById(R.id.tv_title1);
		detail1Text = findViewById(R.id.tv_detail1);
		contentLayout = findViewById(R.id.v_content);
		loadingImage = findViewById(R.id.iv_sound_load);
		soundActionView = findViewById(R.id.v_sound_action);
		soundActionView.setSoundBack(new SoundTextActionView.SoundBack() {
			@Override
			public void onSoundBack() {
				// Nothing to cycle until at least two subjects have loaded.
				if (subjectCount < 2) {
					return;
				}
				// Cycles subjectIndex over 1 to count-1, e.g. with three subjects it goes 1, 2, 1,
				// so the lower pair shows 0, 1, 0 and the upper pair shows 1, 2, 1.
				subjectIndex++;
				if (subjectIndex > subjectCount - 1) {
					subjectIndex = 1;
				}
				title1Text.setText(subjects.get(subjectIndex - 1).title);
				detail1Text.setText(subjects.get(subjectIndex - 1).content);
				// The lower pair changes at once; the upper pair follows 500 ms later, with the
				// action view's alpha reset to 1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						soundActionView.setAlpha(1);
						titleText.setText(subjects.get(subjectIndex).title);
						detailText.setText(subjects.get(subjectIndex).content);
					}
				}, 500);
			}
		});

		progressBar.setColorArray(new int[] { Color.parseColor("#ffffff"), Color.parseColor("#ffffff") });
		waveView = new BubbleView(activity);
		contentLayout.addView(waveView);
		waveView.restart();
		// Starts the MSG_WAVE loop, which only continues after restart has set the bubble view
		// running.
		handler.sendEmptyMessage(MSG_WAVE);
		volumeView.setVolumeRange(80, 120);
		progressView.setColors(new int[] { Color.parseColor("#b5b5ffe8"), Color.parseColor("#b55bd8de"),
				Color.parseColor("#b500b0d3") });
		progressView.setRadius(DensityUtil.dp(6));
		progressView.setProgress(DensityUtil.screenWidth - DensityUtil.dp(80));
		// The 8000 ms duration matches the 8000 ms delay in the submit handler before the screen
		// is left.
		progressView.setDuration(8000);
		bindListeners();
	}

	@Override
	public void initData() {
		// Asks for permissions up front; the long-press handler repeats the check before any
		// recording starts.
		PermissionUtil.checkPermissions(activity, 0);
		new LoadTask(activity, false) {
			@Override
			public Object doInBackground() {
				return NameplateManager.getInstance().getSoundTipInfo(UserSession.getUid());
			}

			@Override
			public void onPostExecute(View view, Object obj) {
				SoundTipInfo info = (SoundTipInfo) obj;
				// If the list is null or empty, subjectCount stays 0, so the titles stay unset and
				// onSoundBack returns early.
				subjects = info.subject;
				if (subjects != null && subjects.size() > 0) {
					subjectCount = subjects.size();
					subjectIndex = 0;
					title1Text.setText(subjects.get(0).title);
					detail1Text.setText(subjects.get(0).content);
					// With a single subject only the lower pair is filled and subjectIndex stays
					// 0.
					if (subjectCount > 1) {
						subjectIndex = 1;
						titleText.setText(subjects.get(1).title);
						detailText.setText(subjects.get(1).content);
					}

				}
			}
		};

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindListeners() {
		findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player == null || recorder == null) {
					return;
				}
				// Playback works only in the listen state, labelled "试听" after a successful upload
				// and set back to "录制" by replaceView.
				if (!actionText.getText().toString().equals("试听")) {
					return;
				}

				// A second tap while playing stops the player and the animation.
				if (playing) {
					playButton.setImageResource(R.drawable.ic_lu_sound_start);
					playing = false;
					if (animDrawable != null) {
						animDrawable.stop();
					}
					player.stop();
				} else {
					playButton.setImageResource(R.drawable.ic_lu_sound_push);
					playing = true;
					animDrawable.start();
					handler.sendEmptyMessage(MSG_PLAY_TIME);
					// Uploaded takes are saved under this same name, so after an upload the local
					// copy is found and no download is needed.
					File cacheFile = player.findCachedFile(getSoundFileName());
					if (cacheFile != null) {
						player.play(cacheFile.getPath(), new AudioPlayer.PlayListener() {
							@Override
							public void onResult(boolean ok, int which, int totalTime) {
								try {
									if (!ok) {
										ToastUtil.show("语音播放失败");
										playing = false;
									} else {
										playButton.setImageResource(R.drawable.ic_lu_sound_start);
									}
									// playing is cleared whether or not playback succeeded, so the
									// next MSG_PLAY_TIME restores the recorded length.
									playing = false;
									animDrawable.stop();
									totalTimeText.setText(recordDuration / 1000 + "″");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// 本地没有缓存时先下载再播放
						ThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								try {
									// Runs on a pool thread; a null file or any exception goes to
									// onVoiceLoadFailed, which switches back to the UI thread.
									File file = player.downloadFile(voiceUrl, getSoundFileName());
									if (file == null) {
										onVoiceLoadFailed();
									} else {
										player.play(file.getPath(), new AudioPlayer.PlayListener() {
											@Override
											public void onResult(boolean ok, int which, int totalTime) {
												try {
													if (!ok) {
														ToastUtil.show("语音播放失败");
													} else {
														playButton.setImageResource(R.drawable.ic_lu_sound_start);
													}
													playing = false;
													animDrawable.stop();
													totalTimeText.setText(recordDuration / 1000 + "″");
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									onVoiceLoadFailed();
								}
							}
						});
					}
				}
			}
		});

		playButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without the permissions the press is ignored.
				if (!PermissionUtil.checkPermissions(activity, 0)) {
					return false;
				}
				new LoadTask(activity, false) {
					@Override
					public Object doInBackground() {
						return NameplateManager.getInstance().getInRoomId();
					}

					@Override
					public void onPostExecute(View view, Object obj) {
						int inRoomId = (int) obj;
						// Only a room id of 0 lets recording begin; any other value shows a dialog
						// asking the user to leave the room first.
						if (inRoomId == 0) {
							// A take already uploaded blocks new recording until replaceView
							// resets the label.
							if (actionText.getText().toString().equals("试听")) {
								return;
							}
							if (recorder.startRecording()) {
								volumeView.startWave();
								recording = true;
								timeText.setVisibility(View.VISIBLE);
								timeText.setText("00:00:00");
								progressBar.setVisibility(View.VISIBLE);
								// The start time is set only once the recorder has started, and
								// MSG_TICK then begins the one-second loop.
								recordStartTime = System.currentTimeMillis();
								handler.sendEmptyMessage(MSG_TICK);
							} else {
								ToastUtil.show("无法录音，请检查存储空间是否正常");
							}
						} else {
							new ConfirmDialog(activity, true, "提示", "当前正在房间内，需要先退出房间再进行声音录制哦", "我知道了").show();
						}
					}
				};
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		playButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (recording) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							// The y coordinate is relative to the button, so lifting above its top
							// edge (y < 0) discards the take, while lifting anywhere else keeps
							// it.
							stopRecording(event.getY() >= 0);
							break;
						default:
							break;
					}
				}
				// Returning false lets the button's click and long-click detection continue.
				return false;
			}
		});

		replaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to the record state; voiceUrl keeps its old value until the next successful
				// upload replaces it.
				playButton.setImageResource(R.drawable.ic_lu_voice);
				beginView.setVisibility(View.GONE);
				replaceView.setVisibility(View.GONE);
				okLayout.setVisibility(View.GONE);
				actionText.setText("录制");
				animDrawable.stop();
				playing = false;
				player.stop();
			}
		});

		beginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends voiceUrl and recordDuration in the background; the result is ignored and
				// the timed sequence below runs regardless.
				new LoadTask(activity, false) {
					@Override
					public Object doInBackground() {
						return NameplateManager.getInstance().updateVoice(voiceUrl, recordDuration);
					}

					@Override
					public void onPostExecute(View view, Object obj) {
					}
				};
				voiceOneView.setVisibility(View.VISIBLE);
				AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
				drawable.start();
				voiceTwoView.setVisibility(View.GONE);
				progressView.startProgress();
				// Timeline from the tap: the first hint at 4 s, the second at 6 s, the screen
				// switch at 8 s.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hint2Text.setVisibility(View.VISIBLE);
					}
				}, 4000);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hint3Text.setVisibility(View.VISIBLE);
					}
				}, 6000);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Every open MusicCardActivity listed in MyApplication.activities is
						// finished before a fresh one opens, so the new one does not stack on an
						// older one.
						if (MyApplication.activities != null) {
							for (Activity a : MyApplication.activities) {
								if (a != null) {
									if (a instanceof MusicCardActivity) {
										a.finish();
									}
								}
							}
						}
						openActivity(MusicCardActivity.class);
						finish();
					}
				}, 8000);
			}
		});
	}

	/**
	 * Reached from MSG_TICK at the cap and from the touch release; the recording flag turns any
	 * later call into a no-op.
	 */
	private synchronized void stopRecording(boolean save) {
		if (recording) {
			volumeView.stopWave();
			recording = false;
			timeText.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
			recorder.stopRecording();
			if (save) {
				// 录音不足 5 秒不保存
				if (recorder.outputFile != null && (System.currentTimeMillis() - recordStartTime >= 5000)) {
					// The re-record and confirm controls appear before the upload result is known.
					replaceView.setVisibility(View.VISIBLE);
					okLayout.setVisibility(View.VISIBLE);
					if (KeyboardUtils.isNetworkAvailable(activity, true)) {
						showLoading("上传中....");
						ThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								// Runs on a pool thread; the response's "url" field is stored in
								// voiceUrl even when it is empty.
								JSONObject result = ApiClient.parseData(ServerApi.uploadFile(7, recorder.outputFile, "musics.amr", UserSession.getUid()));
								String url = result.optString("url");
								voiceUrl = url;
								if (!TextUtils.isEmpty(url)) {
									// UI changes are posted to the main thread, and only after
									// this does tap-to-play pass its label check.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											totalTimeText.setText(recordDuration / 1000 + "″");
											actionText.setText("试听");
											playButton.setImageResource(R.drawable.ic_lu_sound_start);
											beginView.setVisibility(View.VISIBLE);
										}
									});
									// Keeps the take under getSoundFileName, where the play
									// handler's cache lookup finds it.
									recorder.saveRecording(getSoundFileName());
								} else {
									ToastUtil.show("语音上传失败");
									recorder.release();
								}
								// The loading indicator is hidden on success and on failure alike.
								hideLoading();
							}
						});
					} else {
						// Without a network the take is released and nothing is uploaded.
						recorder.release();
					}
				} else {
					ToastUtil.show("录制时间太短");
					recorder.release();
				}
			} else {
				recorder.release();
			}
		}
	}

	/**
	 * Called from the pool thread in the download path, hence the switch to the UI thread before
	 * the play button is reset.
	 */
	private void onVoiceLoadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show("语音加载失败");
				animDrawable.stop();
				playing = false;
				playButton.setImageResource(R.drawable.ic_lu_sound_start);
			}
		});
	}

	private String getSoundFileName() {
		// One name shared by saveRecording, findCachedFile and downloadFile, so a local save and a
		// download land on the same cache entry.
		return "music_s" + UserSession.getUid();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any playback in progress.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 5 is forwarded to PermissionUtil; results for any other code are
		// ignored.
		if (requestCode == 5) {
			PermissionUtil.onRequestResult(grantResults);
		}
	}
}
