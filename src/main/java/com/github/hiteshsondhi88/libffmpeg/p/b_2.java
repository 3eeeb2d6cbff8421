package com.github.hiteshsondhi88.libffmpeg.p;

/**
 * Checked exception carrying only a message.
 */
public class b_2 extends Exception {
    public b_2(String detailMessage) {
        super(detailMessage);
    }
}
