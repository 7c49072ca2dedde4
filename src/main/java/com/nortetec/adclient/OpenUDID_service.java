/*
 * Bound service that hands each binding client a new OpenUdidBinder wrapping this service.
 */
package com.nortetec.adclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.OpenUdidBinder;

public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new OpenUdidBinder(this);
    }
}
