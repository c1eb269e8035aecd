package cn.norrovia.utils;

import java.util.LinkedList;

public class ULQueue {
    private final LinkedList<Object> list = new LinkedList<>();

    public synchronized void enQueue(Object item) {
        list.addLast(item);
    }

    public synchronized Object deQueue() {
        return list.isEmpty() ? null : list.removeFirst();
    }
}
