/*
 * Lists a "none" entry, a "random" entry and the bundled raw tracks, previews the chosen track
 * with a looping MediaPlayer under audio focus, and returns the selected MusicItem as
 * "music_selected" when the title bar's back button is pressed. The player and audio focus are
 * shared by all playback methods: each new preview releases the previous player first, focus
 * changes pause, resume or stop it, and onDestroy releases everything. onInitData uses the list
 * view found in onInitView, so onInitView has to run first.
 */
package com.quarinor.babylamp.model.alarm.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.model.alarm.adapter.MusicAdapter;
import com.quarinor.babylamp.model.alarm.bean.AlarmClock;
import com.quarinor.babylamp.model.alarm.bean.MusicItem;

import java.util.ArrayList;
import java.util.List;

public class MusicPickerActivity extends BaseActivity {
  private ListView listView;
  private MusicAdapter adapter;
  private MediaPlayer mediaPlayer;
  private AudioManager audioManager;
  private List<MusicItem> musicItems;
  private List<MusicItem> listItems;
  private AlarmClock alarmClock;
  /**
   * Paired by index with the music_names string array, so it must hold at least as many ids as
   * there are names.
   */
  private final int[] musicResIds = new int[] {
          R.raw.xiao_qiao_liu_shui, R.raw.huan_kuai_niao_jiao,
          R.raw.hai_feng_bo_lang, R.raw.lei_ming_bao_yu};
  String[] musicNames;

  /**
   * Permanent loss stops and releases the player, a transient loss only pauses it, and regaining
   * focus restarts a paused player.
   */
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    public void onAudioFocusChange(int focusChange) {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS://失去焦点并以外的释放了资源
          stopPlayback();
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          pausePlayback();
          break;
        case AudioManager.AUDIOFOCUS_GAIN:
          resumePlayback();
          break;
        default:
          break;
      }
    }
  };
  // Start playback as soon as the player is prepared.
  MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    public void onPrepared(MediaPlayer mp) {
      mp.start();
    }
  };
  /**
   * Frees the player and gives up focus once a track finishes.
   */
  private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    public void onCompletion(MediaPlayer mp) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      abandonAudioFocus();
    }
  };

  private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
    public boolean onError(MediaPlayer mp, int what, int extra) {
      abandonAudioFocus();
      // Returning true marks the error as handled, so MediaPlayer does not go on to call the
      // completion listener.
      return true;
    }
  };

  private void requestAudioFocus() {
    if (audioManager == null) {
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    audioManager.requestAudioFocus(audioFocusListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * Only one preview plays at a time: any earlier player is stopped and released before a new one
   * is built from an android.resource URI made of the package name and raw id; playback starts
   * later, in preparedListener, once the async prepare finishes.
   */
  private void playRaw(int resId) {
    requestAudioFocus();

    if (mediaPlayer != null) {
      try {
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
      } finally {
        // Cleared in finally so a failure while releasing still leaves no reference to the old
        // player.
        mediaPlayer = null;
      }
    }

    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnPreparedListener(preparedListener);
      mediaPlayer.setOnCompletionListener(completionListener);
      mediaPlayer.setOnErrorListener(errorListener);
      Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
      mediaPlayer.setDataSource(this, uri);
      mediaPlayer.setLooping(true);
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      // Any setup failure goes through the error listener, which gives the audio focus back.
      errorListener.onError(mediaPlayer, 1, 0);
    }
  }

  /* Remove the audiofocus */
  private void abandonAudioFocus() {
    if (audioManager != null) {
      audioManager.abandonAudioFocus(audioFocusListener);
    }
  }

  /* Restart paused player */
  private void resumePlayback() {
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
  }

  /* Shutdown the MediaPlayer */
  private void stopPlayback() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    abandonAudioFocus();
  }

  /* Pause the playback of MediaPlayer */
  private void pausePlayback() {
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
    }
  }

  private void selectNone() {
    stopPlayback();
    // Index 0 is the "none" entry added first in onInitData.
    adapter.setSelectedPosition(0);
  }

  private void playRandom() {
    int start = 0;
    int end = musicItems.size() - 1;
    // Random music entry, skipping the two built-in items at the top of the list.
    int num = (int) (Math.random() * ((end - start) + 1) + start) + 2;
    final MusicItem item = adapter.getItem(num);
    adapter.setSelectedPosition(num);
    playRaw(item.getResId());
  }

  @Override
  protected int getLayoutViewId() {
    return R.layout.activity_music_picker;
  }

  @Override
  protected void onDestroy() {

    // The player is stopped only while it plays, then always released, and focus is dropped before
    // the base class tears down.
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
    abandonAudioFocus();

    super.onDestroy();
  }

  @Override
  protected void onInitData(Intent intent) {
    super.onInitData(intent);
    // to get the data from extra.
    alarmClock = getIntent().getParcelableExtra("alarm_clock");

    musicNames = getResources().getStringArray(R.array.music_names);
    musicItems = new ArrayList<MusicItem>();
    for (int i = 0; i < musicNames.length; i++) {
      MusicItem musicItem = new MusicItem(musicNames[i], musicResIds[i]);
      musicItems.add(musicItem);
    }

    // init the listItems with the musics.
    listItems = new ArrayList<MusicItem>();
    listItems.add(new MusicItem(true, getString(R.string.music_picker_none)));
    listItems.add(new MusicItem(true, getString(R.string.music_picker_random)));
    listItems.addAll(musicItems);

    // init the adapter with the listItems.
    adapter = new MusicAdapter(this, listItems);
    // Preselects the row whose name matches the alarm's ring name; with a null ring name nothing
    // is preselected here.
    for (int i = 0; i < listItems.size(); i++) {
      // String.valueOf turns a null name into "null" so equals cannot throw; the first match wins.
      String itemName = String.valueOf(listItems.get(i).getName());
      String ringtone = alarmClock.getRingName();

      if (ringtone != null && itemName.equals(ringtone)) {
        adapter.setSelectedPosition(i);
        break;
      }
    }
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        final MusicItem item = listItems.get(position);
        // The two fixed entries carry no track: row 0 stops playback and selects "none", row 1
        // picks and plays a random track.
        if (item.getBuiltIn()) {
          if (position == 0) {
            selectNone();
          } else if (position == 1) {
            playRandom();
          }
        } else {
          adapter.setSelectedPosition(position);
          playRaw(item.getResId());
        }
      }
    });
  }

  @Override
  protected void onInitView() {
    super.onInitView();

    // set title bar view
    mTitleBar.setLeftImageResource(R.mipmap.icon_back_normal);
    mTitleBar.setTitle(R.string.alarm_edit_title);
    mTitleBar.setTitleColor(this.getResources().getColor(R.color.white));
    mTitleBar.setLeftTextColor(this.getResources().getColor(R.color.titlebar_text_color));
    mTitleBar.setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The back button returns RESULT_OK with whatever the adapter has selected, so leaving the
        // screen this way also confirms the choice.
        Intent intent = getIntent();
        intent.putExtra("music_selected", adapter.getSelectedItem());
        MusicPickerActivity.this.setResult(RESULT_OK, intent);
        MusicPickerActivity.this.finish();
      }
    });

    listView = (ListView) findViewById(R.id.list_view);
  }
}
