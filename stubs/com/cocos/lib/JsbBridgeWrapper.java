/*
 * Stand-in for the Cocos engine's JS bridge. Native code registers listeners for named script
 * events and sends events back to the script. The script's side, played here by the start and
 * the tests, sends with dispatchEventToNative and receives through setScriptReceiver.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private BiConsumer<String, String> scriptReceiver;

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /** Native to script: hands the event to the script's receiver, if one is set. */
    public void dispatchEventToScript(String eventName, String arg) {
        if (scriptReceiver != null) {
            scriptReceiver.accept(eventName, arg);
        }
    }

    /** The script's side: sends an event to the listeners native code registered for it. */
    public void dispatchEventToNative(String eventName, String arg) {
        List<OnScriptEventListener> list = listeners.get(eventName);
        if (list != null) {
            for (OnScriptEventListener listener : new ArrayList<>(list)) {
                listener.onScriptEvent(arg);
            }
        }
    }

    /** The script's side: receives each event native code sends. */
    public void setScriptReceiver(BiConsumer<String, String> receiver) {
        scriptReceiver = receiver;
    }
}
