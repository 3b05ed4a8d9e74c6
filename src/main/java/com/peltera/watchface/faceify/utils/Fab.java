/*
 * Subclasses FloatingActionButton and overrides nothing; each of its three constructors passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.peltera.watchface.faceify.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * The floating sync button of the settings screen.
 */
public class Fab extends FloatingActionButton {

    public Fab(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, so the button can be declared in XML only
     * while it exists.
     */
    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
