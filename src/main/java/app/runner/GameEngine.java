/*
 * Draws the three-lane wheel and moves the ball round it one step per frame, in base canvas units
 * that are scaled to pixels only at draw time. Callers link it to the board with setMain and then
 * call init, which reads rootLayout and speedLevel from the board, so that order is required.
 * start and stop gate step, and reset returns the ball without changing the target lane. Each
 * change of angle ends in invalidate, so onDraw repaints from ballAngle, lane and the lane tables.
 */
package app.runner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.AbsoluteLayout;

// The wheel of three lanes and the ball that runs round it, in base canvas units.
public class GameEngine extends View {
    // Positions on the wheel are degrees, 0 at the top, rising clockwise. Both arrays are indexed
    // by lane; the starts match GameBoardView.getLaneForAngle.
    static final int[] LANE_COLORS = {0xffe53935, 0xff43a047, 0xff1e88e5};
    /**
     * Each lane covers 120 degrees from its start, so lane 0 wraps past the top (300 to 59), lane
     * 2 covers 60 to 179 and lane 1 covers 180 to 299.
     */
    static final int[] LANE_STARTS = {300, 180, 60};
    static final int BALL_START = 120;
    static final float CENTER_X = 720f;
    static final float CENTER_Y = 1040f;
    static final float RADIUS = 480f;

    public int state;
    public boolean over = false;
    public boolean turning = false;
    public int ballAngle;
    public int lane;
    public int direction = 1;
    public int speedLevel;
    boolean started = false;

    GameBoardView main;
    double scale;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounding square of the wheel: 240 to 1200 across and 560 to 1520 down.
     */
    RectF wheel = new RectF(CENTER_X - RADIUS, CENTER_Y - RADIUS, CENTER_X + RADIUS, CENTER_Y + RADIUS);

    public GameEngine(Context context, double scale) {
        super(context);
        this.scale = scale;
    }

    public void setMain(GameBoardView main) {
        this.main = main;
    }

    public void init() {
        // Index 0 puts the wheel below the board's other children, so they draw over it.
        main.rootLayout.addView(this, 0, new AbsoluteLayout.LayoutParams((int) (GameConstants.BASE_WIDTH * scale),
                (int) (GameConstants.BASE_HEIGHT * scale), 0, 0));
        speedLevel = main.speedLevel;
        // Taps are ignored until the first Play.
        state = GameConstants.STATE_OVER;
        ballAngle = BALL_START;
        lane = GameConstants.LANE_2;
    }

    public void reset() {
        main.tapCount = 0;
        main.scoreText.setText("0");
        ballAngle = BALL_START;
        direction = 1;
        over = false;
        turning = false;
        invalidate();
    }

    public void start() {
        state = GameConstants.STATE_PLAYING;
        started = true;
    }

    public void stop() {
        started = false;
    }

    // One frame of ZGameActivity's loop.
    public void step() {
        if (started) {
            // floorMod keeps the angle in 0 to 359 while direction is -1: from 2 at speed 4 it
            // gives 358, where % would give -2.
            ballAngle = Math.floorMod(ballAngle + direction * speedLevel, 360);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With the canvas scaled, everything below draws in base units, and restore undoes the
        // scale for later drawing.
        canvas.scale((float) scale, (float) scale);
        for (int i = 0; i < LANE_STARTS.length; i++) {
            paint.setColor(LANE_COLORS[i]);
            // drawArc counts from three o'clock, the wheel from the top.
            canvas.drawArc(wheel, LANE_STARTS[i] - 90, 120, true, paint);
        }
        paint.setColor(0xff000000);
        // This black disc leaves only an outer ring of each slice showing; the smaller disc drawn
        // next shows the target lane's colour.
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS - 180, paint);
        paint.setColor(LANE_COLORS[lane]);
        canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS - 280, paint);
        // Subtracting 90 turns wheel degrees into drawing angles: with y pointing down, ballAngle
        // 0 puts the ball at x 720, y 1040 - 390 = 650, straight above the centre.
        double angle = Math.toRadians(ballAngle - 90);
        paint.setColor(0xffffffff);
        canvas.drawCircle((float) (CENTER_X + (RADIUS - 90) * Math.cos(angle)),
                (float) (CENTER_Y + (RADIUS - 90) * Math.sin(angle)), 50, paint);
        canvas.restore();
    }
}
