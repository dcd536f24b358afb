/*
 * Holds the recognizer of one gesture registration as a serializable value, fixed when it is
 * constructed.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.GestureRecognizer;

import java.io.Serializable;

/**
 * A tap, swipe, long-press or pan gesture registered on a container.
 */
public class RegisteredGesture implements Serializable {
    public final GestureRecognizer recognizer;

    RegisteredGesture(GestureRecognizer recognizer) {
        this.recognizer = recognizer;
    }
}
