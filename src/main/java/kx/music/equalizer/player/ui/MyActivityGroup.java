/*
 * Hosts embedded activities inside one AppCompatActivity through a LocalActivityManager and
 * forwards each lifecycle step to them. It passes on create with restored state, resume, pause,
 * stop and destroy, and saves their state under the android:states key that onCreate reads back.
 * It also lets content draw behind a transparent or translucent navigation bar, depending on the
 * Android version. Failures while forwarding pause, resume or stop are logged and close the group.
 */
package kx.music.equalizer.player.ui;

import android.app.LocalActivityManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import kx.music.equalizer.player.util.Logger;

public class MyActivityGroup extends AppCompatActivity {

    public LocalActivityManager localActivityManager;

    /**
     * The default constructor uses single-activity mode.
     */
    public MyActivityGroup() {
        this(true);
    }

    /**
     * The manager is created here, before onCreate, so every lifecycle method can use it.
     * singleActivityMode is passed straight to LocalActivityManager.
     */
    public MyActivityGroup(boolean singleActivityMode) {
        localActivityManager = new LocalActivityManager(this, singleActivityMode);
    }

    public final LocalActivityManager getActivityManager() {
        return localActivityManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = null;
        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes, so restored child state reaches
            // dispatchCreate; on a first start the bundle stays null.
            mBundle = savedInstanceState.getBundle("android:states");
        }
        if (localActivityManager != null) {
            localActivityManager.dispatchCreate(mBundle);
        }
        // From Lollipop on, the layout extends under the navigation bar, and the window draws that
        // bar itself in transparent. On KitKat the translucent navigation flag gives the same
        // overlap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window localWindow = getWindow();
            // clear FLAG_TRANSLUCENT_NAVIGATION flag:
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            localWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            localWindow.setNavigationBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if (localActivityManager != null) {
                // isFinishing() tells the manager whether the children finish too or are destroyed
                // only for recreation.
                localActivityManager.dispatchDestroy(isFinishing());
            }
        }catch (Throwable e){
            Logger.log("MyActivityGroup", "onDestroy##"+e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            if (localActivityManager != null) {
                // Children are paused after the group; any error here finishes the group.
                localActivityManager.dispatchPause(isFinishing());
            }
        }catch (Throwable e){
            Logger.log("MyActivityGroup", "onPause异常##"+e.getMessage());
            finish();
        }
    }

    @Override
    protected void onResume() {
        try{
            // super.onResume runs first, and the children resume after the group.
            super.onResume();
            if (localActivityManager != null) {
                localActivityManager.dispatchResume();
            }
        }catch (Throwable e){
            Logger.log("测试", "--异常#MyActivityGroup#onResume#"+e.getMessage());
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Child state is stored only when the manager returns some.
        Bundle localBundle = localActivityManager.saveInstanceState();
        if (localBundle != null) {
            outState.putBundle("android:states", localBundle);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            if (localActivityManager != null) {
                localActivityManager.dispatchStop();
            }
        }catch (Throwable e){
            Logger.log("MyActivityGroup", "onStop##"+e.getMessage());
            finish();
        }
    }
}
