package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 按名字调度/取消定时任务
 */
public class ScheduledManager {
    private static ScheduledManager instance;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final HashMap<String, ScheduledFuture<?>> name_2_future = new HashMap<>();

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        cancel(trigger.getName());
        long delay = Math.max(0, trigger.getDate().getTime() - System.currentTimeMillis());
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    // 只移除自己：同名任务可能已被重新调度
                    if (name_2_future.get(trigger.getName()) == self[0]) {
                        name_2_future.remove(trigger.getName());
                    }
                }
                trigger.getJob().execute(trigger);
            }
        }, delay, TimeUnit.MILLISECONDS);
        name_2_future.put(trigger.getName(), self[0]);
    }

    public synchronized void cancel(String name) {
        ScheduledFuture<?> future = name_2_future.remove(name);
        if (future != null) {
            future.cancel(false);
        }
    }
}
