package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import com.galmelix.oss.plugin.boe_aliyun_oss_plugin.BoeAliyunOssPlugin;

/**
 * The app's plugin registrant: adds the app's Flutter plugins to the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new BoeAliyunOssPlugin());
    }
}
