package com.github.hiteshsondhi88.libffmpeg.p;

/**
 * Checked exception carrying only a message.
 */
public class a_2 extends Exception {
    public a_2(String detailMessage) {
        super(detailMessage);
    }
}
