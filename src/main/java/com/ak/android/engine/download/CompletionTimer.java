/*
 * Posts a download's completed state after a short delay: the countdown runs 200 ms, ignores its
 * ticks, and when it finishes marks the notification completed and reposts it through the
 * notifier's NotificationManager.
 */
package com.ak.android.engine.download;

import android.os.CountDownTimer;

final class CompletionTimer extends CountDownTimer {
    final DownloadNotifier notifier;
    final DownloadNotification notification;

    CompletionTimer(final DownloadNotifier notifier,
            final DownloadNotification notification) {
        super(200, 100);
        this.notifier = notifier;
        this.notification = notification;
    }

    @Override
    public final void onFinish() {
        notification.setCompleted();
        notifier.manager.notify(notification.getNotificationId(),
                notification.getBuilder().build());
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
