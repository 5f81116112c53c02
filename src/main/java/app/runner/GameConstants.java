package app.runner;

import java.util.Random;

public class GameConstants {
    // Picks the help page by the phone's language; false always opens WebSActivity.
    public static final boolean USE_LOCALE = true;

    public static final int STATE_OVER = 0;
    public static final int STATE_PLAYING = 1;

    // The base canvas, in units, that GameBoardView scales to the display.
    public static final int BASE_WIDTH = 1440;
    public static final int BASE_HEIGHT = 2560;

    public static final String PREFS_NAME = "ColorWheelPrefs";

    public static final int LANE_1 = 0;
    public static final int LANE_2 = 1;
    public static final int LANE_3 = 2;

    public static final Random RANDOM = new Random();
}
