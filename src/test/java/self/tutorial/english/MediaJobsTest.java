package self.tutorial.english;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.service.ViewerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the lesson's media (J13, J14, J15, J22, J25), run through the app's own screens against
 * the stub server.
 */
@Config(shadows = MediaJobsTest.ShadowSpeakingTts.class)
public class MediaJobsTest extends AppTest {

    private static final List<String> ENGRUS_ROWS = Arrays.asList(
            "tom has a friend.", "they like to read books.", "in the morning they drink tea.", "then they go to school.");

    /**
     * J13: the player reads every row by TTS, in the direction chosen in the player menu, and
     * starts from the row the user chose.
     */
    @Test
    public void playerReadsRowsByTtsInMenuDirection() {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        playerMenuClick(activity, R.id.action_player_direction_upward);
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitSpoken(4);
        assertEquals(Arrays.asList(ENGRUS_ROWS.get(3), ENGRUS_ROWS.get(2), ENGRUS_ROWS.get(1), ENGRUS_ROWS.get(0)), spoken().subList(0, 4));

        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(stopped(), 2000);
        View row = listRow("They like to read books.");
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 2, 2, 0));
        int before = spoken().size();
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitSpoken(before + 2);
        assertEquals(Arrays.asList(ENGRUS_ROWS.get(1), ENGRUS_ROWS.get(0)), spoken().subList(before, before + 2));
    }

    /** J13: with "only checked" on, the player reads only the rows the user checked. */
    @Test
    public void playerReadsOnlyCheckedRows() {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        listRow("They like to read books.").findViewById(R.id.item_check).performClick();
        playerMenuClick(activity, R.id.action_player_general_read_checked);
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitSpoken(2);
        // the player cycles (the default), so the one checked row comes again
        assertEquals(Arrays.asList(ENGRUS_ROWS.get(1), ENGRUS_ROWS.get(1)), spoken());
    }

    /** J13: a row's speak button reads that row; the translate button shows the active row's Russian. */
    @Test
    public void rowSpeakButtonAndTranslateButton() {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        listRow("In the morning they drink tea.").findViewById(R.id.item_speak).performClick();
        waitSpoken(1);
        assertEquals(Arrays.asList(ENGRUS_ROWS.get(2)), spoken());

        // the lesson shows its Russian hidden: the translate button shows it for the active row only
        assertEquals(View.INVISIBLE, rusVisibility(2));
        activity.findViewById(R.id.translate_btn).performClick();
        runFor(200);
        assertEquals(View.VISIBLE, rusVisibility(2));
        assertEquals(View.INVISIBLE, rusVisibility(0));
    }

    /** J13: a row's speak button pressed while the speech engine still starts reads that row once it is ready. */
    @Test
    public void rowSpeakButtonBeforeSpeechIsReady() {
        openLesson("Лексика", "Параллельный текст", false);
        listRow("In the morning they drink tea.").findViewById(R.id.item_speak).performClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitSpoken(1);
        runFor(2000);
        assertEquals(Arrays.asList(ENGRUS_ROWS.get(2)), spoken());
    }

    /** J13: playback stops when the headset is unplugged, when a call rings and when the page changes. */
    @Test
    public void playbackStopsOnUnplugCallAndPageChange() {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        View play = activity.findViewById(R.id.play_pause_btn);

        play.performClick();
        waitSpoken(1);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitUntil(stopped(), 2000);

        play.performClick();
        waitUntil(playing(), 2000);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitUntil(stopped(), 2000);

        play.performClick();
        waitUntil(playing(), 2000);
        clickTab(activity, "Слова урока");
        waitUntil(stopped(), 2000);
    }

    /**
     * J14: the lesson's recordings download (progress row, notification), are then played from the
     * files instead of TTS, in the order and speed of the player menu, and are deleted again.
     */
    @Test
    public void recordingsDownloadPlayFromFilesAndDelete() {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        final File dir = new File(FileSystemService.get().getSoundStorage(), "lesson23_v1");
        final List<String> played = playedFiles(dir);

        drawerClick(R.id.action_audio_download);
        ViewGroup progress = (ViewGroup) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.progress_holder);
        assertEquals(1, progress.getChildCount());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notificationTitle(30000110) != null && notificationTitle(30000110).contains("завершена");
            }
        }, 10000);
        assertEquals(0, progress.getChildCount());
        assertTrue(new File(dir, "eng/normal/3401.wav").isFile());
        assertTrue(new File(dir, "rus/3404.wav").isFile());

        playerMenuClick(activity, R.id.action_player_order_ruen);
        playerMenuClick(activity, R.id.action_player_speed_slow);
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played.size() >= 4;
            }
        }, 10000);
        assertEquals(Arrays.asList("rus/3401.wav", "eng/slow/3401.wav", "rus/3402.wav", "eng/slow/3402.wav"), played.subList(0, 4));
        assertEquals(0, spoken().size());
        activity.findViewById(R.id.play_pause_btn).performClick();

        // slow then fast, without the Russian: each row's English slow, then normal
        playerMenuClick(activity, R.id.action_player_speed_slow_fast);
        playerMenuClick(activity, R.id.action_player_general_rus);
        played.clear();
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played.size() >= 2;
            }
        }, 10000);
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertTrue(played.toString(), played.get(0).startsWith("eng/slow/"));
        assertEquals(played.get(0).replace("slow", "normal"), played.get(1));

        drawerClick(R.id.action_audio_delete);
        runFor(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        runFor(200);
        assertFalse(dir.exists());
        assertNull(notificationTitle(30000110));
        assertTrue(ViewerService.get().getDrawerMenu().getItemById(R.id.action_audio_download).isVisible());
    }

    /**
     * J15: the lesson's video downloads into the file widget, the subtitle rows follow the playing
     * video (auto-sync), and the video is deleted again.
     */
    @Test
    public void videoFileDownloadsSubtitlesFollowAndDelete() {
        ContentActivity activity = openLesson("Лексика", "Фильм: видеофайл");
        List<MediaPlayer> players = createdPlayers();
        File video = downloadVideo();
        final MediaPlayer player = playerOf(players, video);

        // auto-sync is on by default
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selectedRow() == 2;
            }
        }, 10000);
        assertTrue(player.getCurrentPosition() >= 4000);
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(player.isPlaying());

        // played to its end: the player is let go and a new one waits at the start
        player.seekTo(59500);
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
            }
        }, 5000);
        assertTrue(playerOf(players, video) != player);

        drawerClick(R.id.action_video_delete);
        runFor(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        runFor(500);
        assertFalse(video.exists());
        assertTrue(ViewerService.get().getDrawerMenu().getItemById(R.id.action_video_download).isVisible());
    }

    /**
     * J15: with auto-sync turned off the sync search selects the row of the video's position, and a
     * row's timecode seeks the video to it plus the lesson's time shift.
     */
    @Test
    public void syncSearchAndTimeShift() {
        ContentActivity activity = openLesson("Лексика", "Фильм: видеофайл");
        List<MediaPlayer> players = createdPlayers();
        final MediaPlayer player = playerOf(players, downloadVideo());
        activity.findViewById(R.id.sync_auto_btn).performClick();
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition() >= 2500;
            }
        }, 10000);
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertEquals(0, selectedRow());
        activity.findViewById(R.id.sync_custom_btn).performClick();
        runFor(200);
        assertEquals(player.getCurrentPosition() >= 4000 ? 2 : 1, selectedRow());

        drawerClick(R.id.action_video_timeshift);
        runFor(200);
        Dialog shift = ShadowDialog.getLatestDialog();
        ((EditText) shift.findViewById(R.id.value)).setText("-");
        shift.findViewById(R.id.button_accept).performClick();
        runFor(200);
        assertTrue(ImportTest.dialogMessages().contains("Введите целое число секунд"));
        drawerClick(R.id.action_video_timeshift);
        runFor(200);
        shift = ShadowDialog.getLatestDialog();
        ((EditText) shift.findViewById(R.id.value)).setText("1");
        shift.findViewById(R.id.button_accept).performClick();
        runFor(200);
        subtitleRow(3).findViewById(R.id.timecode_container).performClick();
        runFor(200);
        assertEquals(7000, player.getCurrentPosition());
    }

    /** J15: the controller's full-screen button opens the video in VideoActivity at the same position. */
    @Test
    public void fullScreenVideoWithController() {
        ContentActivity activity = openLesson("Лексика", "Фильм: видеофайл");
        List<MediaPlayer> players = createdPlayers();
        File video = downloadVideo();
        final MediaPlayer player = playerOf(players, video);
        // the device's player refuses, as a real one does, calls made in the wrong state
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition() >= 1000;
            }
        }, 10000);
        View videoArea = ViewerService.get().getCurrentFragment().getView().findViewById(R.id.intro_video);
        videoArea.performClick();
        ViewGroup container = (ViewGroup) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.intro_video_container);
        container.findViewById(R.id.video_controller_fullscreen).performClick();
        int position = player.getCurrentPosition();
        assertFalse(player.isPlaying());

        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
        VideoActivity fullScreen = Robolectric.buildActivity(VideoActivity.class, full).setup().get();
        VideoView view = (VideoView) fullScreen.findViewById(R.id.video);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals(position, view.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // once the video is prepared a tap shows the controller; its full-screen button leaves
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        View leave = fullScreen.findViewById(R.id.intro_video_container).findViewById(R.id.video_controller_fullscreen);
        assertTrue(leave.isShown());
        leave.performClick();
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
        assertTrue(fullScreen.isFinishing());

        // back in the lesson, a tap on the preview plays the video again
        ViewerService.get().getCurrentFragment().getView().findViewById(R.id.intro_preview).performClick();
        runFor(200);
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(player.isPlaying());
    }

    /**
     * J15: the user's own video file, picked in the drawer, plays in the lesson's file widget; the
     * player of the lesson's own video is let go.
     */
    @Test
    public void ownVideoFilePlaysInWidget() throws Exception {
        ContentActivity activity = openLesson("Лексика", "Фильм: видеофайл");
        File own = new File(activity.getExternalFilesDir(null).getParentFile(), "my_film.mp4");
        FileUtils.writeByteArrayToFile(own, new byte[] {0, 0, 0, 24});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(own.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = createdPlayers();
        MediaPlayer lessonPlayer = playerOf(players, downloadVideo());

        drawerClick(R.id.action_video_open);
        runFor(200);
        pickFile("my_film.mp4");
        runFor(1000);
        assertEquals(own.getPath(), ViewerService.get().getSelected().getContent().getCustomVideo());
        activity.findViewById(R.id.play_pause_btn).performClick();
        runFor(200);
        MediaPlayer player = playerOf(players, own);
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lessonPlayer).getState());
    }

    /** J15: the YouTube video plays through the YouTube player and the subtitle rows follow it. */
    @Test
    public void youtubeVideoSubtitlesFollow() {
        ContentActivity activity = openLesson("Лексика", "Фильм: YouTube");
        activity.findViewById(R.id.play_pause_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selectedRow() == 1;
            }
        }, 10000);
        assertTrue(MediaService.get().isPlaying());
        activity.findViewById(R.id.play_pause_btn).performClick();
        runFor(200);
        assertFalse(MediaService.get().isPlaying());
    }

    /** J22: the player's and the constructor's voice buttons run the recognizer and the app shows what was said. */
    @Test
    public void voiceButtonShowsRecognizedText() throws Exception {
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        activity.findViewById(R.id.voice_to_text_btn).performClick();
        ShadowActivity.IntentForResult toRecognizer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerActivity.class.getName(), toRecognizer.intent.getComponent().getClassName());
        assertEquals(101, toRecognizer.requestCode);

        RecognizerActivity recognizer = Robolectric.buildActivity(RecognizerActivity.class, toRecognizer.intent).setup().get();
        ShadowActivity.IntentForResult toEngine = shadowOf(recognizer).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, toEngine.intent.getAction());
        assertEquals(100, toEngine.requestCode);
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("they like to read books", "they like to read looks")));
        shadowOf(recognizer).receiveResult(toEngine.intent, Activity.RESULT_OK, heard);
        assertTrue(recognizer.isFinishing());

        shadowOf(activity).receiveResult(toRecognizer.intent, shadowOf(recognizer).getResultCode(), shadowOf(recognizer).getResultIntent());
        runFor(200);
        assertSaid("they like to read books");

        // the constructor's voice button asks the recognizer directly
        listRow("Tom has a friend.").findViewById(R.id.item_constructor).performClick();
        runFor(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_voice_to_text).performClick();
        toEngine = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, toEngine.intent.getAction());
        assertEquals(100, toEngine.requestCode);
        heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("tom has a friend")));
        shadowOf(activity).receiveResult(toEngine.intent, Activity.RESULT_OK, heard);
        runFor(200);
        assertSaid("tom has a friend");
    }

    private static void assertSaid(String text) {
        Dialog said = ShadowDialog.getLatestDialog();
        assertTrue(said.isShowing());
        assertEquals(Arrays.asList("Вы сказали", text), Arrays.asList(
                ((TextView) said.findViewById(R.id.title)).getText().toString(),
                ((TextView) said.findViewById(R.id.message)).getText().toString()));
    }

    /** J25: music picked for a parallel text plays until the page is left. */
    @Test
    public void backgroundMusicPlaysUntilPageLeft() throws Exception {
        List<MediaPlayer> players = createdPlayers();
        ContentActivity activity = openLesson("Лексика", "Параллельный текст");
        File song = new File(activity.getExternalFilesDir(null).getParentFile(), "song.mp3");
        FileUtils.writeByteArrayToFile(song, new byte[] {1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        drawerClick(R.id.action_music_open);
        runFor(200);
        pickFile("song.mp3");
        runFor(200);
        MediaPlayer music = playerOf(players, song);
        assertTrue(music.isPlaying());

        clickTab(activity, "Слова урока");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    // ------------------------------------------------------------------ helpers

    private static Callable<Boolean> playing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AudioService.get().isPlaying();
            }
        };
    }

    /** Downloads the current lesson's video through the drawer and waits for the file widget. */
    private static File downloadVideo() {
        final File video = new File(FileSystemService.get().getVideoStorage(), "lesson21_v1.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        drawerClick(R.id.action_video_download);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isFile() && notificationTitle(20000107) != null && notificationTitle(20000107).contains("завершена");
            }
        }, 10000);
        runFor(300);
        return video;
    }

    /** The players the app creates from now on (the device's media players). */
    private static List<MediaPlayer> createdPlayers() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /** The last of the players that was given this file. */
    private static MediaPlayer playerOf(List<MediaPlayer> players, File file) {
        MediaPlayer found = null;
        for (MediaPlayer player : players) {
            if (DataSource.toDataSource(file.getAbsolutePath()).equals(shadowOf(player).getDataSource())) found = player;
        }
        assertNotNull(found);
        return found;
    }

    /** Picks the file of this name in the shown file selector and accepts. */
    private static void pickFile(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        final ListView files = (ListView) picker.findViewById(R.id.content_holder);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files.getAdapter().getCount() > 0;
            }
        }, 5000);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).equals(name)) files.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.button_accept).performClick();
    }

    /** Position of the selected row of the current list, -1 for none. */
    private static int selectedRow() {
        ListView list = (ListView) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.list);
        return ((OwnerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSelectedIndex();
    }

    /** The current list's row at this position, as the adapter draws it. */
    private static View subtitleRow(int position) {
        ListView list = (ListView) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the drawer menu item of the current page. */
    private static void drawerClick(int itemId) {
        ViewerService.get().getDrawerMenu().getItemById(itemId).getView().performClick();
    }

    /** Clicks the lesson's tab with this name. */
    private static void clickTab(ContentActivity activity, String lesson) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.content_first_level_holder);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(lesson)) tabs.getChildAt(i).performClick();
        }
        runFor(500);
        assertEquals(lesson, ViewerService.get().getSelected().getName());
    }

    /** The row of the current page's list that shows this English text. */
    private static View listRow(String text) {
        ListView list = (ListView) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.list);
        return rowWithText(list, R.id.item_general_value, text);
    }

    /** Visibility of the Russian text in the current list's row at this position, as the adapter draws it. */
    private static int rusVisibility(int position) {
        ListView list = (ListView) ViewerService.get().getCurrentFragment().getView().findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.item_rus).getVisibility();
    }

    /** Title of the app's notification with this id, or null. */
    private static String notificationTitle(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * The device's media decoder: it plays every sound file for 300 ms and lists, in order, the
     * files under dir that the app gives it (paths relative to dir).
     */
    private static List<String> playedFiles(final File dir) {
        final List<String> played = new ArrayList<String>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                for (String name : new String[] {"eng/normal", "eng/slow", "rus"}) {
                    for (int id = 3401; id <= 3404; id++) {
                        String file = name + "/" + id + ".wav";
                        if (DataSource.toDataSource(new File(dir, file).getPath()).equals(source)) played.add(file);
                    }
                }
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        return played;
    }

    /**
     * The TTS engine of the device: besides the shadow's speaking, it keeps the silence the player
     * asks for between rows and reports its end as an engine does.
     */
    @Implements(TextToSpeech.class)
    public static class ShadowSpeakingTts extends ShadowTextToSpeech {
        private final Handler silence = new Handler(Looper.getMainLooper());

        @Implementation
        protected int playSilentUtterance(long durationInMs, int queueMode, final String utteranceId) {
            silence.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtteranceProgressListener listener = getUtteranceProgressListener();
                    if (listener != null) listener.onDone(utteranceId);
                }
            }, durationInMs);
            return TextToSpeech.SUCCESS;
        }

        /** A stopped engine reports nothing more of the utterances it dropped. */
        @Implementation
        @Override
        protected int stop() {
            silence.removeCallbacksAndMessages(null);
            return super.stop();
        }
    }

    private static List<String> spoken() {
        return shadowOf(AudioService.get().getTTS()).getSpokenTextList();
    }

    private static void waitSpoken(final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spoken().size() >= count;
            }
        }, 15000);
    }

    private static Callable<Boolean> stopped() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AudioService.get().isStopped();
            }
        };
    }

    /** Opens the player's options menu and taps the item (it must be offered). */
    private static void playerMenuClick(ContentActivity activity, int itemId) {
        activity.findViewById(R.id.options_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        runFor(200);
    }

    /**
     * Opens the subject from the main menu (it downloads first), with the device's TTS engine
     * ready for English, and selects the lesson's tab.
     */
    private static ContentActivity openLesson(String subject, String lesson) {
        return openLesson(subject, lesson, true);
    }

    /** As openLesson; with ttsReady false the TTS engine has not finished its start-up yet. */
    private static ContentActivity openLesson(String subject, String lesson, boolean ttsReady) {
        final MainActivity main = startMain();
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        if (ttsReady) {
            shadowOf(AudioService.get().getTTS()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AudioService.get().isInstantiated();
                }
            }, 5000);
        }
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.main_menu_holder);
        rowWithText(menu, R.id.main_menu_item_name, subject).performClick();
        Intent next = nextStarted(main, 30000);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        runFor(500);
        clickTab(content, lesson);
        return content;
    }

    /** The row (direct child of holder) whose TextView with the id shows the text. */
    private static View rowWithText(ViewGroup holder, int id, String text) {
        for (int i = 0; i < holder.getChildCount(); i++) {
            View row = holder.getChildAt(i);
            if (texts(row, id).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }
}
