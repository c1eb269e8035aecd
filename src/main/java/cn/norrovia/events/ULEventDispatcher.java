package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ULEventDispatcher {
    private static ULEventDispatcher instance;
    private final HashMap<String, List<Listener>> listeners = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    /**
     * 添加监听，优先级高的先收到，同优先级按添加顺序
     */
    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        int index = 0;
        while (index < list.size() && list.get(index).priority >= priority) {
            index++;
        }
        list.add(index, new Listener(priority, callBack));
    }

    /**
     * 派发事件，返回是否有监听者中止了事件
     */
    public boolean dispatchEventWith(String type, Object data) {
        List<Listener> list;
        synchronized (this) {
            List<Listener> current = listeners.get(type);
            if (current == null) {
                return false;
            }
            list = new ArrayList<>(current);
        }
        ULEvent event = new ULEvent(type, data);
        for (Listener listener : list) {
            listener.callBack.callEvent(event);
            if (event.isStopped()) {
                return true;
            }
        }
        return false;
    }
}
