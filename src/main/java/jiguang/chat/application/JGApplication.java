package jiguang.chat.application;

import android.app.Application;
import android.content.Context;

/**
 * The chat module's application class, which the app's Application extends.
 */
public class JGApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static so code without a context of its own can reach the application context; it is
        // null until onCreate has run.
        context = getApplicationContext();
    }
}
