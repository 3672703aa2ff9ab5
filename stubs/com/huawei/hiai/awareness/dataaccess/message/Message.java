/*
 * Stand-in for the awareness data access library (com.huawei.hiai.awareness.dataaccess.message):
 * the message beans that are reported to the awareness service.
 */
package com.huawei.hiai.awareness.dataaccess.message;

import com.huawei.hiai.awareness.dataaccess.DataBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message: its session and its content. As a DataBean, its content text is the bean's own
 * content with "session" and "content" added.
 */
public class Message extends DataBean {
    private Session session;
    private Content content;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        try {
            String base = super.getContent();
            JSONObject json = base == null || base.isEmpty() ? new JSONObject() : new JSONObject(base);
            if (session != null) {
                json.put("session", session.toJson());
            }
            if (content != null) {
                json.put("content", content.toJson());
            }
            return json.toString();
        } catch (JSONException e) {
            return super.getContent();
        }
    }
}
