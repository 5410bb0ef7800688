/*
 * Shows an update dialog, downloads a new APK on a background thread and passes it to the system
 * installer once its package name and signatures match the running app. The confirm button may
 * first clear stored login data, then deletes two cache folders and starts downloadApk. The close
 * button sets the shared cancelled flag and either exits the process or ends the splash animation.
 * The download thread never touches views itself: it posts codes 1, 2 and 3 to handler, which
 * updates the progress bar, dismisses the dialog and calls installApk, or shows a failure toast.
 * Call showUpdateDialog before any download so that progressBar exists when code 1 arrives.
 */
package com.galmelix.dhealth.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.activity.SplashActivity;
import com.galmelix.dhealth.v4.MallHelper;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 软件更新的工具类
 */
public class UpdateManager {

    /*保存各种地址*/
    private static final String updateDir = "/" + Environment.getExternalStorageDirectory() + "/updateAPK/";
    /**
     * Download and install share this one fixed file, so each new download overwrites the previous
     * package.
     */
    private static final String apkPath = UpdateManager.updateDir + "apkName.apk";

    private ProgressBar progressBar;
    private Dialog updateDialog;
    private Context context;
    /**
     * Percentage written by the download thread and read by handler when it receives code 1.
     */
    private int progress;
    private String downloadUrl = null;
    /**
     * Set by the close button; the download loop checks it after each chunk and stops without
     * sending code 2, so no install starts.
     */
    private boolean cancelled = false;
    private String versionName = null;
    private boolean forceUpdate;
    private String updateStatus = "";

