/*
 * Stand-in for the Smardec Mouse Gestures library, which no registry serves: only the members
 * the project calls.
 */
package com.smardec.mousegestures;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Recognises mouse gestures made anywhere in the application while the right mouse button is
 * held down. A gesture is a string of movements, "U", "D", "L" and "R": a movement counts once
 * the mouse has gone 30 pixels in that direction, and is added only when it differs from the
 * previous one. Listeners hear of each new movement, and of the gesture on release.
 */
public class MouseGestures
{
    private static final int GRID = 30;

    private final CopyOnWriteArrayList<MouseGesturesListener> listeners = new CopyOnWriteArrayList<MouseGesturesListener>();
    private final StringBuilder gesture = new StringBuilder();
    private Point start;
    private boolean started;

    private final AWTEventListener eventListener = new AWTEventListener()
    {
        public void eventDispatched(AWTEvent event)
        {
            if (event instanceof MouseEvent)
                handle((MouseEvent) event);
        }
    };

    public void addMouseGesturesListener(MouseGesturesListener listener)
    {
        listeners.addIfAbsent(listener);
    }

    public void removeMouseGesturesListener(MouseGesturesListener listener)
    {
        listeners.remove(listener);
    }

    /** Starts listening to the application's mouse events. */
    public synchronized void start()
    {
        if (started)
            return;
        started = true;
        Toolkit.getDefaultToolkit().addAWTEventListener(eventListener,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /** Stops listening. */
    public synchronized void stop()
    {
        if (!started)
            return;
        started = false;
        Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
    }

    void handle(MouseEvent e)
    {
        switch (e.getID())
        {
        case MouseEvent.MOUSE_PRESSED:
            if (SwingUtilities.isRightMouseButton(e))
            {
                start = e.getLocationOnScreen();
                gesture.setLength(0);
            }
            break;
        case MouseEvent.MOUSE_DRAGGED:
            if (start != null && SwingUtilities.isRightMouseButton(e))
                movedTo(e.getLocationOnScreen());
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (start != null && SwingUtilities.isRightMouseButton(e))
            {
                start = null;
                if (gesture.length() > 0)
                {
                    String g = gesture.toString();
                    gesture.setLength(0);
                    for (MouseGesturesListener l : listeners)
                        l.processGesture(g);
                }
            }
            break;
        default:
            break;
        }
    }

    /** Adds a movement when the mouse has gone far enough from where the last one began. */
    void movedTo(Point p)
    {
        int dx = p.x - start.x;
        int dy = p.y - start.y;
        if (Math.abs(dx) < GRID && Math.abs(dy) < GRID)
            return;
        String move = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? "R" : "L") : (dy > 0 ? "D" : "U");
        start = p;
        if (gesture.length() > 0 && gesture.charAt(gesture.length() - 1) == move.charAt(0))
            return;
        gesture.append(move);
        String current = gesture.toString();
        for (MouseGesturesListener l : listeners)
            l.gestureMovementRecognized(current);
    }
}
