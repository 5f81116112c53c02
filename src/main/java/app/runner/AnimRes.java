package app.runner;

import com.wigomobile.colorwheel.R;

public class AnimRes {
    public static final int GAME_PANEL_OUT = R.anim.game_panel_out;
    public static final int GAME_PANEL_IN = R.anim.game_panel_in;
    public static final int SCORE_PANEL_OUT = R.anim.score_panel_out;
    public static final int SCORE_PANEL_IN = R.anim.score_panel_in;
    public static final int ENTER_ANIM = R.anim.enter;
    public static final int EXIT_ANIM = R.anim.exit;
}
