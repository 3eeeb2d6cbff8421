/*
 * Stand-in for the image engine Matisse's grid screen draws thumbnails with (see SelectionCreator):
 * the platform's picker draws its own, so it has nothing to do.
 */
package com.zhihu.matisse.c.b;

public class a_2 {
}
