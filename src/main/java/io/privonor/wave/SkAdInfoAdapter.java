/*
 * Wire ProtoAdapter for SkAdInfo: five optional strings in fields 1, 2, 4, 5 and 6, and a
 * SkAdInfoStatus enum in field 3. Both encode methods, encodedSize() and decode() use these
 * numbers and must stay in step. decode() accepts any subset of the fields and leaves absent ones
 * null. Unknown fields survive a decode and re-encode as raw bytes.
 */
package io.privonor.wave;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;

import java.io.IOException;

import kotlin.reflect.KClass;

import okio.ByteString;

public final class SkAdInfoAdapter extends ProtoAdapter {
   public SkAdInfoAdapter(FieldEncoding encoding, KClass type, Syntax syntax) {
      super(encoding, type, "type.googleapis.com/shared.external_events.skad_info.v1.SKAdInfo", syntax, null, "shared/external_events/skad_info/v1/skad_info.proto");
   }

   @Override
   public void encode(ProtoWriter writer, Object obj) throws IOException {
      SkAdInfo value = (SkAdInfo)obj;
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.firstValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.secondValue);
      SkAdInfoStatus.ADAPTER.encodeWithTag(writer, 3, value.status);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.fourthValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.fifthValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sixthValue);
      writer.writeBytes((ByteString)value.unknownFields());
   }

   @Override
   public void encode(ReverseProtoWriter writer, Object obj) throws IOException {
      // ReverseProtoWriter builds its output from the end. Writing the unknown bytes first and
      // field 1 last therefore gives the same byte order as the forward encode().
      SkAdInfo value = (SkAdInfo)obj;
      writer.writeBytes((ByteString)value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sixthValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 5, value.fifthValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.fourthValue);
      SkAdInfoStatus.ADAPTER.encodeWithTag(writer, 3, value.status);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.secondValue);
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.firstValue);
   }

   @Override
   public int encodedSize(Object obj) {
      SkAdInfo value = (SkAdInfo)obj;
      int firstSize = ProtoAdapter.STRING.encodedSizeWithTag(1, value.firstValue);
      int secondSize = ProtoAdapter.STRING.encodedSizeWithTag(2, value.secondValue);
      int statusSize = SkAdInfoStatus.ADAPTER.encodedSizeWithTag(3, value.status);
      int fourthSize = ProtoAdapter.STRING.encodedSizeWithTag(4, value.fourthValue);
      int fifthSize = ProtoAdapter.STRING.encodedSizeWithTag(5, value.fifthValue);
      int sixthSize = ProtoAdapter.STRING.encodedSizeWithTag(6, value.sixthValue);
      // Must match what encode() writes. For example, a firstValue of "abc" costs 5 bytes: key
      // 0x0A (field 1, length-delimited), length 3, then 3 bytes of UTF-8. Null fields add
      // nothing.
      return value.unknownFields().size() + firstSize + secondSize + statusSize + fourthSize + fifthSize + sixthSize;
   }

   @Override
   public Object decode(ProtoReader reader) throws IOException {
      long token = reader.beginMessage();
      Object firstValue = null;
      Object secondValue = null;
      Object status = null;
      Object fourthValue = null;
      Object fifthValue = null;
      Object sixthValue = null;

      // nextTag() returns -1 at the end of this message. A tag seen twice keeps its last value.
      while (true) {
         int tag = reader.nextTag();
         if (tag == -1) {
            break;
         }
         switch (tag) {
            case 1:
               firstValue = ProtoAdapter.STRING.decode(reader);
               continue;
            case 2:
               secondValue = ProtoAdapter.STRING.decode(reader);
               continue;
            case 3:
               // An enum number this build does not recognize is not dropped. It is recorded as an
               // unknown varint field under tag 3, so status keeps its earlier value (null unless
               // set before). The number is written back among the unknown fields when the message
               // is encoded again.
               try {
                  status = SkAdInfoStatus.ADAPTER.decode(reader);
               } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                  reader.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
               }
               continue;
            case 4:
               fourthValue = ProtoAdapter.STRING.decode(reader);
               continue;
            case 5:
               fifthValue = ProtoAdapter.STRING.decode(reader);
               continue;
            case 6:
               sixthValue = ProtoAdapter.STRING.decode(reader);
               continue;
            default:
               reader.readUnknownField(tag);
               continue;
         }
      }
      ByteString unknown = reader.endMessageAndGetUnknownFields(token);
      return new SkAdInfo((String)firstValue, (String)secondValue, (SkAdInfoStatus)status, (String)fourthValue, (String)fifthValue, (String)sixthValue, unknown);
   }

   @Override
   public Object redact(Object obj) {
      SkAdInfo value = (SkAdInfo)obj;
      // Redaction here copies every field unchanged and drops only the unknown-field bytes.
      SkAdInfo redacted = new SkAdInfo(value.firstValue, value.secondValue, value.status, value.fourthValue, value.fifthValue, value.sixthValue, ByteString.EMPTY);
      return redacted;
   }
}
