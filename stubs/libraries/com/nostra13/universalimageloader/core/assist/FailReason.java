/*
 * Stand-in for Universal Image Loader's FailReason (com.nostra13.universalimageloader): handed to
 * ImageLoadingListener.onLoadingFailed; the app never reads it, so it carries nothing.
 */
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
}
