/*
 * Logs each data message the OPPO SDK delivers and then leaves all handling to
 * CompatibleDataMessageCallbackService; it adds no dispatch of its own.
 */
package com.renvozo.library.pushkit;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

import lib.push.kit.PushHelper;

public class OPPOAppPushService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
    	PushHelper.getLogger().debug("OPPO_Log","OPPOAppPushService processMessage");
        super.processMessage(context,dataMessage);
    }
}
