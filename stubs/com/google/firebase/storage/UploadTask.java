/* Stand-in for the Firebase Storage SDK (not served here): later on the main thread, copies the
 * Uri's bytes into the bucket folder, reports progress and succeeds, or fails. */
package com.google.firebase.storage;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final TaskCompletionSource<TaskSnapshot> mSource = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> mTask = mSource.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> mProgressListeners = new ArrayList<>();

    public static class TaskSnapshot {

        private final long mByteCount;
        private final Uri mDownloadUrl;

        TaskSnapshot(long byteCount, Uri downloadUrl) {
            mByteCount = byteCount;
            mDownloadUrl = downloadUrl;
        }

        /** The stored copy's file Uri. */
        public Uri getDownloadUrl() {
            return mDownloadUrl;
        }

        public long getBytesTransferred() {
            return mByteCount;
        }

        public long getTotalByteCount() {
            return mByteCount;
        }
    }

    UploadTask(final Uri source, final String path) {
        new Handler(Looper.getMainLooper()).post(() -> upload(source, path));
    }

    private void upload(Uri source, String path) {
        TaskSnapshot done;
        Application app = ActivityThread.currentApplication();
        File target = new File(app.getFilesDir(), "firebase-storage/" + path);
        target.getParentFile().mkdirs();
        try (InputStream in = app.getContentResolver().openInputStream(source)) {
            long size = Files.copy(Objects.requireNonNull(in, "No stream for " + source), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            done = new TaskSnapshot(size, Uri.fromFile(target));
        } catch (IOException | RuntimeException e) {
            // Failures surface as the raw IOException or RuntimeException, where the real SDK
            // fails the task with a StorageException.
            mSource.setException(e);
            return;
        }
        // Progress is reported once, after the whole copy, so bytes transferred always equal the
        // total; the real SDK reports progress repeatedly as the upload goes on.
        for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(mProgressListeners)) {
            listener.onProgress(done);
        }
        mSource.setResult(done);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mTask.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        mTask.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return mTask.addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return mTask.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return mTask.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return mTask.addOnFailureListener(activity, listener);
    }

    @Override
    public boolean isComplete() {
        return mTask.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mTask.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // Nothing cancels this task, as the stub has no cancel, pause or resume, unlike the real
        // UploadTask.
        return mTask.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return mTask.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return mTask.getResult(type);
    }

    @Override
    public Exception getException() {
        return mTask.getException();
    }
}
