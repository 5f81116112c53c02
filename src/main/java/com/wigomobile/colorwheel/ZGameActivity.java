/*
 * Starts the game screen: it sets the shared vibrator, loads the sounds, builds the board and
 * drives GameEngine.step from a main-thread Handler at the board's base rate. The loop runs only
 * between onResume and onPause. onPause also writes the board's three records to the preferences
 * file, and the other two save methods store the speed and sound choices under their own keys.
 */
package com.wigomobile.colorwheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import app.runner.GameBoardView;
import app.runner.GameConstants;
import app.runner.GameEngine;
import app.runner.GameSettings;
import widget.GameResources;

// The launcher: hosts the board and runs the frame loop that moves the ball.
public class ZGameActivity extends Activity {
    public GameEngine gameEngine;
    public int targetFps;
    public float frameIntervalMs;
    GameBoardView board;

    final Handler frameHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each step and reads frameIntervalMs again each time, so a changed
     * interval takes effect from the next frame.
     */
    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            gameEngine.step();
            frameHandler.postDelayed(this, (long) frameIntervalMs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSettings.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        GameResources.load(this);
        board = new GameBoardView(this);
        targetFps = board.baseSpeed;
        // At 60 frames a second this is about 16.67 ms, which the cast to long in the loop cuts to
        // 16.
        frameIntervalMs = (float) (1000.0 / targetFps);
        setContentView(board);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler runs on the main looper, so step can call invalidate directly.
        frameHandler.postDelayed(frame, (long) frameIntervalMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the next onResume would start a second chain and the ball would move twice
        // per interval.
        frameHandler.removeCallbacks(frame);
        // gameOver raises the records in the board; they are stored here.
        saveHighScores();
    }

    public void saveHighScores() {
        // apply writes in the background; these keys are the ones the board's records are read
        // back from on the next start.
        SharedPreferences.Editor editor = getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("HISCORE_SLOW", board.hiScoreSlow);
        editor.putInt("HISCORE_MID", board.hiScoreMid);
        editor.putInt("HISCORE_FAST", board.hiScoreFast);
        editor.apply();
    }

    public void saveSpeedSetting() {
        getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("SPEED", board.speedLevel).apply();
    }

    public void saveSoundSetting() {
        getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("SOUND", board.soundEnabled).apply();
    }

    // Laid out like the board's reset dialog: OK is the negative button, Cancel the positive one.
    public void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit");
        alertDialog.setIcon(R.drawable.reset_icon);
        alertDialog.setMessage("Do you want to exit?");
        // A null listener only closes the dialog, so Cancel leaves the activity running.
        alertDialog.setPositiveButton("Cancel", null);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }
}
