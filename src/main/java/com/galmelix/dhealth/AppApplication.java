package com.galmelix.dhealth;

import com.galmelix.dhealth.greendao.DaoMaster;
import com.galmelix.dhealth.greendao.DaoSession;
import com.galmelix.dhealth.greendao.dbsupport.DbOpenHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.unity3d.player.UnityPlayer;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.net.interceptor.BackendInterceptor;

import okhttp3.HttpUrl;

/**
 * Process-wide Application subclass; Android runs onCreate once per process, before any activity
 * is created. It holds the app's database session and the one Unity player the screens share.
 */
public class AppApplication extends BaseApplication {

    private DaoSession daoSession;
    private UnityPlayer unityPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        // The atlas's model downloads; their *.example host follows the backend setting like every other client.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(url -> new FileDownloadUrlConnection(BackendInterceptor.redirect(HttpUrl.get(url)).toString()))
                .commit();
    }

    public static AppApplication getInstance() {
        return (AppApplication) BaseApplication.getInstance();
    }

    /** The application, for callers that set up the shared Unity player. */
    public static AppApplication initPlaceholder() {
        return getInstance();
    }

    /** The shared Unity player, made on first use. */
    public UnityPlayer initConfig() {
        if (unityPlayer == null) {
            unityPlayer = new UnityPlayer(this);
        }
        return unityPlayer;
    }

    public UnityPlayer getUnityPlayer() {
        return initConfig();
    }

    public void setUnityPlayer(UnityPlayer unityPlayer) {
        this.unityPlayer = unityPlayer;
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DbOpenHelper(this, "dhealth.db", null).getWritableDb()).newSession();
        }
        return daoSession;
    }
}
