/*
 * Builds, but does not show, a two-button exit dialog. Confirm closes it and calls
 * confirmQuitGame; cancel only closes it.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.model.OrderInfo;

/**
 * 退出游戏的确认对话框：确认时交给游戏的退出回调，取消时继续游戏
 */
public class ExitDialogHelper {

	public static AlertDialog createExitDialog(Activity activity, OrderInfo orderInfo, final DKQuitGameCallBack callback) {
		// All texts come from resource ids looked up by name, so the layout strings must exist in
		// the host app.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ResourceUtil.getStringId(activity, "dk_exit_title"));
		builder.setMessage(ResourceUtil.getStringId(activity, "dk_exit_message"));
		builder.setPositiveButton(ResourceUtil.getStringId(activity, "dk_exit_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With a null callback, confirming only closes the dialog.
				if (callback != null) {
					callback.confirmQuitGame();
				}
			}
		});
		builder.setNegativeButton(ResourceUtil.getStringId(activity, "dk_exit_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The caller must call show; this only builds the dialog.
		return builder.create();
	}
}
