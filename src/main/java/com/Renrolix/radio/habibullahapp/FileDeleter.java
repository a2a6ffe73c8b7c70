/*
 * Deletes the file at the first given path on a background thread, then hands the outcome to an
 * optional callback on the main thread.
 */
package com.Renrolix.radio.habibullahapp;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and reports the outcome there.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is read; File.delete gives false when the file is missing or can't be
        // removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null callback just drops the result.
        if (callback != null) {
            callback.onDeleted(success);
        }
    }
}
