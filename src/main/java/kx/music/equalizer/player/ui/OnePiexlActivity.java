/*
 * Relays one player command from the launching intent to the music service, then closes itself.
 * onCreate first shrinks the window to a single pixel at the top-left corner, then reads the
 * intent action. When MusicService.instance is set (and, for the two shortcut actions, the service
 * is also reported running), it sends a broadcast with a matching action string; otherwise it
 * starts MusicService directly. onResume then finishes the activity, so it closes at its first
 * resume.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.util.AppChecks;
import kx.music.equalizer.player.util.Logger;

/**
 * The activity keeps no state of its own; it relies on the static MusicService.instance field to
 * tell whether the service can already take broadcasts.
 */
public class OnePiexlActivity extends Activity {
	
    /**
     * 初始化音频服务指令
     */
    private void initAction() {
    	// Guards the action lookup below. Without an intent or an action, nothing is sent and the
    	// activity only finishes.
    	if(getIntent() != null && getIntent().getAction() != null){
    		String action = getIntent().getAction();
    		Logger.log("测试--", "#" + "OnePiexlActivity"
                    + "#" + "initAction#action"
                    + "=" + action);
    		// A switch on a String compares with equals, so an action that matches no case sends
    		// and starts nothing. The null check above matters here because switching on a null
    		// String throws a NullPointerException.
    		switch (action) {
    			case  "kx.music.equalizer.player.musicservicecommand.notification_play_pause" : {
    				// The first five cases share one pattern: with the service instance present
    				// they rebroadcast the same action they received, and without it they start
    				// MusicService with no extras.
    				if (MusicService.instance != null) {
    					Logger.log("测试--", "#" + "OnePiexlActivity"
    	                            + "#" + "NOTIFICATION_PLAY_PAUSE_ACTION"
    	                            + "#" + "正在发送指令...");
    	                Intent intent = new Intent(
    	                		"kx.music.equalizer.player.musicservicecommand.notification_play_pause");
    	                sendBroadcast(intent);//发送指令
    				} else {
    					Logger.log("测试--", "#" + "OnePiexlActivity"
                                + "#" + "NOTIFICATION_PLAY_PAUSE_ACTION"
                                + "#" + "需要打开音乐服务...");
                    	// This explicit intent names the service class and is built on the
                    	// application context, unlike the implicit broadcast in the other branch.
                    	Intent intent =new Intent(getApplicationContext(),MusicService.class);
                    	// startService can throw, for instance IllegalStateException when the
                    	// platform will not start a service for an app in the background. The
                    	// exception is only logged, and the activity still finishes in onResume.
                    	try {
							startService(intent);
						} catch (Exception e) {
							Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
		                            + "#" + "NOTIFICATION_PLAY_PAUSE_ACTION"
		                            + "#" + e.getMessage());
						}
				}
            } break;
    		case  "kx.music.equalizer.player.musicservicecommand.next" : {
    			if (MusicService.instance != null) {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#" + "NEXT_ACTION"
    	                    + "#" + "正在发送指令...");
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.musicservicecommand.next");
                    sendBroadcast(intent);//发送指令
    			} else {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#NEXT_ACTION#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#NEXT_ACTION#" + e.getMessage());
					}
				}
            } break;
    		case  "kx.music.equalizer.player.musicservicecommand.previous" : {
    			if (MusicService.instance != null) {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#" + "PREVIOUS_ACTION"
    	                    + "#" + "正在发送指令...");
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.musicservicecommand.previous");
                    sendBroadcast(intent);//发送指令
    			} else {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#PREVIOUS_ACTION#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#PREVIOUS_ACTION#" + e.getMessage());
					}
				}
                
            } break;
    		case  "kx.music.equalizer.player.action.ADDTO_FRAVORITE" : {
    			if (MusicService.instance != null) {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#" + "ADDTO_FRAVORITE_ACTION"
    	                    + "#" + "正在发送指令...");
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.action.ADDTO_FRAVORITE");
                    sendBroadcast(intent);//发送指令
    			} else {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#ADDTO_FRAVORITE_ACTION#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#ADDTO_FRAVORITE_ACTION#" + e.getMessage());
					}
				}
            } break;
    		case  "kx.music.equalizer.player.action.CHANGE_MODE" : {
    			if (MusicService.instance != null) {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#" + "CHANGE_MODE_ACTION"
    	                    + "#" + "正在发送指令...");
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.action.CHANGE_MODE");
                    sendBroadcast(intent);//发送指令
    			} else {
    				Logger.log("测试--", "#" + "OnePiexlActivity"
    	                    + "#CHANGE_MODE_ACTION#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#CHANGE_MODE_ACTION#" + e.getMessage());
					}
				}
            } break;
    		case  "kx.music.equalizer.player.shuffle_play" : {
    			// The shortcut cases need both conditions: a non-null instance alone does not send
    			// the broadcast unless AppChecks also reports a running service under this class
    			// name. If either check fails, the service is started instead.
    			if (MusicService.instance != null && AppChecks
        				.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
                    Logger.log("测试--", "#" + "OnePiexlActivity"
                            + "#" + "SHUFFLE_PLAY"
                            + "#" + "正在发送指令...");
                    // The broadcast action differs from the received one: shuffle_play is sent on
                    // as shortcuts_shuffle_all.
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.shortcuts_shuffle_all");
                    sendBroadcast(intent);//发送指令
                } else {
                    Logger.log("测试--", "#" + "OnePiexlActivity"
                            + "#SHUFFLE_PLAY#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);

                    // Only the two shortcut paths attach the received action under the
                    // shortcutFlag key, so the started service gets an extra naming the shortcut
                    // that launched it.
                    intent.putExtra("shortcutFlag", action);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#SHUFFLE_PLAY#" + e.getMessage());
					}
                }
            } break;
    		case  "kx.music.equalizer.player.continue_last_playlist" : {
    			if (MusicService.instance != null && AppChecks
        				.isServiceRunning(this, "kx.music.equalizer.player.MusicService")) {
                    Logger.log("测试--", "#" + "OnePiexlActivity"
                            + "#" + "SHUFFLE_PLAY"
                            + "#" + "正在发送指令...");
                    // Here continue_last_playlist is forwarded as continue_play.
                    Intent intent = new Intent(
                    		"kx.music.equalizer.player.continue_play");
                    sendBroadcast(intent);//发送指令
                } else {
                    Logger.log("测试--", "#" + "OnePiexlActivity"
                            + "#SHUFFLE_PLAY#" + "需要打开音乐服务...");
                    Intent intent =new Intent(getApplicationContext(),MusicService.class);

                    intent.putExtra("shortcutFlag", action);
                    try {
						startService(intent);
					} catch (Exception e) {
						Logger.log("测试", "--异常##" + OnePiexlActivity.class.getSimpleName()
	                            + "#CONTINUE_LAST_PLAYLIST#" + e.getMessage());
					}
                }
            } break;
            
        }
    }
    }
    
    /**
     * 收缩窗体
     */
    private void shrinkWindow() {
        Window window = getWindow();
        // Top-left gravity makes the x and y offsets below count from the screen corner, so 0,0
        // pins the window there.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // A 1 by 1 size leaves the activity showing as a real window while it covers only a single
        // pixel.
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shrinking comes before dispatch, so the window attributes are already one pixel when the
        // window is first shown.
        shrinkWindow();
        initAction();
        // 创建后发出音频服务指令，随后在 onResume 中销毁自己
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here rather than in onCreate lets initAction run to completion first. By this
        // point the broadcast or startService call has already been issued.
        finish();
    }
}
