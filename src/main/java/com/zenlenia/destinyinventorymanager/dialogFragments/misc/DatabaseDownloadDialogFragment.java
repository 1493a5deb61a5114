/*
 * Downloads a zipped manifest database from bungie.net while showing a dialog the user cannot
 * cancel, writes the zip's first entry over the database file, saves a code for the installed
 * version in preferences and reports the outcome to a listener. The version and the relative URL
 * come from the fragment arguments, read in onViewCreated, which starts the download at once. The
 * Volley answer arrives on the main thread, the unzip runs in an AsyncTask, and its result comes
 * back to the main thread in onPostExecute. Every path, success or failure, ends in returnResult,
 * which tells the listener and closes the dialog.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.api.LoginCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.database.SqlLiteOpenHelper;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import eightbitlab.com.blurview.BlurView;

/**
 * Dialog that downloads the Destiny 2 manifest database, unzips it to where
 * SqlLiteOpenHelper opens it and records its version
 */
public class DatabaseDownloadDialogFragment extends DialogFragment {

    /**
     * Built in the public no-argument constructor, which the framework needs to recreate the
     * fragment.
     */
    private final CommonFunctions mCommonFunctions;

    /**
     * Optional; returnResult checks for null, so a dialog without a listener still closes when
     * done.
     */
    private DatabaseUpdateListener mDatabaseUpdateListener;

    public DatabaseDownloadDialogFragment() {
        mCommonFunctions = new CommonFunctions();
    }

    public interface DatabaseUpdateListener {
        void onDatabaseUpdated(ActionResult actionResult);
    }

    public void setDatabaseUpdateListener(DatabaseUpdateListener databaseUpdateListener) {
        mDatabaseUpdateListener = databaseUpdateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled the dialog can only close through returnResult, so the user cannot
        // leave while the database file is being replaced.
        setCancelable(false);

        return inflater.inflate(R.layout.fragment_database_download_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BlurView blurView = view.findViewById(R.id.blur_view_database_download);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);

        final TextView textViewTitle = view.findViewById(R.id.text_view_database_download_title);
        textViewTitle.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewTitle.setText("UPDATING DATABASE");

        final TextView textViewBody = view.findViewById(R.id.text_view_database_download_body);
        textViewBody.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        textViewBody.setText("Downloading the latest Destiny 2 database. This only happens when Bungie updates the game.");

        Bundle arguments = getArguments();
        // The arguments bundle must hold both keys; the URL is a path that downloadDatabase
        // prefixes with the host.
        downloadDatabase(arguments.getString("database_download_version"),
                arguments.getString("database_download_url"));
    }

    private void downloadDatabase(String version, String url) {
        // The application context outlives this fragment, so the request and the background task
        // can finish after the dialog's activity is gone.
        final Context context = getContext().getApplicationContext();
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, "https://www.bungie.net" + url,
                error -> returnResult(new ActionResult("error", "volley_error", "123"))) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The body is kept as raw bytes; nothing is parsed here.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                // The saved code is version and URL joined: version "v1" with URL "/db.zip" gives
                // "v1/db.zip", so a change in either gives a new code.
                unzipDatabase(context, response, version + url);
            }
        };
        // Caching is off so the whole zip is not also stored in Volley's cache.
        request.setShouldCache(false);
        LoginCalls.getRequestQueue(context).add(request);
    }

    private void unzipDatabase(Context context, byte[] zip, String databaseCode) {
        new AsyncTask<Void, Void, ActionResult>() {
            @Override
            protected ActionResult doInBackground(Void... voids) {
                //the zip holds one file: the sqlite database
                File databaseFile = context.getDatabasePath(ApiHelperFunctions.MANIFEST_DATABASE_NAME);
                // The zip bytes are read from memory; only the first entry is used.
                try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip))) {
                    ZipEntry zipEntry = zipInputStream.getNextEntry();
                    // An empty zip gives code "124" before the open database is closed or the file
                    // touched.
                    if (zipEntry == null) {
                        return new ActionResult("error", "unzip_error", "124");
                    }
                    //close the open database before it is replaced
                    SqlLiteOpenHelper.getInstance(context, ApiHelperFunctions.MANIFEST_DATABASE_NAME).close();
                    // On a fresh install the databases directory may not exist yet.
                    databaseFile.getParentFile().mkdirs();
                    try (FileOutputStream outputStream = new FileOutputStream(databaseFile)) {
                        byte[] buffer = new byte[64 * 1024];
                        // ZipInputStream.read returns -1 at the end of the entry, which stops the
                        // loop; up to 64 KB are copied per pass.
                        for (int read; (read = zipInputStream.read(buffer)) > 0; ) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write failure gives code "124" and skips the preference below, so
                    // the stored code stays the previous one.
                    return new ActionResult("error", "unzip_error", "124");
                }
                // commit writes at once on this background thread, and only after the file is
                // fully written, so the code names a database that is in place.
                context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                        .putString("d2_manifest_code", databaseCode).commit();
                return new ActionResult("success", "", "");
            }

            @Override
            protected void onPostExecute(ActionResult actionResult) {
                returnResult(actionResult);
            }
        }.execute();
    }

    /**
     * Runs on the main thread, from the Volley error callback or onPostExecute.
     */
    private void returnResult(ActionResult actionResult) {
        if (mDatabaseUpdateListener != null) {
            mDatabaseUpdateListener.onDatabaseUpdated(actionResult);
        }
        // The result can arrive after the activity saved its state, when a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The dialog takes 90% of the screen width: 1080 pixels give 972.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
