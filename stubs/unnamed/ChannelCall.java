package unnamed;

// Stand-in for Flutter's MethodCall, under the app's name: a method name and its arguments.
public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
