/*
 * Shows the installed and server versions, downloads the update package through FileService,
 * checks it with ApkVerifier and opens the platform installer on the resulting APK. With
 * updateType 1 the flow runs unattended: initViews starts the download and DownloadCallback
 * installs on success. Otherwise the user taps download, then the install button, which appears
 * only after a download finishes. DownloadCallback writes apkPath and apkLength, which installApk
 * and the size label read. Pressing back shuts down IMBaseService and ends the process instead of
 * returning.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.net.FileService;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.protocol.request.Protocol0x0005;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ApkVerifier;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class UpdateActivity extends Activity implements View.OnClickListener
{
    
    private TextView localVerView;
    
    private TextView serverVerView;
    
    private TextView instructionView;
    
    private TextView fileSizeView;
    
    private Button downloadButton;
    
    private TextView progressText;
    
    private Button installButton;
    
    private ProgressBar progressBar;
    
    private int localVer;
    
    private int serverVer;
    
    private int updateType;
    
    private Context context;
    
    /**
     * apk绝对path
     */
    private String apkPath;
    
    private long apkLength;
    
    private String appName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);
        context = this;
        appName = getString(R.string.app_name);
        // If the app_name string is empty, the label from the package info is used instead. A
        // NameNotFoundException leaves the name unchanged.
        if (appName == null || "".equals(appName))
        {
            try
            {
                PackageInfo pi = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
                appName = pi.applicationInfo.loadLabel(getPackageManager()).toString();
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }
        }
        initViews();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.btn_download:
                startDownload();
                break;
            case R.id.btn_install:
                installApk();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Leaving this screen ends the app. Protocol0x0005 is sent ten times, 100 ms apart, which
     * blocks the main thread for about a second. Then the service releases its resources and
     * stops, and the process is killed.
     */
    @Override
    public void onBackPressed()
    {
        Protocol0x0005 protocol0x0005 = new Protocol0x0005();
        for (int i = 0; i < 10; i++)
        {
            IMBaseService.getInstance().sendProtocol(protocol0x0005);
            try
            {
                TimeUnit.MILLISECONDS.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
            
        }
        IMBaseService.getInstance().releaseResources();
        IMBaseService.getInstance().stopSelf();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        super.onBackPressed();
    }
    
    private void initViews()
    {
        localVerView = (TextView)findViewById(R.id.tv_localver);
        serverVerView = (TextView)findViewById(R.id.tv_serverver);
        instructionView = (TextView)findViewById(R.id.tv_updateInstruction);
        fileSizeView = (TextView)findViewById(R.id.tv_filesize);
        downloadButton = (Button)findViewById(R.id.btn_download);
        installButton = (Button)findViewById(R.id.btn_install);
        progressText = (TextView)findViewById(R.id.tv_up_pb_progress);
        progressBar = (ProgressBar)findViewById(R.id.pb_up_file_download);
        downloadButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        instructionView.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The starting intent must carry localVer, updateType and serverVer. A missing int extra
        // reads as 0.
        localVer = extras.getInt("localVer");
        updateType = extras.getInt("updateType");
        serverVer = extras.getInt("serverVer");
        String local = formatVersion(localVer);
        String server = formatVersion(serverVer);
        localVerView.setText("当前版本号:" + local);
        serverVerView.setText("最新版本号:" + server);
        
        if (updateType == 1)
        {
            downloadButton.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
            startDownload();
        }
        else
        {
            downloadButton.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
        }
    }
    
    private void startDownload()
    {
        // Any APK left from an earlier run under the app name is removed first, so a stale file
        // does not stay beside the new download.
        String path = StoragePaths.updatePath + appName + ".apk";
        File f = new File(path);
        if (f.exists())
        {
            f.delete();
        }
        FileService.downloadUpdate(new DownloadCallback());
    }
    
    private void installApk()
    {
        if (apkPath == null)
        {
            return;
        }
        File file = new File(apkPath);
        if (!file.exists())
        {
            return;
        }
        PreferenceUtils.setClientVersion(context, String.valueOf(serverVer));
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        context.startActivity(install);
    }
    
    /**
     * Turns a packed version number into "a.b.c.d (number)", one byte per part.
     */
    private String formatVersion(int i)
    {
        String result = String.valueOf(i);
        if (result != null && result.length() > 2)
        {
            result = "";
            for (int j = 0; j < 4; j++)
            {
                result = "." + (i >> j * 8 & 0xFF) + result;
                
            }
            int index = result.indexOf(".");
            if (index != -1)
            {
                result = result.substring(index + 1);
            }
        }
        if (result == null || "".equals(result))
        {
            return result;
        }
        return result + " (" + i + ")";
    }
    
    private class DownloadCallback extends com.web.client.http.callback.RequestCallback
    {
        
        @Override
        public void onSuccess(com.web.client.http.ResponseInfo response)
        {
            // The response result is the downloaded package file.
            File file = (File)response.result;
            if (file != null && file.exists())
            {
                File apkFile = null;
                try
                {
                    // On a ZipException a toast reports the failed check and apkFile stays null.
                    // In that case apkPath and apkLength keep their earlier values (length 0 if
                    // none was set), and the downloaded file is not deleted.
                    apkFile = ApkVerifier.verify(file, appName);
                }
                catch (net.lingala.zip4j.exception.ZipException e)
                {
                    Toast.makeText(context, "由于非法的升级包，导致升级包验证失败，请联系管理员", Toast.LENGTH_LONG).show();
                    Log.e(UpdateActivity.class.getName(), "", e);
                }
                if(null != apkFile && apkFile.exists())
                {
                    file.delete();
                    apkPath = apkFile.getAbsolutePath();
                    apkLength = apkFile.length();
                }
                fileSizeView.setVisibility(View.VISIBLE);
                String formateSize = FileUtils.formatSize(apkLength);
                fileSizeView.setText(String.valueOf(formateSize));
            }
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            // In automatic mode installApk is called at once. It returns silently when
            // verification produced no APK.
            if (updateType == 1)
            {
                downloadButton.setVisibility(View.GONE);
                installButton.setVisibility(View.GONE);
                installApk();
            }
            else
            {
                downloadButton.setVisibility(View.GONE);
                installButton.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onFailure(com.web.client.exception.RequestException error, String msg)
        {
            // A failed download removes the partial autoupdate.zip and hides the progress, size
            // and install views. The download button's visibility is left as it was.
            String path = StoragePaths.updatePath + "autoupdate.zip";
            File f = new File(path);
            if (f.exists())
            {
                f.delete();
            }
            instructionView.setVisibility(View.GONE);
            fileSizeView.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context, "升级包下载失败，请重新下载", Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onStart()
        {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            super.onStart();
        }
        
        @Override
        public void onLoading(long total, long current, boolean upload)
        {
            // The percentage uses long arithmetic, so large files do not overflow int: 500000 of
            // 2000000 bytes shows 25%. A total of 0 or less shows 0%.
            String text = "下载中...(" + (total > 0 ? (int)(100L * current / total) : 0) + "%)";
            progressBar.setMax((int)total);
            progressBar.setProgress((int)current);
            progressText.setText(text);
            super.onLoading(total, current, upload);
        }
        
    }
    
}
