package io.flutter.view;

// Stand-in for the Flutter embedding's accessibility bridge.
public class AccessibilityBridge {
}
