package cn.norrovia.events;

public class ULEvent {
    public final String type;
    public Object data;
    boolean stopped;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /** No listener after the current one receives this event. */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
