/*
 * Stand-in for the Flutter embedding (a host that no registry serves): a native view shown in the Dart
 * side's widget tree.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
