// Stand-in for the Flutter embedding (io.flutter.plugin.common.MessageCodec): a marker, since the
// stand-in messenger passes messages as plain objects.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
