package com.norriren.gunupgradedemohtml;

import android.media.MediaPlayer;

/**
 * A sound that played to its end without looping is no longer playing; its player is kept in
 * cachedSounds so the next play_sound of that name restarts it.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundManager manager;
    final SoundManager.PlayingSound sound;
    CompletionListener(SoundManager manager, SoundManager.PlayingSound sound) {
        this.manager = manager;
        this.sound = sound;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!sound.looping) {
            manager.sounds.remove(sound);
            manager.cachedSounds.add(sound);
        }
    }
}
