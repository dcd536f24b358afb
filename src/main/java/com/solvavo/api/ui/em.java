package com.solvavo.api.ui;

import com.solvavo.api.util.af;

import java.io.Serializable;

/**
 * A continuous (pinch) gesture registered on a container.
 */
public class em implements Serializable {
    public final af PK;

    em(af recognizer) {
        PK = recognizer;
    }
}
