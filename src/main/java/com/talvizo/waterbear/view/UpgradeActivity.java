/*
 * Shows the pending app upgrade reported by the Beta module and drives its download. onCreate
 * fills in version, size, date and release notes from Beta.getUpgradeInfo, and sets the start
 * button's label from the current download task. A download listener registered in onCreate and
 * removed in onDestroy updates the progress bar and label while the task runs. The cancel button
 * stops the download and closes the screen.
 */
package com.talvizo.waterbear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvizo.waterbear.BaseApplication;
import com.talvizo.waterbear.R;
import com.talvizo.waterbear.util.DateTimeUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpgradeActivity extends BaseActivity {
    TextView tvVersion, tvSize, tvDate, tvFeature, tvProgress;
    ProgressBar progressBar;
    Button btnStart, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        tvVersion = findViewById(R.id.tv_version);
        tvSize = findViewById(R.id.tv_size);
        tvDate = findViewById(R.id.tv_date);
        tvFeature = findViewById(R.id.tv_feature);
        progressBar = findViewById(R.id.progress_bar);
        tvProgress = findViewById(R.id.tv_progress);
        btnStart = findViewById(R.id.btn_start);
        btnCancel = findViewById(R.id.btn_cancel);
        // The strategy task may be null, in which case updateBtn keeps the label from the layout.
        updateBtn(Beta.getStrategyTask());

        tvVersion.setText(String.format(getResString(R.string.tip_upgrade_version), Beta.getUpgradeInfo().versionName));
        tvSize.setText(String.format(getResString(R.string.tip_upgrade_size), Beta.getUpgradeInfo().fileSize / 1000 / 1000 + "M"));
        tvDate.setText(String.format(getResString(R.string.tip_upgrade_date), DateTimeUtils.getYmdhms(Beta.getUpgradeInfo().publishTime)));
        tvFeature.setText(Beta.getUpgradeInfo().newFeature);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click calls startDownload whatever the label says, and the label is then
                // refreshed from the returned task's status.
                DownloadTask task = Beta.startDownload();
                updateBtn(task);
                task.getStatus();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Beta.cancelDownload();
                finish();
            }
        });

        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                updateBtn(downloadTask);
                // The percentage is saved length over total length, truncated, so 512 of 2048
                // gives 25. A total of 0 with nothing saved gives NaN, which the int cast turns
                // into 0.
                int progress = (int) (100 * ((double) downloadTask.getSavedLength() / (double) downloadTask.getTotalLength()));
                progressBar.setProgress(progress);
                tvProgress.setText(progress + "%");
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                updateBtn(downloadTask);
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String extMsg) {
                updateBtn(downloadTask);
            }
        });
    }

    public void updateBtn(DownloadTask task) {
        if (task == null)
            return;
        // INIT, DELETED and FAILED all offer a fresh start, and any status not listed leaves the
        // label as it was.
        switch (task.getStatus()) {
            case DownloadTask.INIT:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                btnStart.setText(R.string.btn_download_start);
                break;
            case DownloadTask.COMPLETE:
                btnStart.setText(R.string.btn_install);
                break;
            case DownloadTask.DOWNLOADING:
                btnStart.setText(R.string.btn_pause);
                break;
            case DownloadTask.PAUSED:
                btnStart.setText(R.string.btn_download_restart);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the download callbacks from updating this activity's views after it
        // is destroyed.
        Beta.unregisterDownloadListener();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back leaves the app entirely by going to the home screen
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // BaseApplication.exit() runs after the home screen is launched. Because the
                    // case breaks instead of returning true, the key event still goes to the
                    // default dispatch.
                    startActivity(intent);
                    BaseApplication.exit();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
