package io.lorrerel.common;

/**
 * An update or maintenance state: the message to show, the url to open and, for maintenance, its
 * window. The payload is what the interrupted call would have answered, such as the user info.
 */
public class LorreRelAppStatus {
    private final String message;
    private final String url;
    private final String startedAt;
    private final String endedAt;
    private Object resultPayload;

    public LorreRelAppStatus(String message, String url, String startedAt, String endedAt) {
        this.message = message;
        this.url = url;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getEndedAt() {
        return endedAt;
    }

    public Object getResultPayload() {
        return resultPayload;
    }

    public void setResultPayload(Object resultPayload) {
        this.resultPayload = resultPayload;
    }
}
