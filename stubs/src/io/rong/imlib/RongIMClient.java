package io.rong.imlib;

/**
 * Stand-in for the RongCloud IM client library (io.rong.imlib): the message and connect-callback
 * types the app uses. Written from the app's calls; it talks to no server.
 */
public class RongIMClient {

    /**
     * An incoming IM message; only its sender is kept.
     */
    public static class Message {

        private final String senderUserId;

        public Message(String senderUserId) {
            this.senderUserId = senderUserId;
        }

        public String getSenderUserId() {
            return senderUserId;
        }
    }

    /**
     * Told the outcome of RongIM.connect.
     */
    public interface ConnectCallback {

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);

        enum ErrorCode {
            TOKEN_EMPTY("IM账号为空，无法连接");

            private final String message;

            ErrorCode(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
