// Stand-in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger): the link between
// native channels and the Dart side; messages travel as plain Java objects instead of bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message from native code to the Dart side of the channel. */
    void send(String channel, Object message);

    /** Installs (or, with null, removes) the native handler of the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
