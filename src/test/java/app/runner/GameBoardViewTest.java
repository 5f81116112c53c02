/*
 * Runs the real activity under Robolectric and advances the main looper's clock by hand, so the
 * frame loop and the board's posted work run only inside idle. Each test builds a fresh activity
 * with start, reaches into the board's fields and views, and checks the stored preferences. Those
 * preferences persist across the starts within one test, so stored records and settings can be
 * shown to return after a restart.
 */
package app.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wigomobile.colorwheel.R;
import com.wigomobile.colorwheel.ZGameActivity;
import com.wigomobile.web.WebG_EActivity;
import com.wigomobile.web.WebG_KActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import widget.GameResources;

@RunWith(RobolectricTestRunner.class)
public class GameBoardViewTest {
    ActivityController<ZGameActivity> controller;

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * setup takes the activity through create and resume; the 100 ms idle lets the frame loop and
     * posted work run before the board, the content view's first child, is returned.
     */
    GameBoardView start() {
        controller = Robolectric.buildActivity(ZGameActivity.class).setup();
        idle(100);
        return (GameBoardView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    void idle(long ms) {
        // Runs every main-looper message due within that time, so idle(200) at a 16 ms interval
        // steps the ball about twelve times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void play(GameBoardView board) {
        board.playButton.performClick();
        // 600 ms gives the board's delayed start work time to run before the test taps.
        idle(600);
    }

    // Puts the ball in the middle of the lane and taps the board.
    void tapIn(GameBoardView board, int lane) {
        // Middle of the lane: lane 0 gives (300 + 60) % 360 = 0 and lane 2 gives 120.
        board.game.ballAngle = (GameEngine.LANE_STARTS[lane] + 60) % 360;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    void hit(GameBoardView board) {
        tapIn(board, board.game.lane);
        // The 1 ms idle lets the posted change of target lane run, so the next tap aims at the new
        // lane.
        idle(1);
    }

    void miss(GameBoardView board) {
        int lane = 0;
        // Skips both the target and the last lane, because a tap in the last lane is swallowed
        // rather than ending the round; with three lanes the loop stops at 2 at most.
        while (lane == board.game.lane || lane == board.lastLane) {
            lane++;
        }
        tapIn(board, lane);
    }

    String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    int shownImage(widget.GameButton button) {
        // getCurrent picks the image the StateListDrawable shows for the button's present state.
        Drawable current = button.getDrawable().getCurrent();
        return shadowOf(current).getCreatedFromResId();
    }

    AlertDialog clickForDialog(android.view.View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsStoredSettings() {
        GameBoardView board = start();
        assertEquals("MEDIUM", text(board.speedText));
        assertEquals("0", text(board.bestScoreText));
        assertEquals(R.drawable.sound_on, shownImage(board.soundToggle));

        // SPEED 5 selects FAST, and the best shown is the FAST record, not one of the others.
        prefs().edit().putInt("SPEED", 5).putInt("HISCORE_FAST", 7).putBoolean("SOUND", false).commit();
        board = start();
        assertEquals("FAST", text(board.speedText));
        assertEquals("7", text(board.bestScoreText));
        assertEquals("0", text(board.todayScoreText));
        assertEquals("0", text(board.scoreText));
        assertEquals(R.drawable.sound_off, shownImage(board.soundToggle));
        assertSame(board.rootLayout, board.gamePanel.getParent());
        // The panel holds six children with the speed spinner last; later tests reach the help and
        // reset buttons by index 2 and 4.
        assertEquals(6, board.gamePanel.getChildCount());
        assertSame(board.speedSpinner, board.gamePanel.getChildAt(5));
    }

    @Test
    public void roundScoresSwallowsAndEnds() {
        GameBoardView board = start();
        ZGameActivity activity = controller.get();
        tapIn(board, board.game.lane);
        // The engine stays in STATE_OVER until Play, so taps do not count.
        assertEquals("taps before Play are ignored", 0, board.tapCount);

        play(board);
        assertNull(board.gamePanel.getParent());
        int before = board.game.ballAngle;
        idle(200);
        int moved = Math.floorMod(board.game.ballAngle - before, 360);
        // MEDIUM moves 4 degrees per frame; floorMod keeps the difference positive even if the
        // ball passed 0.
        assertTrue(moved > 0 && moved % 4 == 0);

        int target = board.game.lane;
        tapIn(board, target);
        assertEquals("1", text(board.scoreText));
        // A hit scores, reverses the ball and raises the frame rate by one.
        assertEquals(-1, board.game.direction);
        assertEquals(61, activity.targetFps);
        idle(1);
        assertNotEquals(target, board.game.lane);

        // The old target is now lastLane, so this tap neither scores nor ends the round.
        tapIn(board, target);
        assertEquals(1, board.tapCount);
        assertEquals(GameConstants.STATE_PLAYING, board.game.state);

        // A miss vibrates for 100 ms, records the score, restores 60 frames a second, brings the
        // panel back and disables Play for 600 ms.
        miss(board);
        assertEquals(100, shadowOf(GameSettings.vibrator).getMilliseconds());
        assertEquals("1", text(board.todayScoreText));
        assertEquals("1", text(board.bestScoreText));
        assertEquals(60, activity.targetFps);
        assertSame(board.rootLayout, board.gamePanel.getParent());
        assertFalse(board.playButton.isEnabled());
        idle(600);
        assertTrue(board.playButton.isEnabled());
        // After the round ends, taps are ignored again until Play.
        tapIn(board, board.game.lane);
        assertEquals(1, board.tapCount);

        play(board);
        // Play starts the new round from a score of 0.
        assertEquals("0", text(board.scoreText));
        hit(board);
        assertEquals(1, board.tapCount);
    }

    @Test
    public void recordIsStoredForNextStart() {
        GameBoardView board = start();
        play(board);
        hit(board);
        hit(board);
        miss(board);
        // pause is where the records are written; MEDIUM is the default speed, so the two points
        // land under HISCORE_MID.
        controller.pause().stop().destroy();
        assertEquals(2, prefs().getInt("HISCORE_MID", 0));
        assertEquals("2", text(start().bestScoreText));
    }

    @Test
    public void laneBorders() {
        GameBoardView board = start();
        // Checks both sides of each border: 59/60, 179/180 and 299/300.
        assertEquals(GameConstants.LANE_1, board.getLaneForAngle(59));
        assertEquals(GameConstants.LANE_3, board.getLaneForAngle(60));
        assertEquals(GameConstants.LANE_3, board.getLaneForAngle(179));
        assertEquals(GameConstants.LANE_2, board.getLaneForAngle(180));
        assertEquals(GameConstants.LANE_2, board.getLaneForAngle(299));
        assertEquals(GameConstants.LANE_1, board.getLaneForAngle(300));
    }

    @Test
    public void laneHandlerAlwaysMovesTheTarget() {
        GameBoardView board = start();
        for (int lane = 0; lane < 3; lane++) {
            // The new lane is random, so twenty tries per lane make a repeat of the old lane
            // likely to show.
            for (int i = 0; i < 20; i++) {
                board.game.lane = lane;
                board.game.turning = true;
                board.laneHandler.handleMessage(Message.obtain());
                assertNotEquals(lane, board.game.lane);
                assertTrue(board.game.lane >= 0 && board.game.lane < 3);
                assertFalse(board.game.turning);
            }
        }
    }

    @Test
    public void speedPickerShowsItsBestAndIsStored() {
        prefs().edit().putInt("HISCORE_SLOW", 2).putInt("HISCORE_FAST", 7).commit();
        GameBoardView board = start();
        board.todayScoreText.setText("3");
        // Index 2 is FAST and index 0 is SLOW; the idle lets the posted selection callback run.
        board.speedSpinner.setSelection(2);
        idle(10);
        assertEquals("FAST", text(board.speedText));
        assertEquals("7", text(board.bestScoreText));
        // Changing speed clears today's score and shows that speed's record.
        assertEquals("0", text(board.todayScoreText));
        assertEquals(5, board.game.speedLevel);
        // The new activity from start is used only to read the stored speed; the first board keeps
        // receiving the selections.
        assertEquals("FAST", text(start().speedText));

        board.speedSpinner.setSelection(0);
        idle(10);
        assertEquals("SLOW", text(board.speedText));
        assertEquals("2", text(board.bestScoreText));
        assertEquals(3, board.game.speedLevel);
        assertEquals("SLOW", text(start().speedText));
    }

    @Test
    public void soundButtonTurnsSoundOffAndOn() {
        GameBoardView board = start();
        // Forgets the sounds played during startup, so only the toggle's own sounds are checked.
        shadowOf(GameResources.soundPool).clearPlayed();
        board.soundToggle.performClick();
        assertEquals(R.drawable.sound_off, shownImage(board.soundToggle));
        assertFalse(prefs().getBoolean("SOUND", true));
        // The click still plays on the press that turns sound off.
        assertTrue(shadowOf(GameResources.soundPool).wasResourcePlayed(R.raw.click));
        play(board);
        hit(board);
        // With sound off, a hit plays no tap.
        assertFalse(shadowOf(GameResources.soundPool).wasResourcePlayed(R.raw.tap));

        board.soundToggle.performClick();
        assertEquals(R.drawable.sound_on, shownImage(board.soundToggle));
        assertTrue(prefs().getBoolean("SOUND", false));
        hit(board);
        assertTrue(shadowOf(GameResources.soundPool).wasResourcePlayed(R.raw.tap));
    }

    @Test
    public void resetAsksAndClearsRecords() {
        prefs().edit().putInt("HISCORE_SLOW", 3).putInt("HISCORE_MID", 4).putInt("HISCORE_FAST", 5).commit();
        GameBoardView board = start();
        board.todayScoreText.setText("4");
        // Child 4 is the reset button; its dialog has Cancel as the positive button.
        AlertDialog dialog = clickForDialog(board.gamePanel.getChildAt(4));
        assertEquals(controller.get().getString(R.string.reset_title), shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.reset_icon, shadowOf(dialog).getIconId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // Cancel keeps the records, so the MEDIUM best of 4 still shows.
        assertEquals("4", text(board.bestScoreText));
        assertEquals(3, board.hiScoreSlow);

        clickForDialog(board.gamePanel.getChildAt(4)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("0", text(board.bestScoreText));
        assertEquals("0", text(board.todayScoreText));
        assertEquals(0, board.hiScoreSlow + board.hiScoreMid + board.hiScoreFast);
        // The -1 defaults mean a missing key would pull the sum below zero, so a result of 0 shows
        // all three keys were stored as 0.
        assertEquals(0, prefs().getInt("HISCORE_SLOW", -1) + prefs().getInt("HISCORE_MID", -1)
                + prefs().getInt("HISCORE_FAST", -1));
    }

    @Test
    public void exitAsksAndCloses() {
        GameBoardView board = start();
        // The positive button is Cancel and the negative one is OK, as in the reset dialog.
        clickForDialog(board.exitButton).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(controller.get().isFinishing());
        clickForDialog(board.exitButton).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(controller.get().isFinishing());
    }

    void assertHelpPage(Class<? extends Activity> page, String asset) throws Exception {
        // Child 2 of the panel opens the help page.
        start().gamePanel.getChildAt(2).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(page, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // open throws if the asset is absent, so this checks that the page file ships with the
        // app.
        help.getAssets().open(asset).close();
    }

    @Test
    public void helpOpensPageInPhoneLanguage() throws Exception {
        assertHelpPage(WebG_EActivity.class, "help_en.html");
        // With USE_LOCALE true, switching the locale to Korean opens the Korean page and its
        // asset.
        RuntimeEnvironment.setQualifiers("ko");
        assertHelpPage(WebG_KActivity.class, "help_ko.html");
    }
}
