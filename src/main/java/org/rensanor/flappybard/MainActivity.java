/*
 * Hosts the game by building a full-screen window, adding a FlapView that fills the main layout
 * and loading a banner ad. While the activity is resumed, a background thread posts an empty
 * message every 50 ms to a handler on the UI thread, and that handler calls FlapView.updateView.
 * The static gamestate is shared with FlapView and is set back to the start state on every
 * creation.
 */
package org.rensanor.flappybard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MainActivity extends Activity implements MoPubView.BannerAdListener {

    private FlapView fv; //custom view that we draw
    private Thread timer; //update loop for the game
    private Handler handler; //handler to use UI thread
    private boolean running;
    private MoPubView moPubView; //banner ad view
    enum GameState { WAIT_FOR_START, WAIT_FOR_FLAP, SHOW_SCORES };
    /**
     * Static, so FlapView reads and changes it directly without holding a reference to this
     * activity.
     */
    public static GameState gamestate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gamestate = MainActivity.GameState.WAIT_FOR_START;

        setContentView(R.layout.activity_main);

        //initialize game animation run loop type thing
        fv = new FlapView(this);
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(fv, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The handler is created in onCreate, so it handles messages on the main thread, where
        // views may be changed; the timer thread only sends messages.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //update speeds, etc
                if (fv != null) {
                    fv.updateView();
                }
            }
        };

        //initialize ads
        moPubView = findViewById(R.id.adview);
        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        moPubView.loadAd();
        moPubView.setBannerAdListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        // A new thread is made on each resume because onPause ends the previous loop, which exits
        // after its current sleep once running is false.
        timer = new Thread() {
            public void run() {
                while (running) {
                    handler.sendEmptyMessage(0);
                    try {
                        // 50 ms gives about 20 ticks per second, and every speed in FlapView is
                        // measured per tick.
                        sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // The banner view is destroyed before the activity's own teardown.
        moPubView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            running = false;
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerLoaded(MoPubView banner) {

    }
}
