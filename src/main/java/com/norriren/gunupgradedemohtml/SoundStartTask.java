package com.norriren.gunupgradedemohtml;

import java.util.TimerTask;

/**
 * Restarts a looping sound from its beginning shortly before its end, and schedules the next
 * round the same way.
 */
class SoundStartTask extends TimerTask {
    final SoundManager manager;
    final SoundManager.PlayingSound sound;
    SoundStartTask(SoundManager manager, SoundManager.PlayingSound sound) {
        this.manager = manager;
        this.sound = sound;
    }

    @Override
    public void run() {
        sound.player.seekTo(0);
        sound.player.start();
        sound.timerTask = manager.newCompletionTask(sound);
        sound.timer.schedule(sound.timerTask, Math.max(sound.player.getDuration()-65,1));
    }
}
