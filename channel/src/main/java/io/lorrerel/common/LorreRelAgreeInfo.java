package io.lorrerel.common;

/**
 * What the user agreed to in the agreement dialog.
 */
public class LorreRelAgreeInfo {
    private final boolean agree;

    public LorreRelAgreeInfo(boolean agree) {
        this.agree = agree;
    }

    public boolean isAgree() {
        return agree;
    }
}
