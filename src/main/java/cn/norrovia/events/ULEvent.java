package cn.norrovia.events;

public class ULEvent {
    public String type;
    public Object data;
    private boolean stopped = false;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void stopImmediatePropagation() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
