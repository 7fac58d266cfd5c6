/*
 * Static entry for game code to report role data. isSupport always accepts "submitExtraData", so
 * the data always goes to the active channel.
 */
package org.egret.launcher.lzjxjh;

import com.melredor.MelreDorUser;
import com.melredor.sdk.MLUserExtraData;

public class GameInvoke {

    // 上报角色数据，渠道不支持时不上报
    public static void submitExtraData(MLUserExtraData extraData) {
        if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
            MelreDorUser.getInstance().submitExtraData(extraData);
        }
    }
}
