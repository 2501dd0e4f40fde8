/*
 * Maps Activity lifecycle callbacks onto the MIDlet ones. onCreate registers the activity with
 * Tool first. Each later onStart calls startApp and each onPause calls pauseApp, so both may run
 * many times.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalsavel.common.Tool;

/**
 * A MIDlet run as an Android Activity: the activity's start is the MIDlet's startApp, its pause
 * is pauseApp. The MIDlet ends itself with destroyApp followed by notifyDestroyed.
 */
public abstract class MIDlet extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Canvases and the drawing helpers take their context from here.
		Tool.setActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/**
	 * Tells the host the MIDlet has ended: the activity finishes.
	 */
	public final void notifyDestroyed() {
		// finish only asks the system to close the activity; destroyApp is not called from here.
		finish();
	}

	/**
	 * Hands the URL to whatever the system opens it with. Returns false: the MIDlet need not exit
	 * first.
	 */
	public final boolean platformRequest(String url) {
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException to
		// the caller.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}
}
