package com.galmelix.dhealth.mvp.view.jpush;

import cn.jpush.android.service.JCommonService;

/**
 *继承Jpush service
 */
public class MyJpushService  extends JCommonService {

}
