/*
 * Wraps a list of message threads together with contact and preview counts and a result string.
 * Both counts start at zero and the list starts empty, while result has no default and stays null
 * until set.
 */
package jp.garlarel.model;

import java.util.ArrayList;

public class MessageThreads {

    private int contact_count = 0;
    /**
     * The setter replaces the list reference outright, so callers holding the old list see no
     * later changes.
     */
    private ArrayList<MessageThread> message_threads = new ArrayList();
    private int preview_count = 0;
    private String result;

    public int getContact_count() {
        return contact_count;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }

    public ArrayList<MessageThread> getMessage_threads() {
        return message_threads;
    }

    public void setMessage_threads(ArrayList<MessageThread> message_threads) {
        this.message_threads = message_threads;
    }

    public int getPreview_count() {
        return preview_count;
    }

    public void setPreview_count(int preview_count) {
        this.preview_count = preview_count;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
