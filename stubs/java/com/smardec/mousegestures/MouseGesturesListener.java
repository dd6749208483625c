/*
 * Stand-in for the Smardec Mouse Gestures library, which no registry serves: only the members
 * the project calls.
 */
package com.smardec.mousegestures;

/**
 * Told about mouse gestures: each movement as it is recognised, and the whole gesture when the
 * mouse button is released.
 */
public interface MouseGesturesListener
{
    /**
     * @param gesture the movements of the finished gesture, e.g. "DR" for down then right
     */
    void processGesture(String gesture);

    /**
     * @param currentGesture the movements recognised so far
     */
    void gestureMovementRecognized(String currentGesture);
}
