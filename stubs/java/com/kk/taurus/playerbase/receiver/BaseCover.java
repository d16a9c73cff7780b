// Stand-in for PlayerBase's BaseCover (the library is not served), with the member names its
// callers use: a view shown over the player that hears the player's events and sends its own.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;

public abstract class BaseCover {
    private static final int LEVEL_LOW = 0;
    private static final int LEVEL_MEDIUM = 32;
    private static final int LEVEL_HIGH = 64;

    private final Context context;
    private final View view;
    /** Set while the cover belongs to a group. */
    ReceiverGroup group;

    public BaseCover(Context context) {
        this.context = context;
        this.view = a(context);
    }

    /**
     * Creates the cover's view.
     */
    public abstract View a(Context context);

    /**
     * The cover level: covers of higher levels lie on top.
     */
    public int e() {
        return d(0);
    }

    /**
     * Called when the cover is added to a group.
     */
    public void f() {
    }

    /**
     * Called when the cover is removed from its group.
     */
    public void g() {
    }

    /**
     * Called when the cover's view is placed over a player.
     */
    protected void c() {
    }

    /**
     * Called when the cover's view is taken off the player.
     */
    protected void d() {
    }

    /**
     * A player event (OnPlayerEventListener codes).
     */
    public abstract void d(int eventCode, Bundle bundle);

    /**
     * A player error.
     */
    public abstract void e(int eventCode, Bundle bundle);

    /**
     * An event sent by another cover of the group.
     */
    public abstract void f(int eventCode, Bundle bundle);

    /**
     * Data from a producer of the group, such as "network_state".
     */
    public void a(String key, Object value) {
    }

    public int levelLow(int priority) {
        return LEVEL_LOW + Math.max(0, Math.min(priority, 31));
    }

    /**
     * A medium cover level.
     */
    public int d(int priority) {
        return LEVEL_MEDIUM + Math.max(0, Math.min(priority, 31));
    }

    /**
     * A high cover level.
     */
    public int e(int priority) {
        return LEVEL_HIGH + Math.max(0, Math.min(priority, 31));
    }

    /**
     * The cover's view.
     */
    public View b() {
        return view;
    }

    /**
     * Sets the visibility of the cover's view.
     */
    public void b(int visibility) {
        view.setVisibility(visibility);
    }

    public View a(int id) {
        return view.findViewById(id);
    }

    public Context i() {
        return context;
    }

    /**
     * The values shared by the group.
     */
    public GroupValue h() {
        return group == null ? null : group.getGroupValue();
    }

    /**
     * The state of the player the cover is shown on, or null when it is not shown.
     */
    public PlayerStateGetter a() {
        return group == null ? null : group.getPlayerStateGetter();
    }

    /**
     * Sends an event to the other covers and to the player's receiver event listeners.
     */
    public void a(int eventCode, Bundle bundle) {
        if (group != null) {
            group.notifyReceiverEvent(this, eventCode, bundle);
        }
    }

    public void requestPause(Bundle bundle) {
        a(OnAssistPlayEventHandler.REQUEST_PAUSE, bundle);
    }

    /**
     * Asks the player to go on (or to play again from "int_data" when it is not paused).
     */
    public void b(Bundle bundle) {
        a(OnAssistPlayEventHandler.REQUEST_RESUME, bundle);
    }

    /**
     * Asks the player to seek to "int_data".
     */
    public void requestSeek(Bundle bundle) {
        a(OnAssistPlayEventHandler.REQUEST_SEEK, bundle);
    }

    /**
     * Asks the player to load the source again and play from "int_data".
     */
    public void d(Bundle bundle) {
        a(OnAssistPlayEventHandler.REQUEST_RETRY, bundle);
    }

    /**
     * Asks the player to play the source again from the start.
     */
    public void e(Bundle bundle) {
        a(OnAssistPlayEventHandler.REQUEST_REPLAY, bundle);
    }
}
