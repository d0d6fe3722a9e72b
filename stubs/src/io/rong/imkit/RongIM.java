package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM). Written from the app's calls: it talks
 * to no server and opens no chat screen. Unread counts are kept per sender in memory; a test or a
 * run hands in an incoming message with deliverMessage.
 */
public class RongIM {

    private static final RongIM instance = new RongIM();

    /** Unread message count per sender user id. */
    private final Map<String, Integer> unreadCounts = new HashMap<String, Integer>();
    private OnReceiveMessageListener receiveMessageListener;

    /**
     * Told of each incoming message; left is the number of messages still waiting after it.
     */
    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Everything is kept in memory, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    /**
     * An empty or null token fails with TOKEN_EMPTY; any other token connects, and the token itself
     * is the user id.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        // This answers at once on the calling thread; RongCloud's kit answers asynchronously,
        // after reaching its server.
        if (token == null || token.length() == 0) {
            callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_EMPTY);
        } else {
            callback.onSuccess(token);
        }
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (Integer count : unreadCounts.values()) {
            total += count;
        }
        return total;
    }

    /**
     * Marks the conversation with targetUserId as read. No screen is opened.
     */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        unreadCounts.remove(targetUserId);
    }

    /**
     * Delivers one incoming message from senderUserId: it counts as unread for that sender and is
     * handed to the listener, if one is set, on the calling thread.
     */
    public void deliverMessage(String senderUserId) {
        Integer count = unreadCounts.get(senderUserId);
        unreadCounts.put(senderUserId, count == null ? 1 : count + 1);
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(new RongIMClient.Message(senderUserId), 0);
        }
    }
}
