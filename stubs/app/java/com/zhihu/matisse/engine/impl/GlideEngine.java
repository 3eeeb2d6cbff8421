/*
 * Stand-in for Matisse's GlideEngine, the image engine its grid screen draws thumbnails with (see
 * SelectionCreator): the platform's picker draws its own, so it has nothing to do.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
