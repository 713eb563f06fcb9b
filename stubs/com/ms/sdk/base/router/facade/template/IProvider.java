/* Stand-in for the publisher SDK's router provider type. */
package com.ms.sdk.base.router.facade.template;

import android.content.Context;

public interface IProvider {
    void load(Context context);
}
