/*
 * Base for the video-calling screens. It gives subclasses a request executor, the shared
 * preferences helper, one reusable non-cancellable progress dialog and action-bar title helpers,
 * and each subclass must name a view to anchor snackbars.
 */
package com.zentezo.hbs.videocalling.activities;

import android.app.ProgressDialog;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.zentezo.hbs.R;
import com.zentezo.hbs.videocalling.utils.QBResRequestExecutor;

public abstract class BaseActivity extends AppCompatActivity {
    protected QBResRequestExecutor requestExecutor = new QBResRequestExecutor();
    protected SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
    private ProgressDialog progressDialog;

    protected abstract View getSnackbarAnchorView();

    public void showProgressDialog() {
        showProgressDialog(R.string.dlg_loading);
    }

    public void showProgressDialog(int messageId) {
        // The dialog is built once and reused, so repeated show calls only change its message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    public void hideProgressDialogBase() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the dismissal to the UI thread, so this can be called from a background thread such as
     * an AsyncTask's doInBackground.
     */
    public void hidePregressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialogBase();
            }
        });
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void initDefaultActionBar() {
        // Leaves the title unchanged when no user is stored.
        if (sharedPrefsHelper.hasQbUser()) {
            setActionBarTitle(sharedPrefsHelper.getQbUser().getFullName());
        }
    }
}
