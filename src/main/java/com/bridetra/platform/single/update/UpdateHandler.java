/*
 * Receives version-check results on the thread whose Looper this Handler was created with, and
 * turns them into UI on the HuafubaoUpdater it was built with. Only what == 2 is handled. Its arg1
 * picks the outcome: 0 shows a service-error toast, and 1 opens the install dialog with msg.obj as
 * the APK path.
 */
package com.bridetra.platform.single.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridetra.platform.single.util.ResourceUtil;

class UpdateHandler extends Handler {
	final HuafubaoUpdater updater;
	UpdateHandler(HuafubaoUpdater huafubaoUpdater) {
		this.updater = huafubaoUpdater;
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// 版本检测完成
			case 2:
				// The progress dialog is dismissed before either outcome. Any other arg1 only
				// dismisses it.
				this.updater.dismissProgress();
				String result = (String) msg.obj;
				switch (msg.arg1) {
				case 0:
					Toast.makeText(this.updater.context, ResourceUtil.getStringId(this.updater.context, "dk_huafubao_update_service_error"), Toast.LENGTH_LONG)
					.show();
					break;
				case 1:
					// 弹出安装提示
					this.updater.showInstallDialog(this.updater.context, false, result);
					break;
				}
				break;
			}
			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
