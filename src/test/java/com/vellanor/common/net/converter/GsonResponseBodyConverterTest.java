/*
 * Builds the app's Gson converter for BasicResponse<String> and feeds it raw JSON to check the
 * envelope rules: code "0" keeps data, any other code throws ServerResponseException carrying the
 * server's msg, and code "9999" also posts an Event with action loginOut_9999 on the default
 * EventBus. The test instance subscribes itself only inside the 9999 test and records each event's
 * action in a list.
 */
package com.vellanor.common.net.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.exception.ServerResponseException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/** The envelope rules every backend answer goes through. */
@RunWith(RobolectricTestRunner.class)
public class GsonResponseBodyConverterTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> actions = new ArrayList<>();

    /**
     * Public and annotated so EventBus finds it on registration; it receives every Event posted
     * while the instance is registered.
     */
    @Subscribe
    public void onEvent(Event<?> event) {
        actions.add(event.getAction());
    }

    private Object convert(String json) throws Exception {
        // The anonymous TypeToken subclass keeps the generic type BasicResponse<String>, which a
        // plain class literal would lose.
        Converter<ResponseBody, ?> converter = GsonConverterFactory.create(new Gson())
                .responseBodyConverter(new TypeToken<BasicResponse<String>>() { }.getType(), null, null);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void successKeepsTheData() throws Exception {
        BasicResponse<?> response = (BasicResponse<?>) convert("{\"code\":\"0\",\"msg\":\"success\",\"data\":\"x\"}");
        assertTrue(response.isSuccess());
        assertEquals("x", response.getData());
    }

    @Test
    public void code9999PostsTheForcedLogout() throws Exception {
        // Registered before converting so the logout event is not missed, and unregistered in
        // finally so the shared default bus does not keep this instance into later tests.
        EventBus.getDefault().register(this);
        try {
            try {
                convert("{\"code\":\"9999\",\"msg\":\"token invalid\"}");
                // Reached only if convert returned instead of throwing.
                fail();
            } catch (ServerResponseException e) {
                assertEquals("token invalid", e.getMessage());
            }
            // A plain @Subscribe method runs on the posting thread, so the event is already
            // recorded when convert throws; the exact list also proves it was posted once.
            assertEquals(List.of("loginOut_9999"), actions);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void anErrorCodeThrowsWithTheServersMessage() throws Exception {
        try {
            // An error code other than 9999 is expected to throw with msg as the message.
            convert("{\"code\":\"1001\",\"msg\":\"密码错误\"}");
            fail();
        } catch (ServerResponseException e) {
            assertEquals("密码错误", e.getMessage());
        }
    }
}
