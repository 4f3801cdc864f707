package cn.evritor.qiyu.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.protobuf.ByteString;

import cn.evritor.qiyu.entity.History4Db;

/** The sensor's replies as PacketParser reads them: AirSync frames arriving in pieces of at most 20 bytes. */
@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

	private final PacketParser mParser = PacketParser.getInstance(null);

	@Test
	public void theSensorsErrorCodesStopASyncABindOrASignIn() {
		receive(reply(0x0010, 0x1A, new byte[0]));
		assertTrue(mParser.isDeviceInRidingState());
		receive(reply(0x0010, 0, new byte[0]));
		assertFalse(mParser.isDeviceInRidingState());
		receive(reply(0x0090, 0x1C, new byte[0]));
		assertTrue(mParser.isBindTimeOut());
		receive(reply(0x0092, 0x17, new byte[0]));
		assertEquals(PacketParser.AuthenticateErrorCode.AUTHENTICATE_INCONSISTENT, mParser.getAuthenticateErrorCode());
	}

	@Test
	public void aRecordIsReadMinuteByMinuteAndOneTheSensorCannotVouchForIsDropped() {
		long start = LocalDateTime.of(2015, 6, 1, 8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		receive(reply(0x0010, 0, record(new int[] { 30, 255, 0 }, start, start + 180)));
		History4Db ride = mParser.getHistory();
		assertEquals(30, ride.distance.segs.get(1).seg, 0);	// 255: as the minute before
		assertEquals(0, ride.distance.segs.get(2).seg, 0);
		assertEquals("2015-06-01 08:00:00", ride.date_s);

		receive(reply(0x0010, 0, record(new int[] { 0, 0, 0 }, start, start + 180)));	// no distance in any minute
		assertNull(mParser.getHistory());
		receive(reply(0x0010, 0, record(new int[] { 30, 255, 0 }, start, start - 180)));	// ends before it starts
		assertNull(mParser.getHistory());
		long unset = LocalDateTime.of(2000, 1, 1, 8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		receive(reply(0x0010, 0, record(new int[] { 30, 255, 0 }, unset, unset + 180)));	// the sensor's clock was never set
		assertNull(mParser.getHistory());
	}

	/** Minute segments, seg_step, start, end, calories, metres, max and average speed, two spare bytes; little-endian. */
	private static byte[] record(int[] segs, long start, long end) {
		ByteBuffer b = ByteBuffer.allocate(segs.length + 30).order(ByteOrder.LITTLE_ENDIAN);
		for (int seg : segs)
			b.put((byte) seg);
		b.putInt(60).putInt((int) start).putInt((int) end).putFloat(20f).putFloat(600f).putFloat(25f).putFloat(12f);
		return b.array();
	}

	/** The sensor's reply to a command (FE FD 00 01 len cmd 00 01 error, then the body) in an AirSync frame. */
	private byte[] reply(int cmd, int error, byte[] body) {
		ByteBuffer nb = ByteBuffer.allocate(12 + body.length).put((byte) 0xFE).put((byte) 0xFD).putShort((short) 1)
				.putShort((short) (12 + body.length)).putShort((short) cmd).putShort((short) 1).putShort((short) error).put(body);
		byte[] push = MmBp.RecvDataPush.newBuilder().setBasePush(MmBp.BasePush.newBuilder()).setData(ByteString.copyFrom(nb.array()))
				.setType(MmBp.EmDeviceDataType.EDDT_manufatureSvr).build().toByteArray();
		byte[] frame = mParser.getFixHeadBuf(8 + push.length, 0x2712, 0);
		System.arraycopy(push, 0, frame, 8, push.length);
		return frame;
	}

	/** Hands the frame over as the sensor indicates it, 20 bytes at a time. */
	private void receive(byte[] frame) {
		mParser.resetRecv();
		for (int i = 0; i < frame.length; i += 20)
			mParser.addRecveData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
		assertTrue(mParser.isRecvDataFinished());
	}
}
