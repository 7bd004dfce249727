/*
 * Stand-in for the controller service app, which runs on the device and reads the paired
 * controllers (it can't be had here). Clients bind to it and register; each call below sends its
 * event to every registered client, as the real service does when a controller acts.
 */
package com.alnofen.gcs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;

import java.util.ArrayList;
import java.util.List;

public class ControllerService extends Service {
    private final List<Messenger> clients = new ArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ControllerEvent.REGISTER) {
            clients.add(msg.replyTo);
        } else if (msg.what == ControllerEvent.UNREGISTER) {
            clients.remove(msg.replyTo);
        }
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public void controller(int player, boolean connected) {
        send(Message.obtain(null, connected ? ControllerEvent.CONNECTED : ControllerEvent.DISCONNECTED, player, 0));
    }

    public void button(int player, CommonCodes code, boolean pressed) {
        send(Message.obtain(null, pressed ? ControllerEvent.PRESSED : ControllerEvent.RELEASED, player, code.ordinal()));
    }

    public void analog(int player, CommonCodes code, float x, float y) {
        Message msg = Message.obtain(null, ControllerEvent.ANALOG, player, code.ordinal());
        Bundle data = new Bundle();
        data.putFloat(ControllerEvent.X, x);
        data.putFloat(ControllerEvent.Y, y);
        msg.setData(data);
        send(msg);
    }

    private void send(Message msg) {
        for (Messenger client : clients) {
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                // The client's process is gone; its binding ends with it.
            }
        }
    }
}
