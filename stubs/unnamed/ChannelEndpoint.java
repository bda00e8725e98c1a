package unnamed;

// Stand-in for the send side of a kotlinx.coroutines channel: trySend, under the app's name.
public interface ChannelEndpoint {
    Object takeResult(Object element);
}
