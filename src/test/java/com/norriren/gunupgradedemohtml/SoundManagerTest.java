/*
 * Checks SoundManager's script-facing calls on the instance MainActivity registers, using
 * Robolectric's ShadowMediaPlayer with a registered 1000 ms tone. One test walks through play,
 * pause, resume, gain and stop by name, by id and for all sounds. Another checks that a finished
 * one-shot's player is reused and that a loop restarts. A third checks that ids avoid -1 and 0 and
 * that those ids match nothing. One-shot timing runs on the main looper's clock, while loop
 * restarts need real waiting.
 */
package com.norriren.gunupgradedemohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.grantsgames.GunUpgradeDemo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    static void addTone(int durationMs) {
        // ShadowMediaPlayer needs media info for a data source before a player on it can prepare;
        // this gives the tone resource's URI a duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.tone),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static SoundManager audioEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (SoundManager) shadowOf(MainActivityTest.webView(activity)).getJavascriptInterface("audioEngine");
    }

    private static MediaPlayer player(SoundManager audio, double id) {
        for (SoundManager.PlayingSound sound : audio.sounds) {
            if (sound.id == id) return sound.player;
        }
        // Fails the test when no sound in the list has this id, for example a one-shot that
        // finished and left the list.
        throw new AssertionError("no sound " + id);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock, on which the media player's playback and completion
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void soundsPlayPauseResumeGainAndStop() {
        addTone(1000);
        SoundManager audio = audioEngine();
        double once = audio.play_sound("tone", 0);
        double looped = audio.play_sound("tone", 1);
        assertNotEquals(once, looped, 0);
        assertEquals(1, audio.sound_is_playing("tone"), 0);
        assertEquals(1, audio.sound_is_playing_id(looped), 0);
        // A new sound starts at gain 1.
        assertEquals(1, audio.sound_get_gain_id(once), 0);

        audio.pause_sound("tone");
        assertEquals(1, audio.sound_is_paused("tone"), 0);
        assertFalse(player(audio, once).isPlaying());
        audio.resume_sound_id(once);
        assertEquals(0, audio.sound_is_paused_id(once), 0);
        // Resuming one id leaves the other paused sound as it was.
        assertEquals(1, audio.sound_is_paused_id(looped), 0);
        audio.resume_sound("tone");
        assertEquals(0, audio.sound_is_paused("tone"), 0);
        audio.pause_all();
        assertEquals(1, audio.sound_is_paused_id(once), 0);
        audio.resume_all();
        assertTrue(player(audio, looped).isPlaying());

        audio.sound_set_gain("tone", 0.5);
        assertEquals(0.5, audio.sound_get_gain_id(looped), 1e-6);
        audio.sound_set_gain_id(once, 0.25);
        assertEquals(0.25, audio.sound_get_gain_id(once), 1e-6);
        audio.master_gain(0.75);
        assertEquals(0.75, audio.sound_get_gain_id(once), 1e-6);
        double later = audio.play_sound("tone", 0);
        // A sound started later takes the 0.5 set for its name, not the 0.75 passed to
        // master_gain.
        assertEquals(0.5, audio.sound_get_gain_id(later), 1e-6);

        audio.stop_sound_id(later);
        assertEquals(0, audio.sound_is_playing_id(later), 0);
        // Stopping by id affects only that sound.
        assertEquals(1, audio.sound_is_playing_id(once), 0);
        audio.stop_sound("tone");
        assertEquals(0, audio.sound_is_playing("tone"), 0);
        audio.play_sound("tone", 0);
        audio.stop_all();
        assertEquals(0, audio.sound_is_playing("tone"), 0);
        // An unknown name returns -1 instead of an id.
        assertEquals(-1, audio.play_sound("missing", 0), 0);
        assertEquals(0, audio.sound_is_playing("missing"), 0);
    }

    @Test
    public void aFinishedSoundIsReusedAndALoopKeepsPlaying() throws InterruptedException {
        addTone(1000);
        SoundManager audio = audioEngine();
        double once = audio.play_sound("tone", 0);
        MediaPlayer finished = player(audio, once);
        // One millisecond past the 1000 ms length, the one-shot has completed on the looper clock.
        idleFor(1001);
        assertEquals(0, audio.sound_is_playing_id(once), 0);
        double again = audio.play_sound("tone", 0);
        // The same MediaPlayer instance is reused for the next play of that name.
        assertSame(finished, player(audio, again));
        assertTrue(finished.isPlaying());
        audio.stop_all();

        double looped = audio.play_sound("tone", 1);
        MediaPlayer loop = player(audio, looped);
        idleFor(900);
        // The loop's timer runs on real time, 65 ms before the 1000 ms end: rounds at 935, 1870 ms.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        // The first restart has sought the player back to position 0.
        assertEquals(0, loop.getCurrentPosition());
        idleFor(1100);
        assertEquals(1, audio.sound_is_playing_id(looped), 0);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The second round has also run, and the loop is still playing.
        assertTrue(loop.isPlaying());
        audio.stop_all();
    }

    @Test
    public void idsAreNeverMinusOneOrZero() {
        addTone(1000);
        SoundManager audio = audioEngine();
        double first = audio.play_sound("tone", 0);
        double second = audio.play_sound("tone", 0);
        assertTrue(first != -1 && first != 0 && second != -1 && second != 0);
        // Neither 0 nor -1 names a sound, so stopping them removes nothing and both sounds stay.
        audio.stop_sound_id(0);
        audio.stop_sound_id(-1);
        assertEquals(0, audio.sound_is_playing_id(0), 0);
        assertEquals(2, audio.sounds.size());
    }
}
