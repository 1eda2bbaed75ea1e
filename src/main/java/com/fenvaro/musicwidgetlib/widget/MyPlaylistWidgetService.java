/*
 * Supplies the widget's collection views: each bind request gets a new PlaylistRemoteViewsFactory
 * built from the application context and the binding intent. Binding and starting defer to
 * RemoteViewsService.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

public class MyPlaylistWidgetService extends RemoteViewsService {

    @Override
    public IBinder onBind(Intent intent) {
        return  super.onBind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PlaylistRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
