/*
 * Implemented by the game; confirmQuitGame runs when the player confirms in the exit dialog.
 */
package com.bridetra.platform.single.callback;

/**
 * 退出对话框中确认退出时回调
 */
public interface DKQuitGameCallBack {

	void confirmQuitGame();
}
