package com.elnevan.lite.download.listener;

/**
 * Hears how a download goes. Every call arrives on the main thread.
 */
public interface HttpProgressOnNextListener<T> {
    /** The file is complete at its save path. */
    void onNext(T t);

    /** The download is over, after onNext or onError. */
    void onComplete();

    /** read bytes of count written so far; count is -1 when the server sends no length. */
    void updateProgress(long read, long count);

    void onError(Throwable t);
}
