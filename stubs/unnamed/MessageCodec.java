package unnamed;

import java.nio.ByteBuffer;

// Stand-in for Flutter's MessageCodec: a message to and from the bytes of a channel.
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
