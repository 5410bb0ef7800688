/*
 * Lazily created singleton that listens on EventBus for SettingCallbackEvent and ICGPublishEvent
 * and turns each setting result into a call on a waiting Callback. Callbacks are kept in a map
 * keyed by the decimal text of an event id. A matching SettingCallbackEvent removes the entry and
 * runs it once on the main thread through WorkThreadHelper. release unregisters the listener and
 * drops the instance, so the next getInstance builds and registers a fresh one.
 */
package app.setting.notify;

import app.core.SettingCallbacks;
import app.core.event.BusEvent;
import app.core.event.EventBus;
import ble.util.SdkLogger;
import ble.util.WorkThreadHelper;

import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.SettingCallbackEvent;

import java.util.HashMap;

public class SettingEventHandler implements SettingCallbacks, EventBus.EventListener {
    public static SettingEventHandler getInstance() {
        // The lock serialises creation, so concurrent first callers get one instance and one
        // registration.
        synchronized (lock) {
            if (instance == null) {
                instance = new SettingEventHandler();
                instance.init();
            }
        }
        return instance;
    }

    public void release() {
        EventBus.unregister(this);
        this.callbacks.clear();
        SettingEventHandler.instance = null;
    }

    // 初始化事件监听
    public void init() {
        this.callbacks = new HashMap<>();

        EventBus.register(SettingCallbackEvent.class, this);
        EventBus.register(ICGPublishEvent.class, this);
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof ICGPublishEvent) {
            handlePublishEvent((ICGPublishEvent) event);
        } else if (event instanceof SettingCallbackEvent) {
            handleSettingEvent((SettingCallbackEvent) event);
        }
    }

    private void handlePublishEvent(ICGPublishEvent event) {
        switch (event.type) {
            default:
                break;
        }
    }

    private void handleSettingEvent(SettingCallbackEvent event) {
        SdkLogger.logInfo("SettingMgr", "setting result, mac=%s, code=%s",
                event.device.getMacAddress(), event.code);

        // Converts the id to decimal text, so eventId 42 looks up the key "42".
        String sequence = String.format("%d", event.eventId);
        final Callback callback = this.callbacks.get(sequence);
        final ICConstant.ICSettingCallBackCode code = event.code;
        // The entry is removed before dispatch, so a repeated event with the same id finds nothing
        // and calls no one.
        this.callbacks.remove(sequence);
        if (callback != null) {
            WorkThreadHelper.getInstance().postToMain(new WorkThreadHelper.Task() {
                @Override
                public void run() {
                    callback.onSettingResult(code);
                }
            });
        }
    }

    private static SettingEventHandler instance = null;
    private static final Integer lock = Integer.valueOf(1);

    HashMap<String, Callback> callbacks;
}
