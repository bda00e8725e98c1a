/*
 * Converts between Strings and ByteBuffers as UTF-8 and serves as a MessageCodec through the
 * shared INSTANCE. A null value maps to null in both directions.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringMessageCodec implements MessageCodec {
   public static final StringMessageCodec INSTANCE;
   public static final Charset UTF8;

   public static String decodeBuffer(ByteBuffer buffer) {
      if (buffer == null) {
         return null;
      }
      final int remaining = buffer.remaining();
      byte[] bytes;
      int offset;

      // An array-backed buffer is decoded straight from its backing array without moving the
      // position. A direct buffer is copied out, which consumes its remaining bytes.
      if (buffer.hasArray()) {
         bytes = buffer.array();
         offset = buffer.arrayOffset();
      } else {
         bytes = new byte[remaining];
         buffer.get(bytes);
         offset = 0;
      }
      
      return new String(bytes, offset, remaining, UTF8);
   }

   public static ByteBuffer encodeString(String value) {
      if (value == null) {
         return null;
      }
      byte[] bytes = value.getBytes(UTF8);
      ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
      buffer.put(bytes);
      return buffer;
   }

   @Override
   public final Object decodeMessage(ByteBuffer message) {
      return decodeBuffer(message);
   }

   @Override
   public final ByteBuffer encodeMessage(Object message) {
      return encodeString((String) message);
   }

   static {
      // "UTF8" is an accepted alias for the standard UTF-8 charset.
      UTF8 = Charset.forName("UTF8");
      INSTANCE = new StringMessageCodec();
   }
}
