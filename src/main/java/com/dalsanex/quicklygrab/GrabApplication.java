package com.dalsanex.quicklygrab;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dalsanex.quicklygrab.model.Rank;
import com.dalsanex.quicklygrab.model.UserOrder;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import java.util.concurrent.Executor;

import cn.leancloud.LCObject;
import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class GrabApplication extends Application {
    /** Red packets counted so far; mirrored to the preference grab_number. */
    public static int hongbaoNumber;


    @Override
    public void onCreate() {
        super.onCreate();
        hongbaoNumber = SharedPreferencesUtils.getParam(this, "grab_number", 0);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Cloud store callbacks touch the screen, so they arrive on the main thread.
        AppConfiguration.config(true, new AppConfiguration.SchedulerCreator() {
            @Override
            public Scheduler create() {
                return Schedulers.from(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                });
            }
        });
        // The cloud store SDK keeps its local files under the app's own storage.
        String files = getFilesDir() + "/", cache = getCacheDir() + "/";
        AppConfiguration.configCacheSettings(files + "persistFiles", files + "data", cache + "file",
                cache + "PaasKeyValueCache", files + "command", files + "stats", new InMemorySetting());
        LCObject.registerSubclass(UserOrder.class);
        LCObject.registerSubclass(Rank.class);
        // The cloud store's address: a run or test sets the system property to the server it uses.
        LeanCloud.initialize("YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY",
                System.getProperty("leancloud.server", "https://YOUR_LEANCLOUD_SERVER"));
    }
}
