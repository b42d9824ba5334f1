// Stand-in for Google Play services tasks TaskCompletionSource.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final Impl<TResult> task = new Impl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class Impl<TResult> extends Task<TResult> {
        private final Object lock = new Object();
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        void complete(TResult r, Exception e) {
            List<OnCompleteListener<TResult>> toCall;
            synchronized (lock) {
                if (complete) throw new IllegalStateException("Task is already complete");
                complete = true;
                result = r;
                exception = e;
                toCall = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (OnCompleteListener<TResult> l : toCall) dispatch(l);
        }

        private void dispatch(OnCompleteListener<TResult> l) {
            new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        }

        @Override
        public boolean isComplete() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && exception == null;
            }
        }

        @Override
        public boolean isCanceled() {
            // Fixed false: this stub has no way to cancel a task, unlike the real Task.
            return false;
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) throw new IllegalStateException("Task is not yet complete");
                if (exception != null) throw new RuntimeExecutionException(exception);
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            boolean now;
            synchronized (lock) {
                now = complete;
                if (!now) listeners.add(listener);
            }
            if (now) dispatch(listener);
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            return addOnCompleteListener(t -> {
                if (t.isSuccessful()) listener.onSuccess(t.getResult());
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnCompleteListener(t -> {
                if (!t.isSuccessful()) listener.onFailure(t.getException());
            });
        }
    }
}
