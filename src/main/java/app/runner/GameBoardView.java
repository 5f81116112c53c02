/*
 * Builds and runs the portrait game screen. The constructor fits a fixed base canvas to the
 * screen, loads saved settings, and creates the score labels, the control panel and the
 * GameEngine. Each touch compares the lane under the ball's angle with the engine's target lane. A
 * match reverses direction, adds a tap, raises the activity's frame rate and has LaneHandler move
 * the target. A miss ends the round, updates the record for the current speed and slides the panel
 * back in. The play button slides the panel out and starts the engine only when that animation
 * ends.
 */
package app.runner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wigomobile.colorwheel.R;
import com.wigomobile.colorwheel.ZGameActivity;
import com.wigomobile.web.WebG_EActivity;
import com.wigomobile.web.WebG_KActivity;
import com.wigomobile.web.WebSActivity;

import java.util.Locale;

import widget.GameButton;
import widget.GameResources;
import widget.ToggleButton;

public class GameBoardView extends LinearLayout {
    /**
     * Scaled canvas, BASE_WIDTH*scale by BASE_HEIGHT*scale, offset to center on screen; every
     * panel inside it is placed at base-unit coordinates multiplied by scale.
     */
    AbsoluteLayout rootLayout;
    /**
     * Control panel; play removes it from rootLayout and showPanel adds it back, so it is attached
     * only between rounds.
     */
    public AbsoluteLayout gamePanel;
    /**
     * Holds the best and today labels; it slides out and in with the panel but is never detached.
     */
    public AbsoluteLayout scoreLayer;

    /**
     * Portrait dimensions: width is the short display side, height the long side plus the
     * navigation bar height.
     */
    int screenWidth;
    int screenHeight;
    int shortSide;
    int longSide;
    /**
     * Offsets that center the canvas; they are non-negative because getScale picks the smaller of
     * the two ratios.
     */
    int offsetX;
    int offsetY;

    /**
     * Pixels per base unit; getScale replaces it before any layout is built.
     */
    double scale = 2.0;
    boolean widthLimited = false;
    boolean heightLimited = false;
    boolean paused = false;

    /**
     * Base-unit text sizes; scaleSizes overwrites them with pixel sizes before any label is
     * created.
     */
    public int smallTextSize = 85;
    public int dropDownTextSize = 100;
    public int scoreTextSize = 140;
    public int bigScoreTextSize = 180;

    public GameEngine game = null;
    boolean pendingFlag = false;
    boolean startedFlag = false;

    /**
     * Best tap counts per speed: slow is speedLevel 3, medium is 4 and fast is 5; they are loaded
     * in getOption.
     */
    public int hiScoreSlow = 0;
    public int hiScoreMid = 0;
    public int hiScoreFast = 0;
    /**
     * Best tap count this session at the current speed (the TODAY label); cleared on a speed
     * change or a reset.
     */
    public int score = 0;
    public int unusedCounter = 0;
    /**
     * One of 3, 4 or 5; any other value leaves the speed label, record label and spinner selection
     * unset.
     */
    public int speedLevel = 4;

    public TextView scoreText;
    public TextView speedText;
    public TextView bestScoreText;
    public TextView todayScoreText;

    public GameButton playButton;
    public GameButton exitButton;
    ToggleButton soundToggle;
    Spinner speedSpinner;

    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;

    public ZGameActivity activity = null;
    boolean newRecord = false;
    boolean initialized = false;
    /**
     * Cleared on every scoring tap and set back by CooldownHandler.
     */
    boolean inputReady = true;
    public boolean unusedFlag = false;
    Context context;

    /**
     * Both handlers bind to the looper of the thread that builds the view, so their messages run
     * on the UI thread.
     */
    public CooldownHandler cooldownHandler = new CooldownHandler();
    public LaneHandler laneHandler = new LaneHandler();

