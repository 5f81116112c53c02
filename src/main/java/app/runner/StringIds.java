package app.runner;

import com.wigomobile.colorwheel.R;

public class StringIds {
    public static final int RESET_TITLE = R.string.reset_title;
}
