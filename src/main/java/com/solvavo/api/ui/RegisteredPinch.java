/*
 * Holds the recognizer of one continuous gesture registration as a serializable value, fixed when
 * it is constructed.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.ContinuousGestureRecognizer;

import java.io.Serializable;

/**
 * A continuous (pinch) gesture registered on a container.
 */
public class RegisteredPinch implements Serializable {
    public final ContinuousGestureRecognizer recognizer;

    RegisteredPinch(ContinuousGestureRecognizer recognizer) {
        this.recognizer = recognizer;
    }
}
