/*
 * Stand-in for Baidu Frontia's application class (com.baidu.frontia.FrontiaApplication), which the
 * game's Application class extends. It is a plain android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
