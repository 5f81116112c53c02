package app.runner;

import com.wigomobile.colorwheel.R;

public class DrawableIds {
    public static final int PLAY_NORMAL = R.drawable.play_normal;
    public static final int PLAY_PRESSED = R.drawable.play_pressed;
    public static final int PLAY_SELECTED = R.drawable.play_selected;
    public static final int RESUME_NORMAL = R.drawable.exit_normal;
    public static final int RESUME_PRESSED = R.drawable.exit_pressed;
    public static final int HELP_NORMAL = R.drawable.help_normal;
    public static final int HELP_PRESSED = R.drawable.help_pressed;
    public static final int SOUND_ON = R.drawable.sound_on;
    public static final int SOUND_OFF = R.drawable.sound_off;
    public static final int SOUND_PRESSED = R.drawable.sound_pressed;
    public static final int RESET_NORMAL = R.drawable.reset_normal;
    public static final int RESET_PRESSED = R.drawable.reset_pressed;
    public static final int RESET_ICON = R.drawable.reset_icon;
    public static final int SPEED_SPINNER = R.drawable.speed_spinner;
}
