/*
 * Plays, pauses, resumes and stops MediaPlayer clips named by raw resource, through
 * @JavascriptInterface methods that WebView scripts call with doubles and that return doubles.
 * Started clips stay in sounds until stopped. play_sound reuses a matching cachedSounds entry or
 * builds a new player, and returns an id that the *_id methods look up. A looping clip gets a
 * Timer that fires shortly before its end. Pausing cancels that Timer and saves the position, so
 * resuming schedules only the remaining time.
 */
package com.norriren.gunupgradedemohtml;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SoundManager
{
    /**
     * Started or paused clips; every pause, resume, gain and query method searches only this list.
     */
    final ArrayList<PlayingSound> sounds = new ArrayList<>();
    /**
     * Static, so shared by all instances; set by suspendAll and restoreAll and separate from each
     * clip's own paused flag.
     */
    static boolean paused = false;
    /**
     * play_sound restarts the first entry here with the same name and a live player, moving it
     * into sounds.
     */
    final ArrayList<PlayingSound> cachedSounds = new ArrayList<>();
    final Context c;
    final private String packageName;
    /**
     * Per-name gains from sound_set_gain; play_sound prefers them over masterGain.
     */
    private final ArrayList<SoundSetting> gains = new ArrayList<>();
    private float masterGain = 1.0f;
    /**
     * A double to match the ids the script-facing methods exchange; makeIdUnique moves it on after
     * each play.
     */
    private double nextId=1;
    final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();

    SoundManager(Context c) {
        this.c = c;
        packageName = c.getPackageName();
    }

    private int resID(String sound) {
        return c.getResources().getIdentifier(sound, "raw", packageName);
    }

    /**
     * One started clip: its player, last gain, loop and caller-pause flags, id, loop timer, and
     * the position saved when the timer was cancelled.
     */
    class PlayingSound {
        String soundName = "";
        MediaPlayer player;
        float gain = 1.0f;
        boolean looping = false;
        boolean paused = false;
        double id = 1;
        Timer timer = null;
        TimerTask timerTask = null;
        long position = 0;
    }

    /**
     * Nulls the task and Timer so a later reschedule starts fresh, and saves the playback position
     * in ms (0 when the player is null) for the remaining-time delay.
     */
    private void cancelTimersSavePosition(PlayingSound playingSound){
        if(playingSound.timerTask !=null) {
            try {
                playingSound.timerTask.cancel();
            }catch (Exception ignored){}
            playingSound.timerTask = null;
        }
        if(playingSound.timer !=null) {
            try {
                playingSound.timer.cancel();
            }catch (Exception ignored){}
            playingSound.timer = null;
        }
        playingSound.position = (playingSound.player!=null) ? playingSound.player.getCurrentPosition() : 0;
    }
    final TimerTask newCompletionTask(final PlayingSound thisSound){
        return new SoundStartTask(this, thisSound);
    }

    private class SoundSetting {
        String name = "";
        float gain = 1.0f;
    }

    /**
     * Leaves the per-clip paused flags alone, so restoreAll can tell which clips a caller had
     * paused.
     */
    public void suspendAll()
    {
        paused = true;
        for(PlayingSound sound : sounds) {
            sound.player.pause();
            cancelTimersSavePosition(sound);
        }
    }

    /**
     * Restarts only clips a caller did not pause; a looping one is rescheduled for the remaining
     * time, e.g. duration 3000 and position 1000 give 3000-65-1000 = 1935 ms.
     */
    public void restoreAll()
    {
        paused = false;
        for(PlayingSound sound : sounds) {
            if(!sound.paused) {
                sound.player.start();
                if(sound.looping) {
                    sound.timer = new Timer();
                    sound.timerTask = newCompletionTask(sound);
                    sound.timer.schedule(sound.timerTask, Math.max(sound.player.getDuration()-65 - sound.position, 1));
                }
            }
        }
    }
    @JavascriptInterface
    public void master_gain(double gain){
        masterGain = (float)gain;
        for(PlayingSound sound:sounds){
            sound.gain = masterGain;
            sound.player.setVolume(masterGain,masterGain);
        }
    }
    @JavascriptInterface
    public void pause_all() {
        for(PlayingSound sound : sounds) {
            sound.player.pause();
            cancelTimersSavePosition(sound);
            sound.paused = true;
        }
    }
    @JavascriptInterface
    public void pause_sound(String s) {
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s)) {
                cancelTimersSavePosition(sound);
                sound.player.pause();
                sound.paused = true;
            }
        }
    }
    @JavascriptInterface
    public void pause_sound_id(double id) {
        // -1 and 0 are never issued as ids, so they match nothing here or in the other id methods.
        if(id == -1 || id == 0) return;
        for(PlayingSound sound : sounds) {
            if(sound.id == id) {
                cancelTimersSavePosition(sound);
                sound.player.pause();
                sound.paused = true;
            }
        }
    }
    @JavascriptInterface
    public double play_sound(String s, double loop) {
        float gain = masterGain;
        for(SoundSetting setting:gains){
            if(setting.name.equals(s)){
                gain = setting.gain;
                break;
            }
        }
        // Reused entries are collected and removed after the loop, because removing inside a
        // for-each throws ConcurrentModificationException.
        ArrayList<PlayingSound> remove = new ArrayList<PlayingSound>();
        double rID = -1;
        for(PlayingSound sound : cachedSounds) {
            if(sound.soundName.equals(s) && sound.player != null) {
                sound.paused = false;
                sound.gain = gain;
                // The reused entry takes nextId and joins sounds before makeIdUnique runs, so the
                // next id moves past it.
                sound.id = nextId;
                sound.player.setVolume(gain,gain);
                if(loop>=0.5)scheduleLoop(sound);
                sound.player.start();
                sounds.add(sound);
                remove.add(sound);
                rID = sound.id;
                makeIdUnique();
                break;
            }
        }
        cachedSounds.removeAll(remove);
        if(rID!=-1)return rID;
        PlayingSound sound = new PlayingSound();
        sound.player = MediaPlayer.create(c, resID(s));
        // No raw resource of that name gives no player: nothing plays, and -1 matches no sound.
        if(sound.player == null) return -1;
        sound.player.setAudioAttributes(audioAttributes);
        sound.player.setVolume(gain,gain);
        // Scheduled before start from the full length, e.g. a 2000 ms clip fires after 1935 ms; a
        // clip of 65 ms or less is floored to 1 ms.
        if(loop>=0.5)scheduleLoop(sound);
        sound.player.start();
        // Set only on newly created players, not on entries reused from cachedSounds.
        sound.player.setOnCompletionListener(new CompletionListener(this,sound));
        sound.paused = false;
        sound.soundName = s;
        sound.gain = gain;
        sounds.add(sound);
        // Added to sounds before taking its id, so makeIdUnique counts that id as in use.
        sound.id = nextId;
        makeIdUnique();
        return sound.id;
    }

    // Steps nextId to the next representable double value
    private void incrementId(){
        // For a positive value, adding 1 to the IEEE 754 bits gives the next larger double, e.g.
        // 1.0 becomes 1.0000000000000002.
        nextId = Double.longBitsToDouble(Double.doubleToLongBits(nextId)+1);
    }

    // Advances nextId past the reserved values -1 and 0 and any id still in use
    private void makeIdUnique() {
        incrementId();
        boolean check = true;
        // Repeats until a whole pass finds nextId neither reserved nor held in sounds, since
        // stepping past one match can land on another.
        do {
            if ((nextId == -1) || (nextId == 0)) {
                incrementId();
                check = true;
            } else {
                check = false;
            }
            for (int i = 0; i < sounds.size(); i++) {
                if (sounds.get(i).id == nextId) {
                    incrementId();
                    check = true;
                }
            }
        } while (check);
    }
    /**
     * Uses the full length and ignores any saved position; the looping flag makes later resumes
     * reschedule the clip.
     */
    private void scheduleLoop(PlayingSound thisSound){
        thisSound.timer = new Timer();
        thisSound.timerTask = newCompletionTask(thisSound);
        thisSound.timer.schedule(thisSound.timerTask, Math.max(thisSound.player.getDuration()-65,1));
        thisSound.looping = true;
    }
    @JavascriptInterface
    public void resume_all() {
        for(PlayingSound sound : sounds) {
            if(sound.paused){
                sound.player.start();
                sound.paused = false;
                rescheduleTimer(sound);
            }
        }
    }
    @JavascriptInterface
    public void resume_sound(String s) {
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s) && sound.paused){
                sound.player.start();
                rescheduleTimer(sound);
                sound.paused = false;
            }
        }
    }
    @JavascriptInterface
    public void resume_sound_id(double id) {
        if(id == -1 || id == 0) return;
        for(PlayingSound sound : sounds) {
            if(sound.id == id && sound.paused){
                sound.player.start();
                rescheduleTimer(sound);
                sound.paused = false;
            }
        }
    }
    @JavascriptInterface
    public double sound_get_gain_id(double id) {
        for(PlayingSound sound : sounds) {
            if(sound.id == id){
                return sound.gain;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public double sound_is_paused(String s) {
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s) && sound.paused){
                return 1.0;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public double sound_is_paused_id(double id) {
        if(id == -1 || id == 0) return 0;
        for(PlayingSound sound : sounds) {
            if(sound.id == id){
                return sound.paused ? 1.0 : 0;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public double sound_is_playing(String s) {
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s)){
                return 1.0;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public double sound_is_playing_id(double id) {
        if(id == -1 || id == 0) return 0;
        for(PlayingSound sound : sounds) {
            if(sound.id == id){
                return 1.0;
            }
        }
        return 0;
    }
    @JavascriptInterface
    public void sound_set_gain(String s, double gain) {
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s)){
                sound.player.setVolume((float)gain,(float)gain);
                sound.gain = (float)gain;
            }
        }
        boolean found = false;
        for(SoundSetting setting: gains){
            if(setting.name.equals(s)){
                setting.gain = (float)gain;
                found = true;
                break;
            }
        }
        if(!found){
            SoundSetting setting = new SoundSetting();
            setting.name = s;
            setting.gain = (float)gain;
            gains.add(setting);
        }
    }
    @JavascriptInterface
    public void sound_set_gain_id(double id, double gain) {
        for(PlayingSound sound : sounds) {
            if(sound.id == id){
                sound.player.setVolume((float)gain,(float)gain);
                sound.gain = (float)gain;
                break;
            }
        }
    }
    @JavascriptInterface
    public void stop_all() {
        ArrayList<PlayingSound> remove = new ArrayList<PlayingSound>();
        for(PlayingSound sound : sounds) {
            if(sound.player != null) {
                try {
                    // If isPlaying throws IllegalStateException, as a released MediaPlayer can,
                    // release is skipped and the exception swallowed; the reference is nulled
                    // anyway.
                    sound.player.isPlaying();
                    sound.player.release();
                }catch (Exception ignored){}
                sound.player = null;
            }
            cancelTimersSavePosition(sound);
            remove.add(sound);
        }
        sounds.removeAll(remove);
        remove = new ArrayList<PlayingSound>();
        // Cached entries are released too, but no timers are cancelled for them.
        for(PlayingSound sound : cachedSounds) {
            if(sound.player != null) {
                try {
                    sound.player.isPlaying();
                    sound.player.release();
                }catch (Exception ignored){}
                sound.player = null;
            }
            remove.add(sound);
        }
        cachedSounds.removeAll(remove);
    }
    @JavascriptInterface
    public void stop_sound(String s) {
        ArrayList<PlayingSound> remove = new ArrayList<PlayingSound>();
        for(PlayingSound sound : sounds) {
            if(sound.soundName.equals(s)) {
                cancelTimersSavePosition(sound);
                if(sound.player != null) {
                    sound.player.stop();
                    sound.player.release();
                    sound.player = null;
                }
                remove.add(sound);
            }
        }
        sounds.removeAll(remove);
    }
    @JavascriptInterface
    public void stop_sound_id(double id) {
        if(id == -1 || id == 0) return;
        PlayingSound toRemove = null;
        for(PlayingSound sound : sounds) {
            if(sound.id == id) {
                cancelTimersSavePosition(sound);
                if(sound.player != null) {
                    sound.player.release();
                    sound.player = null;
                }
                toRemove = sound;
                break;
            }
        }
        sounds.remove(toRemove);
    }

    /**
     * Only looping clips are rescheduled, from the saved position, e.g. duration 2000 and position
     * 1990 give -55, floored to 1 ms.
     */
    private void rescheduleTimer(PlayingSound sound){
        if(sound.looping){
            sound.timer = new Timer();
            sound.timerTask = newCompletionTask(sound);
            sound.timer.schedule(sound.timerTask, Math.max(sound.player.getDuration()-65 - sound.position, 1));
        }
    }
}
