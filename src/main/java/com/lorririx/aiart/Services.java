/*
 * A started service that cannot be bound: onBind returns null, and START_NOT_STICKY means the
 * system does not restart it after killing the process.
 */
package com.lorririx.aiart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Does no work of its own. ImageGenerateActivityV2 starts it so the process keeps running while
 * the credit of an interrupted generation is deducted, and that deduction stops it.
 */
public class Services extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
