package unnamed;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直播间背景音乐面板：列出手机音乐目录中的 mp3，经 LiveAgoraEngine 混音播放，
 * 播放状态（列表、当前曲目、播放中、单曲循环、音量）记在 VoiceState
 */
public class MusicDialog extends CustomDialog {

    private final List<File> files = new ArrayList<>();
    private final TextView nameView;
    private final TextView playView;
    private final TextView loopView;

    public MusicDialog(MyActivity activity, boolean cancelable, int layoutRes) {
        super(activity, cancelable, layoutRes);
        File[] list = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File file : list) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
                    files.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName().substring(0, file.getName().length() - 4));
        }
        ListView listView = findViewById(R.id.lv_music);
        listView.setAdapter(new StringListAdapter(activity, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        TextView emptyView = findViewById(R.id.tv_music_empty);
        emptyView.setText("手机音乐目录（Music）中没有 mp3 歌曲");
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        nameView = findViewById(R.id.tv_music_name);
        playView = findViewById(R.id.tv_music_play);
        loopView = findViewById(R.id.tv_music_loop);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceState.currentMusic == null) {
                    if (!files.isEmpty()) {
                        play(0);
                    }
                } else if (VoiceState.playing) {
                    LiveAgoraEngine.pauseMusic();
                    VoiceState.playing = false;
                    refresh();
                } else {
                    LiveAgoraEngine.resumeMusic();
                    VoiceState.playing = true;
                    refresh();
                }
            }
        });
        TextView prevView = findViewById(R.id.tv_music_prev);
        prevView.setText("上一首");
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceState.currentMusic != null) {
                    LiveAgoraEngine.prevMusic();
                    VoiceState.playing = true;
                    refresh();
                }
            }
        });
        TextView nextView = findViewById(R.id.tv_music_next);
        nextView.setText("下一首");
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceState.currentMusic != null) {
                    LiveAgoraEngine.nextMusic();
                    VoiceState.playing = true;
                    refresh();
                }
            }
        });
        loopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceState.singleLoop = !VoiceState.singleLoop;
                refresh();
            }
        });
        SeekBar volumeBar = findViewById(R.id.sb_music_volume);
        volumeBar.setMax(100);
        volumeBar.setProgress(VoiceState.volume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    VoiceState.volume = progress;
                    LiveAgoraEngine.setMusicVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 点面板外的背景关闭
        findViewById(R.id.v_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        refresh();
    }

    private void play(int index) {
        VoiceState.musicList = files;
        VoiceState.currentIndex = index;
        VoiceState.currentMusic = files.get(index);
        VoiceState.playing = true;
        LiveAgoraEngine.playMusic(VoiceState.currentMusic.getPath());
        LiveAgoraEngine.setMusicVolume(VoiceState.volume);
        refresh();
    }

    private void refresh() {
        nameView.setText(VoiceState.currentMusic == null ? "未在播放" : VoiceState.currentMusic.getName());
        playView.setText(VoiceState.playing ? "暂停" : "播放");
        loopView.setText(VoiceState.singleLoop ? "单曲循环" : "列表循环");
    }
}
