package com.evtavel.util;

/**
 * A simple class for locking and unlocking threads with a simple notify() or
 * notifyAll().
 */
public class ObjectMonitor  {

    /**
     * This field is neither volatile nor synchronized. Write and read it while holding the same
     * lock used for wait/notify, so the woken thread sees the new value.
     */
    private boolean m_bPassed;

    /**
     * Constructor which sets the current state to false.
     */
    public ObjectMonitor() {
        this(false);
    }

    /**
     * Constructor which sets the current state to the state passed in.
     */
    public ObjectMonitor(boolean bInitialState) {
        m_bPassed = bInitialState;
    }

    /**
     * Set whether this object has been passed or just notify()-ed.
     */
    public void setPassed(boolean bPassed) {
        m_bPassed = bPassed;
    }

    /**
     * Return whether this object has been passed or not.  Note that there is
     * not inherent synchronization on this.  This would generally be done
     * in combination with a wait/notify and a synchronizeable object.
     */
    public boolean isPassed() {
        return m_bPassed;
    }

}
