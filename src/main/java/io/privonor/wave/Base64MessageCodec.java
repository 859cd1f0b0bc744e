/*
 * Lets Moshi carry a Wire protobuf message inside JSON as one string. toJson() serializes the
 * message with the ProtoAdapter given at construction and Base64-encodes the bytes, and fromJson()
 * reverses both steps with the same adapter. A null message becomes a JSON null.
 */
package io.privonor.wave;

import android.util.Base64;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

public final class Base64MessageCodec extends JsonAdapter<Object> {
   public final ProtoAdapter adapter;

   public Base64MessageCodec(ProtoAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void toJson(JsonWriter writer, Object value) throws IOException {
      Message message = (Message)value;
      if (message == null) {
         writer.nullValue();
      } else {
         // Flag 2 is Base64.NO_WRAP, so the string has no line breaks; fromJson() decodes with
         // the same flag.
         String encoded = Base64.encodeToString(this.adapter.encode(message), 2);
         writer.value(encoded);
      }
   }

   @Override
   public final Object fromJson(JsonReader reader) {
      try {
         // Expects a string token. Errors from reading the token, from Base64 decoding or from the
         // adapter's decode pass through sneakyThrow as they are, without being wrapped.
         byte[] bytes = Base64.decode(reader.nextString(), 2);
         return (Message)this.adapter.decode(bytes);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows checked exceptions from the adapter without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
