/*
 * Stand-in for the awareness data access library (com.huawei.hiai.awareness.dataaccess.message):
 * the message beans that are reported to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

/**
 * A message: its session and its content.
 */
public class Message {
    private Session session;
    private Content content;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
