/*
 * Holds one captured image's bytes in a static field shared by all code in the process.
 */
package com.belnelor.yitu;

public class ImageBuffer {

    public static byte[] imageBytes;
}
