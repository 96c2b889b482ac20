/*
 * Carries server status between components as broadcasts. The static senders put a command code
 * under CMD_KEY, and an instance registered on an HttpServerActivity turns each code back into one
 * of that activity's callbacks. Senders and receiver must agree on the action string and on the
 * codes 1 to 4.
 */
package com.elravan.gallerylock.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Server status broadcast receiver.
 */
public class ServerStatusReceiver extends BroadcastReceiver {

    private HttpServerActivity activity;

    //  Help static method:

    // A - sent to start server command.
    public static void sendStartCommand(Context context) {
        ServerStatusReceiver.sendCommand(context, 1);
    }

    // B - send the server already started command.
    public static void sendHasStartedCommand(Context context) {
        ServerStatusReceiver.sendCommand(context, 2);
    }

    // C - send the server has stopped the command.
    public static void sendStopCommand(Context context) {
        ServerStatusReceiver.sendCommand(context, 3);
    }

    // D - send server error, stop command.
    public static void sendErrorCommand(Context context) {
        ServerStatusReceiver.sendCommand(context, 4);
    }

    private static void sendCommand(Context context, int command) {
        // The action string must match the filter in register and the check in onReceive, or the
        // command is never delivered.
        Intent intent = new Intent("com.yanzhenjie.andserver.receiver");
        intent.putExtra("CMD_KEY", command);
        context.sendBroadcast(intent);
    }
   
    public ServerStatusReceiver(HttpServerActivity activity) {
        this.activity = activity;
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter("com.yanzhenjie.andserver.receiver");
        // Only broadcasts sent while registered arrive. Call unregister once per register, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        activity.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.yanzhenjie.andserver.receiver".equals(intent.getAction())) {
            // A broadcast without CMD_KEY yields 0, which matches no case and is ignored, as are
            // codes above 4.
            int cmd = intent.getIntExtra("CMD_KEY", 0);
            switch (cmd) {
                case 1:
                    activity.serverStart();
                    break;
                case 2:
                    activity.serverHasStarted();
                    break;
                case 3:
                    activity.serverStop();
                    break;
                case 4:
                    activity.serverError();
                    break;
            }
        }
    }
}
