/*
 * Keeps one shared instance with an ordered list of screen classes, the most recently entered at
 * the end, a bit set of flags, and plain string fields for the user agent, user, session and
 * source. The several enter and leave names all lead to push and remove, and the several flag
 * names to setFlag and clearFlag. Changes to the list and the flags are synchronized on the
 * instance.
 */
package com.evnotra.xji.ncamera.common.logging.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen tracking: the stack of screens the user went through, the state flags the screens set
 * and clear, and the user agent, user and session the tracking is sent under.
 */
public final class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private final List<Class<?>> screens = new ArrayList<Class<?>>();
    private int flags;
    private String userAgent;
    private String userId;
    private String session;
    private String source;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * Removing first keeps each class in the list at most once, so entering a screen again moves
     * it to the end: with [A, B], push(A) gives [B, A].
     */
    public synchronized void push(Class<?> screen) {
        screens.remove(screen);
        screens.add(screen);
    }

    public void enter(Class<?> screen) {
        push(screen);
    }

    public void track(Class<?> screen) {
        push(screen);
    }

    public void setCurrentActivity(Class<?> screen) {
        push(screen);
    }

    public synchronized void remove(Class<?> screen) {
        screens.remove(screen);
    }

    public void leave(Class<?> screen) {
        remove(screen);
    }

    public void exclude(Class<?> screen) {
        remove(screen);
    }

    /**
     * Flags are bits OR-ed together: setFlag(2) then setFlag(4) leaves 6, and a later clearFlag(2)
     * leaves 4. Clearing a bit that is not set changes nothing.
     */
    public synchronized void setFlag(int flag) {
        flags |= flag;
    }

    public void addFlag(int flag) {
        setFlag(flag);
    }

    public void begin(int flag) {
        setFlag(flag);
    }

    public void register(int flag) {
        setFlag(flag);
    }

    public void resume(int flag) {
        setFlag(flag);
    }

    public synchronized void clearFlag(int flag) {
        flags &= ~flag;
    }

    public void removeFlag(int flag) {
        clearFlag(flag);
    }

    public void unregister(int flag) {
        clearFlag(flag);
    }

    public void markCreated() {
    }

    public void markResumed() {
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The statistics session of the signed-in user; "" once logged out. */
    public void update(String session) {
        this.session = session;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
