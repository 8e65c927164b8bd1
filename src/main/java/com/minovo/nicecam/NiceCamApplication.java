package com.minovo.nicecam;

import android.app.Application;

/**
 * Root of the app's Application chain: Application -> NiceCamApplication ->
 * JBCMultiDexApplication (activity tracking) -> RookieApplication (the app object).
 */
public class NiceCamApplication extends Application {
}
