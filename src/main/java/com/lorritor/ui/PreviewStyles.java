package com.lorritor.ui;

/**
 * Default style attribute and style resource of Preview; 0 means none.
 */
public class PreviewStyles {
    /**
     * Static and mutable, so a change affects every Preview created afterwards.
     */
    public static int defStyleAttr = 0;
    public static int defStyleRes = 0;
}
