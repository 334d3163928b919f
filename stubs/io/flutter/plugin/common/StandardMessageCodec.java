// Stand-in for the Flutter embedding (io.flutter.plugin.common.StandardMessageCodec): a marker
// codec; the stand-in messenger passes messages as plain objects.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
}
