/*
 * Loads the four game sounds into one shared SoundPool and plays them by index. The SOUND_
 * constants index soundIds, which holds the pool's ids in RAW_IDS order, so both lists must stay
 * aligned.
 */
package widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.wigomobile.colorwheel.R;

// The game's sounds, loaded once into a SoundPool from res/raw.
public class GameResources {
    public static final int SOUND_CLICK = 0;
    public static final int SOUND_RESET = 1;
    public static final int SOUND_TAP = 2;
    public static final int SOUND_GAME_OVER = 3;

    static final int[] RAW_IDS = {R.raw.click, R.raw.reset, R.raw.tap, R.raw.game_over};
    static final int[] soundIds = new int[RAW_IDS.length];
    public static SoundPool soundPool;

    public static void load(Context context) {
        // Only the first call builds the pool; later calls keep the existing pool and its ids.
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        for (int i = 0; i < RAW_IDS.length; i++) {
            soundIds[i] = soundPool.load(context.getApplicationContext(), RAW_IDS[i], 1);
        }
    }

    public static void play(int sound) {
        if (soundPool != null) {
            // sound must be 0 to 3; plays once at full volume and normal rate.
            soundPool.play(soundIds[sound], 1f, 1f, 1, 0, 1f);
        }
    }
}
