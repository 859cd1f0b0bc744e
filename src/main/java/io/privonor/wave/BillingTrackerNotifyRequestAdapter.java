/*
 * Wire ProtoAdapter for NotifyRequest, a message with three required nested messages: timestamp in
 * field 1, tracking in field 2 and billing in field 3. Both encode methods, encodedSize() and
 * decode() must agree on these field numbers, and each hands the nested body to that type's own
 * ADAPTER. Fields the reader does not recognize are kept as raw bytes and written back after the
 * known ones, so a decode and re-encode keeps them.
 */
package io.privonor.wave;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import kotlin.reflect.KClass;

import okio.ByteString;

public final class BillingTrackerNotifyRequestAdapter extends ProtoAdapter {
    public BillingTrackerNotifyRequestAdapter(FieldEncoding encoding, KClass type, Syntax syntax) {
        super(encoding, type, "type.googleapis.com/billing_tracker.service.v1.NotifyRequest", syntax, null, "billing_tracker/service/v1/billing_tracker_service.proto");
    }

    @Override
    public void encode(ProtoWriter protoWriter, Object obj) throws IOException {
        final NotifyRequest value = (NotifyRequest) obj;

        Timestamp.ADAPTER.encodeWithTag(protoWriter, 1, value.timestamp);
        ShowRequestData.ADAPTER.encodeWithTag(protoWriter, 2, value.tracking);
        BillingInfo.ADAPTER.encodeWithTag(protoWriter, 3, value.billing);
        protoWriter.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter protoWriter, Object obj) throws IOException {
        final NotifyRequest value = (NotifyRequest) obj;

        protoWriter.writeBytes(value.unknownFields());
        BillingInfo.ADAPTER.encodeWithTag(protoWriter, 3, value.billing);
        ShowRequestData.ADAPTER.encodeWithTag(protoWriter, 2, value.tracking);
        Timestamp.ADAPTER.encodeWithTag(protoWriter, 1, value.timestamp);
    }

    @Override
    public int encodedSize(Object obj) {
        final NotifyRequest value = (NotifyRequest) obj;

        // Must equal the byte count that encode() writes. Each tagged size includes its key byte:
        // a length-delimited field numbered 1 to 15 takes one key byte (field 2 is 0x12), followed
        // by a length varint and the nested body.
        return ShowRequestData.ADAPTER.encodedSizeWithTag(2, value.tracking) + BillingInfo.ADAPTER.encodedSizeWithTag(3, value.billing) + value.unknownFields().size() + Timestamp.ADAPTER.encodedSizeWithTag(1, value.timestamp);
    }

    @Override
    public Object redact(Object obj) {
        final NotifyRequest value = (NotifyRequest) obj;

        // Redacts each nested message through its own adapter and discards the unknown fields.
        return new NotifyRequest(
                Timestamp.ADAPTER.redact(value.timestamp),
                ShowRequestData.ADAPTER.redact(value.tracking),
                BillingInfo.ADAPTER.redact(value.billing),
                ByteString.EMPTY
        );
    }

    @Override
    public Object decode(ProtoReader protoReader) throws IOException {
        // The token from beginMessage() must be passed to endMessageAndGetUnknownFields() to close
        // this nested message and collect the unknown fields read inside it.
        final long token = protoReader.beginMessage();
        Object timestamp = null, tracking = null, billing = null;
        int fieldNumber;
        while ((fieldNumber = protoReader.nextTag()) != -1) {
            switch (fieldNumber) {
                case 1:
                    timestamp = Timestamp.ADAPTER.decode(protoReader);
                    break;
                case 2:
                    tracking = ShowRequestData.ADAPTER.decode(protoReader);
                    break;
                case 3:
                    billing = BillingInfo.ADAPTER.decode(protoReader);
                    break;
                default:
                    protoReader.readUnknownField(fieldNumber);
                    break;
            }
        }
        final ByteString unknown = protoReader.endMessageAndGetUnknownFields(token);
        Object adapter = NotifyRequest.ADAPTER;
        // A field that appears more than once on the wire keeps only its last value. After the
        // loop, the first of the three fields still null, checked in field order, fails the decode
        // with a missing-field exception.
        if (timestamp == null) {
            throw Internal.missingRequiredFields(timestamp, "timestamp");
        }
        if (tracking == null) {
            throw Internal.missingRequiredFields(tracking, "tracking");
        }
        if (billing == null) {
            throw Internal.missingRequiredFields(billing, "billing");
        }
        return new NotifyRequest(
                (Timestamp) timestamp,
                (ShowRequestData) tracking,
                (BillingInfo) billing,
                unknown
        );
    }
}