    /**
     * forceUpdate is unboxed into the primitive field, so a null value throws here.
     */
    public UpdateManager(Context context, String versionName, String downloadUrl, Boolean forceUpdate, String msg, String updateStatus) {
        this.context = context;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpdate;
        this.updateStatus = updateStatus;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this UpdateManager. That thread must have a Looper, and messages posted from the download
     * thread are handled there, where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    installApk();
                    break;
                case 3:
                    Toast.makeText(context, "更新失败，请试着打开设置中存储权限再试试一下哦", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 显示更新dialog
     *
     * @param context 上下文
     */
    public void showUpdateDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        final TextView confirm = v.findViewById(R.id.tv_update);
        final ImageView cancle = v.findViewById(R.id.iv_close);
        final TextView tv_version = v.findViewById(R.id.tv_version);
        progressBar = v.findViewById(R.id.update_progress);
        tv_version.setText(versionName);

        updateDialog = new Dialog(context);

        updateDialog.setContentView(v);
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateDialog.show();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int mWidth = wm.getDefaultDisplay().getWidth();
        // Integer division comes first: a 1080-pixel-wide display gives 1080 / 4 = 270, times 3 =
        // 810 pixels, and a 1081-pixel display also gives 810.
        updateDialog.getWindow().setLayout((mWidth / 4) * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses can't close the dialog, so the close icon is the only way out apart from a
        // finished download.
        updateDialog.setCancelable(false);
        //确认更新
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside these listeners, context is the method parameter, which shadows the
                // field, so the preferences and the SplashActivity cast below use the dialog's
                // context. A fast repeat click only shows a toast.
                if (!ClickUtils.isFastDoubleClick(R.id.bt_update)) {
                    //状态为1时清空本地登录数据
                    if ("1".equals(updateStatus)) {
                        // Status 1 signs out of analytics, clears the stored user, overwrites the
                        // last login time with a fixed value, blanks four family and
                        // blood-pressure keys and resets the mall helper before the download.
                        MobclickAgent.onProfileSignOff();
                        UserManager.clearUserInfo();
                        //更新时间
                        SharedPreferences tPreferences = context.getSharedPreferences("LastLoginTime", 0);
                        SharedPreferences.Editor tEditor = tPreferences.edit();
                        tEditor.putString("LoginTime", "2017-04-08");
                        tEditor.commit();
                        SpUtils.putString("family_code", "");
                        SpUtils.putString("family_relation", "");
                        SpUtils.putString("family_report_code", "");
                        SpUtils.putString("bp_value", "");
                        MallHelper.INSTANCE.reset();
                    }

                    String my_AB_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.galmelix.dhealth/files/DigitalBodyOther/";
                    //新建AB删除路径
                    String my_AB_del_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.galmelix.dhealth/files/DigitalBodyAB/";
                    // Both folders under the app's external files area are removed before the
                    // download, whether or not the status is 1.
                    FileUtils.deleteDir(my_AB_path);
                    FileUtils.deleteDir(my_AB_del_path);

                    // Hiding the confirm button stops a second download thread from being started
                    // from this dialog.
                    confirm.setVisibility(View.GONE);

                    progressBar.setVisibility(View.VISIBLE);

                    downloadApk();
                } else {
                    ToastUtils.showToast("请勿重复点击");
                }

            }
        });
        //取消更新
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                updateDialog.dismiss();
                //强制更新时按下取消就退出程序
                if (forceUpdate) {
                    // Ends the whole process, so a forced update can't be skipped.
                    System.exit(0);
                } else {
                    //不是强制更新就结束启动页动画
                    SplashActivity splashActivity = (SplashActivity) context;
                    // When the update is optional, the context given to showUpdateDialog must be a
                    // SplashActivity, or this cast throws ClassCastException.
                    splashActivity.endAnimation();
                }
            }
        });
    }

    //新建线程下载文件
    public void downloadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream ins = null;
                FileOutputStream outStream = null;
                try {
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Denominator for progress; for example, with a length of 2048 and a first
                    // read of 1024 bytes, progress becomes 50.
                    int length = conn.getContentLength();
                    ins = conn.getInputStream();
                    File file = new File(updateDir);
                    if (!file.exists()) {
                        // mkdir creates only the last folder, not any missing parents.
                        file.mkdir();
                    }
                    String apkFile = UpdateManager.apkPath;
                    File ApkFile = new File(apkFile);
                    outStream = new FileOutputStream(ApkFile);
                    //存储已经读到现在的总长度
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    do {
                        // read returns -1 at end of stream, which the check below catches; the
                        // progress computed on that pass uses count lowered by one.
                        int numread = ins.read(buffer);
                        count += numread;
                        progress = (int) (((float) count / length) * 100);
                        handler.sendEmptyMessage(1);
                        // Only the end of the stream sends code 2, so install runs only after a
                        // full read.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        //写入输出输入流
                        outStream.write(buffer, 0, numread);
                    } while (!cancelled);
                    // These closes run on success; the finally block closes again, and
                    // closeQuietly swallows any IOException from that.
                    outStream.close();
                    ins.close();
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a network error or a write error, reaches
                    // the user as the code 3 toast on the handler's thread.
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } finally {
                    closeQuietly(outStream);
                    closeQuietly(ins);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Closes a possibly null stream and discards IOException, so cleanup in a finally block can't
     * throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    //安装apk
    public void installApk() {
        File file = new File(UpdateManager.apkPath);
        // A missing file ends the call silently, with no message.
        if (!file.exists()) {
            return;
        }
        // A package that fails the check is deleted and reported with the same toast as a download
        // failure.
        if (!isSignedAsCurrentApp(file)) {
            file.delete();
            handler.sendEmptyMessage(3);
            return;
        }
        if (UpdateManager.apkPath.endsWith(".apk")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File files = new File(UpdateManager.apkPath);
                // From Android N, file URIs may not be passed to other apps, so a content URI is
                // built. Its authority, the package name plus .fileprovider, must match a
                // FileProvider declared in the manifest.
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", files);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the installer read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                //跳转到未知来源设置界面
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later, the installer is started first; if the app may not
                    // request installs, the settings page is opened as well.
                    boolean b = context.getPackageManager().canRequestPackageInstalls();
                    if (!b) {
                        //跳转到未知来源权限设置页面
                        openUnknownSourceSettings();
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.fromFile(new File(UpdateManager.apkPath)),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    // 安装包须与当前应用包名及签名一致
    private boolean isSignedAsCurrentApp(File apk) {
        PackageManager pm = context.getPackageManager();
        // Reads the archive's package info with signatures; null means the file couldn't be parsed
        // as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // An archive with no signatures is rejected rather than matched.
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order doesn't matter: for example, [A, B]
            // matches [B, A] but not [A].
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the running app's own package can't be found, that counts as a mismatch.
            return false;
        }
    }

    // 当前应用跳转到未知来源权限设置页面
    private void openUnknownSourceSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);//开启权限设置界面

        // NEW_TASK lets the activity start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
