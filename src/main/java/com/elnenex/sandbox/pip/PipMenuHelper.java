/*
 * Sits between the floating window and its menu's Messenger. Show and hide become Messages sent to
 * the menu, and the menu's replies come in on the main looper through handleMessage. Until the
 * menu has answered with its own Messenger, every outgoing request is dropped. Codes this class
 * doesn't consume go to the requests callback, whose return value becomes this handler's.
 */
package com.elnenex.sandbox.pip;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The window's side of PipMenuView's Messenger. The menu gets {@link #messenger} (extra
 * "messenger") and answers 105 with its own one, through which the menu is shown (1) and hidden
 * (3). The menu's state (100) is kept; its requests (101 expand, 102 minimise, 104 rotation) go to
 * the given callback.
 */
public class PipMenuHelper implements Handler.Callback {
    /**
     * Built on the main looper, so every message from the menu, and each call into requests, runs
     * on the main thread.
     */
    final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
    private final Handler.Callback requests;
    private Messenger menuMessenger;
    /**
     * Last state the menu reported; it stays 0 until the first 100 arrives, and PipWindowView
     * treats 0 as closed and shows the menu on a tap.
     */
    int menuState;

    public PipMenuHelper(Handler.Callback requests) {
        this.requests = requests;
    }

    public void showMenu(int menuState, Rect stackBounds, Rect movementBounds, boolean allowMenuTimeout,
            boolean resizeMenuOnShow) {
        Bundle args = new Bundle();
        args.putInt("menu_state", menuState);
        args.putParcelable("stack_bounds", stackBounds);
        args.putParcelable("movement_bounds", movementBounds);
        args.putBoolean("allow_timeout", allowMenuTimeout);
        args.putBoolean("resize_menu_on_show", resizeMenuOnShow);
        // The whole Bundle travels in obj; a null movementBounds, as the tap path passes, is
        // stored as null.
        sendToMenu(Message.obtain(null, 1, args));
    }

    public void hideMenu() {
        sendToMenu(Message.obtain(null, 3));
    }

    private void sendToMenu(Message message) {
        // Before 105 arrives there is nobody to send to, so the request is dropped, not queued.
        if (menuMessenger == null) {
            return;
        }
        try {
            menuMessenger.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged; nothing is retried.
            Log.e("PipMenuHelper", "Could not reach the PIP menu", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                menuState = msg.arg1;
                return true;
            case 105:
                // A 105 without replyTo keeps any earlier menu Messenger.
                if (msg.replyTo != null) {
                    menuMessenger = msg.replyTo;
                }
                return true;
            default:
                return requests.handleMessage(msg);
        }
    }
}
