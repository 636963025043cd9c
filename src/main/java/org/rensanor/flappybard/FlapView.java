/*
 * Runs a one-obstacle flying game: a bird image moves up and down in a fixed column while a pair
 * of bars with an opening slides left across the screen. The activity's timer calls updateView
 * about every 50 ms to apply gravity, move the gap, score passes, detect crashes and re-add the
 * bird image. onDraw then paints the border bands, bars and score text from the same fields. Taps
 * arrive through ocl, and all three read and write the static MainActivity.gamestate, which
 * decides whether the bird flies, the round resets or scores are shown.
 */
package org.rensanor.flappybard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlapView extends RelativeLayout {
    private Gap gap1;
    private int gapWidth;
    /**
     * Upper edge of the opening. It is recomputed in onDraw and read by updateView's collision
     * test, so it reflects the last drawn frame.
     */
    private int top;
    /**
     * Bird's top y in pixels, also used as its layout top margin; y grows downward, so subtracting
     * velocity moves the bird up.
     */
    private int location;
    /**
     * Counts consecutive ticks spent inside the opening at the bird's column; a point is given
     * only on the tick after it reaches 1, so each pass scores once.
     */
    private int didScore;
    private int lastScore;
    private int highScore;

    private double upwardVelocity = 0;
    /**
     * Gravity per tick, reset to height/250 (integer division) at the end of every updateView; a
     * tap zeroes it so the first tick after a flap has no pull.
     */
    private double delta = 0;
    private Resources res;
    private ImageView upFlap, downFlap;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint textPaintSmall;
    private RelativeLayout.LayoutParams layoutParams;

    public FlapView(Context context) {
        super(context);
        this.setOnClickListener(ocl);
        res = context.getResources();
        upFlap = new ImageView(context);
        downFlap = new ImageView(context);
        upFlap.setImageResource(R.drawable.fu);
        downFlap.setImageResource(R.drawable.fd);

        setBackgroundColor(Color.rgb(80, 80, 80));

        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(200, 200, 200));

        textPaint = new Paint();
        textPaint.setColor(Color.GREEN);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(100);

        textPaintSmall = new Paint();
        textPaintSmall.setColor(Color.GREEN);
        textPaintSmall.setTypeface(Typeface.DEFAULT_BOLD);
        textPaintSmall.setTextSize(30);

        location = this.getHeight()/2;
        gap1 = new Gap(this);
    }

    @Override
    public void onDraw(Canvas c){
        c.drawRect(0, this.getHeight() - this.getHeight() / 8, this.getWidth(), this.getHeight(), borderPaint);
        c.drawRect(0, 0, this.getWidth(), this.getHeight() / 8, borderPaint);

        // The opening starts a quarter of the way down plus the gap's random offset, raised by a
        // third of the bird's height, and is three bird heights tall. For example, height 1600,
        // offset 200 and bird 180 give top 400+200-60 = 540 and an opening down to 1080.
        top = this.getHeight() / 4 + gap1.height - upFlap.getHeight() / 3;
        c.drawRect((float)gap1.position, 0, (float)(gap1.position + gapWidth), top, borderPaint);
        c.drawRect((float)gap1.position, top+upFlap.getHeight() * 3, (float)(gap1.position + gapWidth), this.getHeight(), borderPaint);

        if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_FLAP) {
            c.drawText(Integer.toString(lastScore), this.getWidth()/2, this.getHeight()/4, textPaint);
        } else if (MainActivity.gamestate == MainActivity.GameState.SHOW_SCORES) {
            float x = this.getWidth()/4+ upFlap.getWidth();
            float y = location;

            // The score lines are placed just below the bird's final location.
            c.drawText("Last: " + Integer.toString(lastScore), x, y  + textPaintSmall.getTextSize()+5, textPaintSmall);
            c.drawText("Best: " + Integer.toString(highScore), x, 2*textPaintSmall.getTextSize()+ y+5, textPaintSmall);
        } else if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_START) {
            c.drawText("Tap to start...", 20, this.getHeight()/8 + textPaintSmall.getTextSize(), textPaintSmall);
        }
    }

    public OnClickListener ocl = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_START) {
                MainActivity.gamestate = MainActivity.GameState.WAIT_FOR_FLAP;
            } else if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_FLAP) {
                //bird wants to go up.
                upwardVelocity = 10 * Math.abs(delta);
                delta = 0;
            } else if (MainActivity.gamestate == MainActivity.GameState.SHOW_SCORES) {
                //go back to the waiting screen.
                MainActivity.gamestate = MainActivity.GameState.WAIT_FOR_START;
            }
        }
    };

    public void updateView() {
        //move bird up if it's going
        if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_FLAP) {
            // Gravity from the previous tick is applied before the move, and the score test reads
            // didScore as the previous tick's collision check left it.
            upwardVelocity -= delta;
            location -= upwardVelocity;
            gap1.nudge();
            if (didScore == 1) {
                lastScore++;
                if (lastScore > highScore) {
                    highScore = lastScore;
                }
            }
        } else  if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_START) {
            // While waiting to start, the round is re-initialised on every tick, and the gap is
            // parked two widths to the right. At width 1080 it starts at 2160 and moves 36 per
            // tick, so it needs about 53 ticks to reach the bird's column at 270.
            location = this.getHeight()/2;
            delta = 0;
            upwardVelocity = 0;
            gapWidth = this.getWidth()/10;
            lastScore = 0;
            gap1.position = 2 * this.getWidth();
            didScore = 0;
        }

        delta = this.getHeight() / 250;

        // The bird is removed and re-added each tick as a square one sixth of the width, placed a
        // quarter of the width from the left, so its top margin follows location.
        removeAllViews();
        layoutParams = new RelativeLayout.LayoutParams(this.getWidth() / 6, this.getWidth()/6);
        layoutParams.leftMargin = this.getWidth() / 4;
        layoutParams.topMargin = location;

        // Touching either border band, each an eighth of the height, switches to the score screen.
        if (location + upFlap.getHeight() > this.getHeight() - this.getHeight() / 8) {
            MainActivity.gamestate = MainActivity.GameState.SHOW_SCORES;
        }
        if (location < this.getHeight() / 8) {
            MainActivity.gamestate = MainActivity.GameState.SHOW_SCORES;
        }

        upFlap.setVisibility(INVISIBLE);
        downFlap.setVisibility(INVISIBLE);
        View tester;

        // The down-flap image shows while rising and the up-flap image otherwise; the one added
        // becomes tester, and its width bounds the collision column.
        if (upwardVelocity > 0) {
            downFlap.setVisibility(VISIBLE);
            tester = downFlap;
            addView(downFlap, layoutParams);
        } else {
            upFlap.setVisibility(VISIBLE);
            tester = upFlap;
            addView(upFlap,layoutParams);

        }

        //only while flying and the gap is at the bird's column:
        //inside the gap scores, anywhere else ends the game.
        if (MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_FLAP
                && gap1.position >= this.getWidth()/4
                && gap1.position <= this.getWidth()/4 +tester.getWidth()) {
            // Only the bird's top edge is compared with the opening.
            if (location > top && location < top + upFlap.getHeight()*3) {
                didScore++;
            } else {
                MainActivity.gamestate = MainActivity.GameState.SHOW_SCORES;
            }
        } else {
            // Leaving the column clears the counter so the next pass can score.
            didScore = 0;
        }
    }

    /**
     * Horizontal position and random vertical offset of the single obstacle; position is a double
     * but moves in whole-pixel steps.
     */
    private class Gap {
        private FlapView ref;
        public double position;
        public int height;
        public Gap(FlapView fv) {
            ref = fv;
            // The offset is random, from 0 up to but not including a third of the view height.
            height = (int) (Math.random() * (ref.getHeight() * 1/3));
        }

        public void nudge() {
            if (ref != null) {
                // Integer division gives the step, e.g. 36 px at width 1080.
                position -= ref.getWidth()/30;
                if (position < 0) {
                    reset();
                }
            }
        }

        public void reset() {
            if (ref != null) {
                // Adding one width, rather than setting a position, keeps any overshoot: position
                // -20 becomes 1060 at width 1080.
                position += ref.getWidth();
                height = (int) (Math.random() * (ref.getHeight()/3));
            }
        }
    }
}
