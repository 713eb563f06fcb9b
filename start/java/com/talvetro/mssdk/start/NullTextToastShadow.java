/*
 * Host part: Android accepts Toast.makeText(context, null, duration) and a later setText, as
 * MainApplication does; Robolectric's own shadow throws on the null text. This shadow takes null
 * as empty text and leaves the rest to Robolectric's ShadowToast.
 */
package com.talvetro.mssdk.start;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
