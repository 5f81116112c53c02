package app.runner;

import android.os.Vibrator;

public class GameSettings {
    // Set by ZGameActivity from the system's vibrator service.
    public static Vibrator vibrator;
}
