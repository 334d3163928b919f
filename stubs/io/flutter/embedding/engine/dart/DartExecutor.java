// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart.DartExecutor): the engine's
// messenger. There is no Dart VM here: a test or the start command plays the Dart side through
// callMethod, sendMessage, sentToDart and methodCallsToDart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> messagesToDart = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, Object message) {
        if (message instanceof MethodCall) {
            methodCallsToDart(channel).add((MethodCall) message);
        } else {
            sentToDart(channel).add(message);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart calls a native method; the handler runs on the calling thread. */
    public DartCall callMethod(String channel, String method, Object arguments) {
        DartCall call = new DartCall();
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            call.answer(null);
        } else {
            handler.onMessage(new MethodCall(method, arguments), call::answer);
        }
        return call;
    }

    /** Dart sends a message; the returned list collects the native replies as they come. */
    public List<Object> sendMessage(String channel, Object message) {
        List<Object> replies = Collections.synchronizedList(new ArrayList<>());
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, replies::add);
        }
        return replies;
    }

    /** The messages native code sent to Dart on the channel, in order (a live list). */
    public List<Object> sentToDart(String channel) {
        return messagesToDart.computeIfAbsent(channel, c -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The method calls native code made to Dart on the channel, in order (a live list). */
    public List<MethodCall> methodCallsToDart(String channel) {
        return callsToDart.computeIfAbsent(channel, c -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** What native code answered to a method call from Dart. */
    public static final class DartCall {
        public volatile int answers;
        public volatile Object result;
        public volatile boolean notImplemented;
        public volatile String errorCode;
        public volatile String errorMessage;

        public boolean isAnswered() {
            return answers > 0;
        }

        private synchronized void answer(Object reply) {
            answers++;
            if (reply == null) {
                notImplemented = true;
                return;
            }
            Object[] envelope = (Object[]) reply;
            if (envelope.length == 1) {
                result = envelope[0];
            } else {
                errorCode = (String) envelope[0];
                errorMessage = (String) envelope[1];
            }
        }

        @Override
        public String toString() {
            return "DartCall(answers=" + answers + ", result=" + result + ", notImplemented=" + notImplemented
                    + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage + ")";
        }
    }
}