    /**
     * Asks for confirmation; the button labelled Cancel does nothing and only the one labelled OK
     * clears the scores.
     */
    public View.OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (soundEnabled) {
                GameResources.play(GameResources.SOUND_CLICK);
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(getResources().getString(R.string.reset_title));
            alertDialog.setIcon(R.drawable.reset_icon);
            alertDialog.setMessage("Do you want to reset Score?");
            alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (soundEnabled) {
                        GameResources.play(GameResources.SOUND_RESET);
                    }
                    // Clears the session score and the records for all three speeds, not only the
                    // current one, then persists them so the zeros survive a restart.
                    score = 0;
                    hiScoreSlow = 0;
                    hiScoreMid = 0;
                    hiScoreFast = 0;
                    bestScoreText.setText("0");
                    todayScoreText.setText("0");
                    activity.saveHighScores();
                }
            });
            alertDialog.show();
        }
    };

    /**
     * Starts a round by sliding the panel and score layer away.
     */
    public OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation gamePanelOut;
            if (soundEnabled) {
                GameResources.play(GameResources.SOUND_RESET);
            }
            newRecord = false;
            // Resetting and then stopping leaves the engine fresh but idle while the panel
            // animates; play only begins in onAnimationEnd.
            game.reset();
            game.stop();
            playButton.setState(false);
            gamePanelOut = AnimationUtils.loadAnimation(context, R.anim.game_panel_out);
            gamePanelOut.setFillAfter(true);
            gamePanelOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    playButton.setState(false);
                    // Detaching the panel lets showPanel add it again later; adding a view that
                    // already has a parent throws IllegalStateException.
                    rootLayout.removeView(gamePanel);
                    game.start();
                }
            });
            gamePanel.startAnimation(gamePanelOut);
            Animation scorePanelOut = AnimationUtils.loadAnimation(context, R.anim.score_panel_out);
            // setFillAfter keeps the score layer off screen during play until showPanel's slide-in
            // animation replaces it.
            scorePanelOut.setFillAfter(true);
            scoreLayer.startAnimation(scorePanelOut);
        }
    };

    public OnClickListener exitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (soundEnabled) {
                GameResources.play(GameResources.SOUND_CLICK);
            }
            activity.showExitDialog();
        }
    };

    /**
     * The click sound plays before the flip, so it sounds even when sound is being turned on from
     * off; the new setting is saved right away.
     */
    public OnClickListener soundClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GameResources.play(GameResources.SOUND_CLICK);
            soundEnabled = !soundEnabled;
            soundToggle.setState(soundEnabled);
            activity.saveSoundSetting();
        }
    };

    /**
     * Opens a help page activity with a custom transition.
     */
    public OnClickListener helpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (soundEnabled) {
                GameResources.play(GameResources.SOUND_CLICK);
            }
            Intent intent;
            // With USE_LOCALE off, WebSActivity is always used; otherwise language code "ko" picks
            // WebG_KActivity and every other language picks WebG_EActivity.
            if (!GameConstants.USE_LOCALE) {
                intent = new Intent(getContext(), WebSActivity.class);
            } else {
                String languageCode;
                Locale locale = getResources().getConfiguration().locale;
                languageCode = locale.getLanguage();

                if (languageCode.equals("ko")) {
                    intent = new Intent(getContext(), WebG_KActivity.class);
                } else {
                    intent = new Intent(getContext(), WebG_EActivity.class);
                }
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(
                    R.anim.enter, R.anim.exit);
        }
    };

    /**
     * Scoring taps this round; shown in scoreText and compared with score at game over.
     */
    public int tapCount = 0;
    public int unusedTally = 0;
    /**
     * Lane of the last accepted tap; -1 means none, so the first tap of a round is never ignored.
     */
    int lastLane = -1;
    /**
     * Frame rate restored at game over and on a speed change; each scoring tap raises it by one
     * through advanceTick.
     */
    public int baseSpeed = 60;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int tappedLane;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // After game over, taps are swallowed until play starts a new round.
                if (game.state == GameConstants.STATE_OVER) {
                    return true;
                }
                tappedLane = getLaneForAngle(game.ballAngle);
                // A second tap while the ball is still in the lane of the last accepted tap
                // neither scores nor ends the game; for example, taps at angles 30 and 50 both map
                // to LANE_1, so the second one is ignored.
                if (tappedLane == lastLane) {
                    return true;
                }
                lastLane = tappedLane;
                // The ball must sit in the engine's current target lane for the tap to score.
                if (game.lane == tappedLane) {
                    inputReady = false;
                    if (soundEnabled) {
                        GameResources.play(GameResources.SOUND_TAP);
                    }
                    game.direction *= -1;
                    tapCount++;
                    scoreText.setText("" + tapCount);
                    // Raises the frame rate one step, then posts a lane change 1 ms later on the
                    // UI looper instead of changing lanes inside this touch callback.
                    advanceTick();
                    laneHandler.sendEmptyMessageDelayed(0, 1);
                } else {
                    // A wrong lane ends the round, then the control panel slides back in.
                    gameOver();
                    showPanel();
                }
            }
            return true;
        }
    };

    /**
     * setScreen must come first because it computes scale and creates rootLayout, which
     * buildLayout uses. getOption runs before buildLayout so the labels and spinner show the saved
     * speed and records. soundToggle only exists after buildLayout.
     */
    public GameBoardView(Context context) {
        super(context);
        this.activity = ((ZGameActivity) context);
        this.context = context;
        setGravity(Gravity.CENTER);
        setScreen(context);
        getOption();
        this.setOnTouchListener(touchListener);
        buildLayout();
        soundToggle.setState(soundEnabled);
    }

    /**
     * Looks up the platform dimen navigation_bar_height by name and returns 0 when the identifier
     * is not found.
     */
    private int getSoftMenuHeight() {
        int navigationBarHeight;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        } else
            navigationBarHeight = 0;
        return navigationBarHeight;
    }

    /**
     * Adds gamePanel back at the place buildLayout used: full canvas width, 1000 units tall, y =
     * 1550 units (775 px at scale 0.5). The panel must not be attached at this point.
     */
    public void showPanel() {
        int panelWidth = (int) (scale * GameConstants.BASE_WIDTH);
        int panelHeight = (int) (scale * 1000.0);
        int panelX = 0;
        int panelY = (int) (scale * 1550.0);
        Animation localanim;
        rootLayout.addView(gamePanel, new AbsoluteLayout.LayoutParams(panelWidth, panelHeight, panelX, panelY));
        localanim = AnimationUtils.loadAnimation(context, R.anim.game_panel_in);
        localanim.setFillAfter(true);
        localanim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The play button is set back to true only after the slide-in ends.
                playButton.setState(true);
            }
        });
        gamePanel.startAnimation(localanim);
        localanim = AnimationUtils.loadAnimation(context, R.anim.score_panel_in);
        localanim.setFillAfter(true);
        scoreLayer.startAnimation(localanim);
    }

    /**
     * Creates a dialog-mode speed spinner. Levels 3, 4 and 5 map to positions 0, 1 and 2, and the
     * selection is set before the listener is attached.
     */
    public void setupSpeedSpinner() {
        String[] speeds = {"Speed : SLOW", "Speed : MEDIUM", "Speed : FAST"};
        SpeedAdapter adapter = new SpeedAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, speeds);
        speedSpinner = new Spinner(getContext(), Spinner.MODE_DIALOG);
        speedSpinner.setAdapter(adapter);
        speedSpinner.setBackgroundResource(R.drawable.speed_spinner);
        if (speedLevel == 3) {
            speedSpinner.setSelection(0);
        }
        if (speedLevel == 4) {
            speedSpinner.setSelection(1);
        }
        if (speedLevel == 5) {
            speedSpinner.setSelection(2);
        }
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position saves its level, shows its name and record, clears the session
                // score, hands the level to the engine and resets the frame rate; with baseSpeed
                // 60 the interval becomes 1000/60 ≈ 16.67 ms.
                if (position == 0) {
                    speedLevel = 3;
                    activity.saveSpeedSetting();
                    speedText.setText("SLOW");
                    bestScoreText.setText("" + hiScoreSlow);
                    score = 0;
                    todayScoreText.setText("0");
                    game.speedLevel = speedLevel;
                    activity.targetFps = baseSpeed;
                    activity.frameIntervalMs = (float) (1000.0 / activity.targetFps);
                }
                if (position == 1) {
                    speedLevel = 4;
                    activity.saveSpeedSetting();
                    speedText.setText("MEDIUM");
                    bestScoreText.setText("" + hiScoreMid);
                    score = 0;
                    todayScoreText.setText("0");
                    game.speedLevel = speedLevel;
                    activity.targetFps = baseSpeed;
                    activity.frameIntervalMs = (float) (1000.0 / activity.targetFps);
                }
                if (position == 2) {
                    speedLevel = 5;
                    activity.saveSpeedSetting();
                    speedText.setText("FAST");
                    bestScoreText.setText("" + hiScoreFast);
                    score = 0;
                    todayScoreText.setText("0");
                    game.speedLevel = speedLevel;
                    activity.targetFps = baseSpeed;
                    activity.frameIntervalMs = (float) (1000.0 / activity.targetFps);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Uses the same row (y 600) and size (260 units) as the small buttons, right of the reset
        // button at x 1150.
        int spinnerWidth = (int) (scale * 260.0);
        int spinnerHeight = (int) (scale * 260.0);
        int spinnerX = (int) (scale * 1150.0);
        int spinnerY = (int) (scale * 600.0);
        gamePanel.addView(speedSpinner, new AbsoluteLayout.LayoutParams(spinnerWidth, spinnerHeight, spinnerX, spinnerY));
    }

    // Maps a position on the wheel to the lane it falls into.
    public int getLaneForAngle(int gamePosition) {
        // Angles below 60 (negative ones too) and from 300 up map to LANE_1, 60–179 to LANE_3 and
        // 180–299 to LANE_2; for example, 200 gives LANE_2.
        if (gamePosition < 60) {
            return GameConstants.LANE_1;
        }
        if (gamePosition < 180) {
            return GameConstants.LANE_3;
        } else if (gamePosition < 300) {
            return GameConstants.LANE_2;
        } else {
            return GameConstants.LANE_1;
        }
    }

    /**
     * Needs rootLayout and scale from setScreen and speedLevel and the records from getOption.
     */
    public void buildLayout() {
        Context context = getContext();

        setBackgroundColor(0xff000000);
        rootLayout.setBackgroundColor(0xff000000);
        // Text sizes must be scaled before the labels below read them.
        scaleSizes();

        scoreText = new TextView(context);
        scoreText.setTextColor(0xffffffff);
        scoreText.setGravity(Gravity.CENTER);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigScoreTextSize);
        scoreText.setText("0");
        speedText = new TextView(context);
        speedText.setTextColor(0xffcccccc);
        speedText.setGravity(Gravity.RIGHT);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        bestScoreText = new TextView(context);
        bestScoreText.setTextColor(0xffcccccc);
        bestScoreText.setGravity(Gravity.LEFT);
        bestScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreTextSize);

        TextView todayText = new TextView(context);
        todayText.setTextColor(0xffcccccc);
        todayText.setGravity(Gravity.RIGHT);
        todayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        todayText.setText("TODAY");
        todayScoreText = new TextView(context);
        todayScoreText.setTextColor(0xffcccccc);
        todayScoreText.setGravity(Gravity.RIGHT);
        todayScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scoreTextSize);
        todayScoreText.setText("0");
        LinearLayout scoreLayout = new LinearLayout(context);
        scoreLayout.setGravity(Gravity.CENTER);
        scoreLayout.addView(scoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The big tap counter takes the middle third of the canvas width, 80 units from the top.
        int scoreLayoutWidth = (int) (GameConstants.BASE_WIDTH * scale / 3.0);
        int scoreLayoutHeight = (int) (scale * 450.0);
        int scoreLayoutX = (int) (GameConstants.BASE_WIDTH * scale / 3.0);
        int scoreLayoutY = (int) (scale * 80.0);
        rootLayout.addView(scoreLayout, new AbsoluteLayout.LayoutParams(scoreLayoutWidth, scoreLayoutHeight, scoreLayoutX, scoreLayoutY));
        scoreLayer = new AbsoluteLayout(context);
        // The score layer spans the full width at y 130; its left third holds speed and best, its
        // right third holds today.
        rootLayout.addView(scoreLayer, new AbsoluteLayout.LayoutParams((int) (GameConstants.BASE_WIDTH * scale), AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, (int) (scale * 130.0)));
        LinearLayout leftTopLayout = new LinearLayout(context);
        leftTopLayout.setOrientation(VERTICAL);
        leftTopLayout.setGravity(Gravity.LEFT);
        leftTopLayout.addView(speedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftTopLayout.addView(bestScoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int leftLayoutWidth = (int) (GameConstants.BASE_WIDTH * scale / 3.0);
        int leftLayoutHeight = (int) (scale * 450.0);
        scoreLayer.addView(leftTopLayout, new AbsoluteLayout.LayoutParams(leftLayoutWidth, leftLayoutHeight, 0, 0));

        LinearLayout rightTopLayout = new LinearLayout(context);
        rightTopLayout.setOrientation(VERTICAL);
        rightTopLayout.setGravity(Gravity.RIGHT);
        rightTopLayout.addView(todayText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightTopLayout.addView(todayScoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int rightLayoutWidth = (int) (GameConstants.BASE_WIDTH * scale / 3.0);
        int rightLayoutHeight = (int) (scale * 450.0);
        int rightLayoutX = (int) (GameConstants.BASE_WIDTH * scale * 2.0 / 3.0);
        int rightLayoutY = 0;
        scoreLayer.addView(rightTopLayout, new AbsoluteLayout.LayoutParams(rightLayoutWidth, rightLayoutHeight, rightLayoutX, rightLayoutY));

        // The engine gets the same scale, a back reference through setMain, and is also registered
        // with the activity.
        game = new GameEngine(getContext(), scale);
        game.setMain(this);
        activity.gameEngine = game;

        playButton = new GameButton(getContext());
        playButton.setImages(R.drawable.play_normal, R.drawable.play_pressed, R.drawable.play_selected);
        playButton.setOnClickListener(playClickListener);
        exitButton = new GameButton(getContext());
        exitButton.setImages(R.drawable.exit_normal, R.drawable.exit_pressed);
        exitButton.setOnClickListener(exitClickListener);
        GameButton helpButton = new GameButton(getContext());
        helpButton.setImages(R.drawable.help_normal, R.drawable.help_pressed);
        helpButton.setOnClickListener(helpClickListener);
        soundToggle = new ToggleButton(getContext());
        soundToggle.setImages(R.drawable.sound_on, R.drawable.sound_off, R.drawable.sound_pressed);
        soundToggle.setOnClickListener(soundClickListener);
        GameButton resetButton = new GameButton(getContext());
        resetButton.setImages(R.drawable.reset_normal, R.drawable.reset_pressed);
        resetButton.setOnClickListener(resetClickListener);
        gamePanel = new AbsoluteLayout(context);
        gamePanel.setBackgroundColor(0xff000000);
        // The play button is a 450-unit square at x 500. The four small buttons are 260-unit
        // squares at y 600, placed at x 30, 310, 590 and 870, so they are 280 units apart with
        // 20-unit gaps.
        int buttonWidth = (int) (scale * 450.0);
        int buttonHeight = (int) (scale * 450.0);
        int buttonX = (int) (scale * 500.0);
        int buttonY = 0;
        gamePanel.addView(playButton, new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, buttonX, buttonY));
        int smallButtonSize = (int) (scale * 260.0);
        int smallButtonY = (int) (scale * 600.0);
        gamePanel.addView(exitButton, new AbsoluteLayout.LayoutParams(smallButtonSize,
                smallButtonSize, (int) (scale * 30.0), smallButtonY));
        gamePanel.addView(helpButton, new AbsoluteLayout.LayoutParams(smallButtonSize,
                smallButtonSize, (int) (scale * 310.0), smallButtonY));
        gamePanel.addView(soundToggle, new AbsoluteLayout.LayoutParams(smallButtonSize,
                smallButtonSize, (int) (scale * 590.0), smallButtonY));
        gamePanel.addView(resetButton, new AbsoluteLayout.LayoutParams(smallButtonSize,
                smallButtonSize, (int) (scale * 870.0), smallButtonY));
        int panelWidth = (int) (scale * GameConstants.BASE_WIDTH);
        int panelHeight = (int) (scale * 1000.0);
        // The panel starts attached, so the controls are visible before the first round.
        rootLayout.addView(gamePanel, new AbsoluteLayout.LayoutParams(panelWidth, panelHeight, 0, (int) (scale * 1550.0)));
        if (speedLevel == 3) {
            speedText.setText("SLOW");
            bestScoreText.setText("" + hiScoreSlow);
        }
        if (speedLevel == 4) {
            speedText.setText("MEDIUM");
            bestScoreText.setText("" + hiScoreMid);
        }
        if (speedLevel == 5) {
            speedText.setText("FAST");
            bestScoreText.setText("" + hiScoreFast);
        }
        // The spinner adds itself to gamePanel, so this must come after the panel is created.
        setupSpeedSpinner();
        // The engine is initialized once all views exist; initialized is set last.
        game.init();
        initialized = true;
    }

    /**
     * Uses the shared GameSettings vibrator only when vibration is enabled.
     */
    public void vibrate(int milliseconds) {
        if (vibrateEnabled) {
            GameSettings.vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Multiplies each base size by scale; at scale 0.5 that gives 42, 50, 70 and 90 px.
     */
    public void scaleSizes() {
        smallTextSize = (int) (scale * 85.0);
        dropDownTextSize = (int) (scale * 100.0);
        scoreTextSize = (int) (scale * 140.0);
        bigScoreTextSize = (int) (scale * 180.0);
    }

    /**
     * Stops the engine, marks it over, clears lastLane and restores the base frame rate. The
     * session score and records change only when tapCount beats score, and only the record for the
     * current speed is compared. For example, at speed 4 with tapCount 12, score 8 and hiScoreMid
     * 10, score and hiScoreMid both become 12 and newRecord becomes true.
     */
    public void gameOver() {
        if (vibrateEnabled) {
            vibrate(100);
        }
        if (soundEnabled) {
            GameResources.play(GameResources.SOUND_GAME_OVER);
        }
        game.stop();
        game.state = GameConstants.STATE_OVER;
        game.over = true;
        lastLane = -1;
        activity.targetFps = baseSpeed;
        activity.frameIntervalMs = (float) (1000.0 / activity.targetFps);
        if (tapCount > score) {
            score = tapCount;
            todayScoreText.setText("" + score);
            if (speedLevel == 3 && score > hiScoreSlow) {
                newRecord = true;
                hiScoreSlow = score;
                bestScoreText.setText("" + hiScoreSlow);
            }
            if (speedLevel == 4 && score > hiScoreMid) {
                newRecord = true;
                hiScoreMid = score;
                bestScoreText.setText("" + hiScoreMid);
            }
            if (speedLevel == 5 && score > hiScoreFast) {
                newRecord = true;
                hiScoreFast = score;
                bestScoreText.setText("" + hiScoreFast);
            }
        }
    }

    public void getOption() {
        // Defaults are sound on, speed 4 (MEDIUM) and all records 0.
        SharedPreferences settings = activity.getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE);
        soundEnabled = settings.getBoolean("SOUND", true);
        speedLevel = settings.getInt("SPEED", 4);
        hiScoreSlow = settings.getInt("HISCORE_SLOW", 0);
        hiScoreMid = settings.getInt("HISCORE_MID", 0);
        hiScoreFast = settings.getInt("HISCORE_FAST", 0);
    }

    // Picks the scale that fits the base canvas into the portrait screen.
    public void getScale() {
        int orientedWidth, orientedHeight;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        orientedWidth = dm.widthPixels;
        orientedHeight = dm.heightPixels;
        if (orientedWidth < orientedHeight) {
            shortSide = orientedWidth;
            longSide = orientedHeight;
        } else {
            shortSide = orientedHeight;
            longSide = orientedWidth;
        }
        screenWidth = shortSide;
        screenHeight = longSide + getSoftMenuHeight();
        double widthScale = screenWidth * 1.0 / GameConstants.BASE_WIDTH;
        double heightScale = screenHeight * 1.0 / GameConstants.BASE_HEIGHT;
        if (widthScale <= heightScale) {
            this.scale = widthScale;
            this.heightLimited = true;
            this.widthLimited = true;
        } else {
            this.scale = heightScale;
        }
    }

    /**
     * Centers the scaled canvas, using integer division; for example, screenWidth 1080 and
     * canvasWidth 1000 give offsetX 40.
     */
    public void getScreen() {
        int canvasWidth = (int) (GameConstants.BASE_WIDTH * scale);
        int canvasHeight = (int) (GameConstants.BASE_HEIGHT * scale);
        offsetX = (screenWidth - canvasWidth) / 2;
        offsetY = (screenHeight - canvasHeight) / 2;
    }

    /**
     * Adds one frame per second and recomputes the interval; for example, 60 becomes 61, giving
     * 1000/61 ≈ 16.39 ms.
     */
    public void advanceTick() {
        activity.targetFps++;
        activity.frameIntervalMs = (float) (1000.0 / activity.targetFps);
    }

    /**
     * getScale must run before getScreen because the offsets depend on scale; rootLayout is then
     * sized to the scaled canvas.
     */
    public void setScreen(Context context) {
        getScale();
        getScreen();
        rootLayout = new AbsoluteLayout(context);
        int canvasWidth = (int) (GameConstants.BASE_WIDTH * scale);
        int canvasHeight = (int) (GameConstants.BASE_HEIGHT * scale);
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(canvasWidth, canvasHeight, offsetX, offsetY);
        addView(rootLayout, lp);
    }

    /**
     * On any message, drops pending what-0 messages and reopens input.
     */
    public class CooldownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(0);
            inputReady = true;
        }
    }

    // Moves the target to one of the two other lanes at random.
    public class LaneHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Drops other queued lane changes, so several fast taps move the target only once
            // here.
            removeMessages(0);
            int currentLane = game.lane;
            // Each known lane moves to one of the other two with equal odds from nextInt(2); an
            // unknown lane stays as it is.
            if (currentLane == GameConstants.LANE_2) {
                if (GameConstants.RANDOM.nextInt(2) == 0) {
                    game.lane = GameConstants.LANE_1;
                } else {
                    game.lane = GameConstants.LANE_3;
                }
            } else if (currentLane == GameConstants.LANE_1) {
                if (GameConstants.RANDOM.nextInt(2) == 0) {
                    game.lane = GameConstants.LANE_2;
                } else {
                    game.lane = GameConstants.LANE_3;
                }
            } else if (currentLane == GameConstants.LANE_3) {
                if (GameConstants.RANDOM.nextInt(2) == 0) {
                    game.lane = GameConstants.LANE_1;
                } else {
                    game.lane = GameConstants.LANE_2;
                }
            }
            // turning is cleared even when the lane did not change.
            game.turning = false;
        }
    }

    /**
     * Styles the speed spinner's rows with sizes derived from the scaled text sizes.
     */
    public class SpeedAdapter extends ArrayAdapter<String> {

        Context context;
        String[] items;

        public SpeedAdapter(Context context, int resourceId, String[] items) {
            super(context, resourceId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getDropDownView(int position, View cv, ViewGroup parent) {
            View tv = cv;
            if (tv == null) {
                tv = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            ViewGroup.LayoutParams spinnerLayoutParams = tv.getLayoutParams();
            // The row height is 1.9 × scoreTextSize (133 px when it is 70). It is set before
            // super.getDropDownView, which reuses the non-null view, so the height applies.
            spinnerLayoutParams.height = (int) (scoreTextSize * 1.9);
            tv.setLayoutParams(spinnerLayoutParams);
            tv.setBackgroundColor(0xffffffff);
            tv = super.getDropDownView(position, tv, parent);
            ((TextView) tv).setTextColor(0xff444444);
            ((TextView) tv).setTypeface(null, Typeface.BOLD);
            ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, dropDownTextSize);
            return tv;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            View tv = cv;
            if (tv == null) {
                tv = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            // Passes the inflated item view to super.getDropDownView, which reuses it. The text is
            // then blanked so the closed spinner shows only its background drawable.
            tv = super.getDropDownView(position, tv, parent);
            ((TextView) tv).setTextColor(0xff000000);
            ((TextView) tv).setTypeface(null, Typeface.BOLD);
            ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, dropDownTextSize);
            ((TextView) tv).setText("");
            return tv;
        }
    }
}
