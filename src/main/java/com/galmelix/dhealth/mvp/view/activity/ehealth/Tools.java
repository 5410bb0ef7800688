package com.galmelix.dhealth.mvp.view.activity.ehealth;

import com.vellanor.common.utils.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The token and time stamp that device uploads carry.
 */
public class Tools {

    /** The signed-in user's token. */
    public static String getToken() {
        return UserManager.getUser().getUt();
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
