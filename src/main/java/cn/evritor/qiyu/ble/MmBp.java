/*
 * Encodes and decodes the RecvDataPush message by hand with protobuf's coded streams. Builders
 * fill a message, toByteArray sizes the output exactly and writes the fields in number order, and
 * parseFrom walks the tags and checks the required fields.
 */
package cn.evritor.qiyu.ble;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * WeChat AirSync messages (proto2) that PacketParser builds and parses, written by hand on
 * protobuf's coded streams: RecvDataPush {1: BasePush (required), 2: Data bytes (required),
 * 3: Type EmDeviceDataType (optional)}. Parsing reads BasePush and Data and skips Type.
 */
public final class MmBp {

	public enum EmDeviceDataType {
		EDDT_manufatureSvr(0);

		private final int value;

		EmDeviceDataType(int value) {
			this.value = value;
		}

		public int getNumber() {
			return value;
		}
	}

	/** Has no fields. */
	public static final class BasePush {

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			public BasePush build() {
				return new BasePush();
			}
		}
	}

	public static final class RecvDataPush {
		private BasePush basePush;
		private ByteString data;
		private EmDeviceDataType type;

		public ByteString getData() {
			return data;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * BasePush has no fields, so it is always written as an empty length-delimited field 1,
		 * whether or not setBasePush was called.
		 */
		public byte[] toByteArray() {
			try {
				// Example: 5 data bytes and type 0 give 2 (tag, zero length) + 7 (tag, length, 5
				// bytes) + 2 (tag, value 0) = 11 bytes.
				byte[] out = new byte[CodedOutputStream.computeBytesSize(1, ByteString.EMPTY)
						+ CodedOutputStream.computeBytesSize(2, data)
						+ (type != null ? CodedOutputStream.computeEnumSize(3, type.getNumber()) : 0)];
				CodedOutputStream output = CodedOutputStream.newInstance(out);
				output.writeBytes(1, ByteString.EMPTY);	// BasePush, which is empty
				output.writeBytes(2, data);
				if (type != null) {
					output.writeEnum(3, type.getNumber());
				}
				// Throws if the computed size and the bytes written disagree.
				output.checkNoSpaceLeft();
				return out;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public static RecvDataPush parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
			RecvDataPush message = new RecvDataPush();
			CodedInputStream input = CodedInputStream.newInstance(bytes);
			try {
				int tag;
				// Tags are field number << 3 | wire type 2: 1 << 3 | 2 = 10 for BasePush and 2 <<
				// 3 | 2 = 18 for Data; a tag of 0 marks the end of input.
				while ((tag = input.readTag()) != 0) {
					switch (tag) {
					case 10:
						input.readBytes();
						message.basePush = new BasePush();
						break;
					case 18:
						message.data = input.readBytes();
						break;
					default:
						input.skipField(tag);
						break;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e;
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage());
			}
			// Both required fields must appear; an input holding only Data fails here.
			if (message.basePush == null || message.data == null) {
				throw new InvalidProtocolBufferException("Message missing required fields: BasePush, Data");
			}
			return message;
		}

		public static final class Builder {
			private final RecvDataPush message = new RecvDataPush();

			public Builder setBasePush(BasePush.Builder basePush) {
				message.basePush = basePush.build();
				return this;
			}

			public Builder setData(ByteString data) {
				message.data = data;
				return this;
			}

			public Builder setType(EmDeviceDataType type) {
				message.type = type;
				return this;
			}

			/**
			 * Returns the builder's single message, so later setters change a message already
			 * built.
			 */
			public RecvDataPush build() {
				return message;
			}
		}
	}
}
