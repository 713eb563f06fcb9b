/*
 * Exposes the questionnaire feature to the SDK router as a provider, forwarding both router entry
 * points to the MsQuestionnaireApiLogic singleton and logging each call; the Uri passed to
 * isEnable is ignored, while openQuestionnaire hands it on with the callback.
 */
package com.ms.sdk.plugin.questionnaire;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

public class MsQuestionnaireProvider implements IProvider {
    private static final String TAG="d5g-MsQuestionnaireProvider";

    /**
     * Nothing is set up here, so the provider holds no state of its own and every request is
     * answered through the shared singleton.
     */
    @Override
    public void load(Context context) {

    }

    /**
     * 是否开启问卷调查
     *
     * @return 是否开启问卷调查
     */
    public boolean isEnable(Context context, Uri uri) {
        MSLog.i(TAG,"isEnable");
        return MsQuestionnaireApiLogic.getInstance().isEnable(context);
    }

    /**
     * 打开问卷调查
     */
    public void openQuestionnaire(Context context,  Uri uri,final SDKRouterCallBack callback) {
        MSLog.i(TAG,"opensQuestionnaire");
        MsQuestionnaireApiLogic.getInstance().openQuestionnaire(context,uri,callback);

    }
}
