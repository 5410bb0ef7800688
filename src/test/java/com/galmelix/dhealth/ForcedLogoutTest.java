package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;

import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** A call that needs a user, made with a token the backend does not know, ends in the app's forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    private final List<String> actions = new ArrayList<>();

    @Subscribe
    public void onEvent(Event<?> event) {
        actions.add(event.getAction());
    }

    @Test
    public void unknownTokenIsLoggedOut() throws Exception {
        BackendServer server = AppTestSupport.startBackend("4.0.6", false);
        User stale = new User();
        stale.setUt("no-such-token");
        UserManager.saveUser(stale);
        EventBus.getDefault().register(this);
        try {
            HealthDataManager.getService().listBloodPressureSugarTargets().blockingFirst();
        } catch (RuntimeException expected) {
            // the converter reports the server's failure after posting the logout
        } finally {
            EventBus.getDefault().unregister(this);
            server.stop();
        }
        assertEquals(List.of("loginOut_9999"), actions);
    }
}
