/*
 * Decides whether a language may be listed by passing the language's own name to TextBitmapUtil's
 * rendering check.
 */
package com.belrarix.drivingroutefinder.utils;

import android.content.Context;

import com.belrarix.drivingroutefinder.font.TextBitmapUtil;

public class LanguageSupport {
    // A language is offered only when the device can draw its own name.
    public static boolean isSupported(Context context, String languageName) {
        return TextBitmapUtil.isTextRendered(context, languageName);
    }
}
