package org.rensanor.flappybard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlappyBardTest {
    private static final int GREY = Color.rgb(80, 80, 80);
    private static final int LIGHT = Color.rgb(200, 200, 200);

    private ActivityController<MainActivity> controller;
    private FlapView fv;
    private Bitmap screen;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RelativeLayout mainLayout = controller.get().findViewById(R.id.mainLayout);
        fv = (FlapView) mainLayout.getChildAt(1);
        screen = Bitmap.createBitmap(fv.getWidth(), fv.getHeight(), Bitmap.Config.ARGB_8888);
        frame();
    }

    // as Android closes the game: pause stops the loop (within one 50 ms tick), destroy destroys the banner
    @After
    public void close() throws InterruptedException {
        controller.pause();
        Thread.sleep(60);
        controller.stop().destroy();
    }

    @Test
    public void launchShowsTheWaitingScreenFullScreen() {
        Window window = controller.get().getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(window.getDecorView().getHeight(), fv.getHeight());

        assertEquals(List.of("Tap to start..."), frame());
        assertEquals(GREY, screen.getPixel(fv.getWidth() / 2, fv.getHeight() / 2));
        assertEquals(LIGHT, screen.getPixel(fv.getWidth() / 2, 1));
        assertEquals(LIGHT, screen.getPixel(fv.getWidth() / 2, fv.getHeight() - 2));
    }

    @Test
    public void timerUpdatesTheViewOnlyWhileResumed() throws InterruptedException {
        fv.performClick();
        int y = birdY();
        assertNotEquals(y, afterTicks());

        controller.pause();
        y = afterTicks();
        fv.performClick();
        assertEquals(y, afterTicks());

        controller.resume();
        assertNotEquals(y, afterTicks()); // the flap of the pause now sends the bird up
    }

    @Test
    public void tapStartsTheRoundAndTheBirdFalls() {
        fv.performClick();
        assertEquals(MainActivity.GameState.WAIT_FOR_FLAP, MainActivity.gamestate);
        int start = birdY();
        frame();
        int firstFall = birdY() - start;
        fly(3, fv::getHeight);
        assertTrue(firstFall > 0 && birdY() - start > 3 * firstFall); // faster and faster
    }

    @Test
    public void flapSendsTheBirdUpWingsDownThenItFallsAgain() {
        fv.performClick();
        fly(5, fv::getHeight);
        int y = birdY();
        fv.performClick();
        frame();
        assertTrue(birdY() < y);
        assertEquals(R.drawable.fd, picture());

        fly(15, fv::getHeight);
        y = birdY();
        frame();
        assertTrue(birdY() > y);
        assertEquals(R.drawable.fu, picture());
    }

    // the gap leaves on the left and comes back: two gaps in 100 ticks, each counted once while the bird is in it
    @Test
    public void flyingThroughEachGapScoresOnce() {
        fv.performClick();
        assertEquals(List.of("2"), fly(100, this::gapMiddle));
    }

    @Test
    public void crashOnTheFloorShowsTheScores() {
        fv.performClick();
        assertEquals(List.of("Last: 0", "Best: 0"), fly(30, fv::getHeight));
        assertTrue(birdY() + fv.getChildAt(0).getHeight() > fv.getHeight() * 7 / 8);
    }

    @Test
    public void roundEndsAtTheCeilingAndOnAPillar() {
        fv.performClick();
        fly(30, () -> 0);
        assertEquals(MainActivity.GameState.SHOW_SCORES, MainActivity.gamestate);
        assertTrue(birdY() < fv.getHeight() / 8);

        fv.performClick();
        frame();
        fv.performClick();
        // the first gap is made before the view has a size, so it stands high: the bird keeps below it
        fly(70, () -> fv.getHeight() * 7 / 10);
        assertEquals(MainActivity.GameState.SHOW_SCORES, MainActivity.gamestate);
        assertTrue(birdY() > fv.getHeight() / 8 && birdY() + fv.getChildAt(0).getHeight() < fv.getHeight() * 7 / 8);
        // it ends as the pillar reaches the bird: just below it, over its front, not yet its middle
        View bird = fv.getChildAt(0);
        assertEquals(LIGHT, screen.getPixel(bird.getRight() - 1, bird.getBottom()));
        assertEquals(GREY, screen.getPixel(bird.getLeft() + bird.getWidth() / 2, bird.getBottom()));
    }

    @Test
    public void tapAfterCrashRestartsAndKeepsTheBest() {
        fv.performClick();
        fly(60, this::gapMiddle);
        assertEquals(List.of("Last: 1", "Best: 1"), fly(40, () -> 0)); // up into the ceiling before the next gap

        fv.performClick();
        assertEquals(List.of("Tap to start..."), frame());
        assertEquals(fv.getHeight() / 2, birdY());
        assertEquals(fv.getHeight() / 2, gapMiddle()); // no pillar on screen: the gap is back off to the right

        fv.performClick();
        assertEquals(List.of("Last: 0", "Best: 1"), fly(40, fv::getHeight));
    }

    @Test
    public void bannerAdViewOfTheLayoutIsSetUp() {
        assertTrue(controller.get().findViewById(R.id.adview) instanceof MoPubView);
        shadowOf(getMainLooper()).idle();
    }

    // one tick as the device runs it: the handler's update, the layout pass, then the draw; returns the texts drawn
    private List<String> frame() {
        fv.updateView();
        fv.measure(MeasureSpec.makeMeasureSpec(fv.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(fv.getHeight(), MeasureSpec.EXACTLY));
        fv.layout(0, 0, fv.getWidth(), fv.getHeight());
        List<String> texts = new ArrayList<>();
        fv.draw(new Canvas(screen) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    // plays up to n ticks of a round, tapping whenever the bird sinks below the given line; returns the last texts drawn
    private List<String> fly(int n, IntSupplier flapBelow) {
        List<String> texts = frame();
        for (int i = 1; i < n && MainActivity.gamestate == MainActivity.GameState.WAIT_FOR_FLAP; i++) {
            if (birdY() > flapBelow.getAsInt()) {
                fv.performClick();
            }
            texts = frame();
        }
        return texts;
    }

    // what a player sees: down the nearest pillar to the gap, whose middle is one and a half birds lower
    private int gapMiddle() {
        int y = fv.getHeight() / 8 + 2;
        for (int x = 0; x < screen.getWidth(); x++) {
            if (screen.getPixel(x, y) == LIGHT) {
                while (screen.getPixel(x, y) != GREY) {
                    y++;
                }
                return y + fv.getChildAt(0).getHeight() * 3 / 2;
            }
        }
        return fv.getHeight() / 2;
    }

    private int afterTicks() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(getMainLooper()).idle();
        return birdY();
    }

    private int birdY() {
        return ((RelativeLayout.LayoutParams) fv.getChildAt(0).getLayoutParams()).topMargin;
    }

    private int picture() {
        return shadowOf(((ImageView) fv.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }
}
