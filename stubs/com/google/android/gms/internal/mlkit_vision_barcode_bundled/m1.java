// A small stand-in for outside code: a message type of Google's barcode SDK that the app only
// names as a field type.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class m1 {
}
