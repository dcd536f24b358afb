package com.solvavo.api.ui;

import com.solvavo.api.util.r;

import java.io.Serializable;

/**
 * A tap, swipe, long-press or pan gesture registered on a container.
 */
public class br implements Serializable {
    public final r Hl;

    br(r recognizer) {
        Hl = recognizer;
    }
}
