package io.flutter.view;

// Stand-in for the Flutter embedding's accessibility bridge, under the name the app gives it.
public class b {
}
