package unnamed;

// Stand-in for Flutter's MethodChannel.Result, under the app's name: the one reply to a call.
public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
