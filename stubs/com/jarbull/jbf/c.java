/*
 * Stand-in for the maker's J2ME framework (com.jarbull.jbf), which can't be had: the base canvas
 * of the game's screens, written from its callers only.
 */
package com.jarbull.jbf;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class c extends GameCanvas implements Runnable {
    /** True while the canvas lives; the game loop runs while it is set. */
    public boolean active = true;
    private boolean flushing;

    protected c() {
        super(false);
    }

    /**
     * MicroEmulator flushes through paint, and the game's paint draws a frame and flushes again:
     * a flush made while one is under way is left out.
     */
    public void flushGraphics() {
        if (!flushing) {
            flushing = true;
            try {
                super.flushGraphics();
            } finally {
                flushing = false;
            }
        }
    }
}
