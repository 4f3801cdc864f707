/*
 * Reassembles incoming packets that arrive in chunks, strips their 8-byte outer header and
 * protobuf RecvDataPush wrapper, and parses the inner 12-byte-header frame into ride history,
 * device details, firmware and wheel values, and status codes. It also builds the outgoing frame
 * for the currently selected NBCmd and hands it out in 20-byte slices. One shared instance holds
 * the receive buffer, the response buffer and the two command states. addRecveData fills
 * mRecvArray; once a packet is complete, each parse method decodes mRecvArray again on its own. To
 * send, call setNBCmd, then getResp, then getNextResp until isRespDataFinished.
 */
package cn.evritor.qiyu.ble;

import android.os.Build;
import android.text.TextUtils;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HistoryDistance;
import cn.evritor.qiyu.entity.HistorySpeed;
import cn.evritor.qiyu.entity.Segs4Db;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.gson.entity.Device;
import cn.evritor.qiyu.gson.entity.ErrorData;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.QiyuLogUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PacketParser {
	
	/**
	 * init allocates the receive buffer at this size. addRecveData reallocates it for each packet
	 * from the two-byte length field, which can describe at most 65535 bytes.
	 */
	public static final int PACKET_LEN = 65536;
	private BleService mBleService;
	/**
	 * The constructor is private, so instances are created only through getInstance.
	 */
	private PacketParser(BleService bleService) {
		mBleService = bleService;
	}

	/**
	 * This buffer holds the packet being reassembled. mRecvLen is its declared total length, and
	 * mRecvOffset counts the bytes copied so far. A zero mRecvLen marks that the next chunk starts
	 * a new packet.
	 */
	private byte[] mRecvArray;
	private int mRecvLen;
	private int mRecvOffset;

	/**
	 * This buffer holds the full outgoing frame built by getResp. mRespOffset is how many of its
	 * bytes have already been handed out in slices.
	 */
	private byte[] mRespArray;
	private int mRespLen;
	private int mRespOffset = 0;

	/**
	 * mWechatCmd selects both how a completed receive is handled and which response getResp
	 * builds. It starts in RECV_DATA_PUSH, and init returns it to that state.
	 */
	private WechatCmd mWechatCmd = WechatCmd.RECV_DATA_PUSH;
	private NBCmd mNBCmd = NBCmd.EMPYTY;

	public enum WechatCmd {
		EMPYTY, AUTH, INIT, RECV_DATA_PUSH
	}

	public enum NBCmd {
		EMPYTY, WECHAT_SERVICE_READY, RENAME_DEVICE, READ_RIDING_DATA, DELETE_RIDING_DATA, READ_STATISTICAL_DATA, READ_USERINFO_DATA, WRITE_USERINFO_DATA, READ_DEVICE_HARD_INFO, READ_DEVICE_FIRMWARE_INFO, READ_TIME, WRITE_TIME, READ_WHEEL_DATA, WIRTE_WHEEL_DATA, BIND_DEVICE, UN_BIND_DEVICE, READ_AUTHENTICATE, WRITE_WHEEL, READ_WHEEL
	}

	/**
	 * The outer header is 8 bytes, laid out as getFixHeadBuf writes it. The inner frame inside the
	 * protobuf data field has a 12-byte header, and every parse method starts reading its fields
	 * after that header.
	 */
	private static final int WECHAT_PROTOCOL_HEAD_LENGTH = 8;
	private static final int PRIVATE_PROTOCOL_HEAD_LENGTH = 12;

	/**
	 * Outgoing frames are split into slices of at most this many bytes.
	 */
	private static final int MAX_TRANS_DATA_LEN = 20;

	private static final String ERROR_READ_IN_RIDING_STATE = "1a";

	private static PacketParser mInstance = null;

	/**
	 * Creates the shared instance on the first call. On later calls the bleService argument is
	 * ignored, so the service passed first is the one kept.
	 */
	public static synchronized PacketParser getInstance(BleService bleService) {
		if (mInstance == null) {
			mInstance = new PacketParser(bleService);
		}
		return mInstance;

	}

	/**
	 * A new packet starts only when mRecvLen is 0. Its total length is read big-endian from bytes
	 * 2 and 3 of the first chunk. For example, if a chunk has 0x00 and 0x32 there, the packet is
	 * 50 bytes long, so three 20-byte chunks copy 20, 20 and then 10 bytes. The packet is complete
	 * when the offset reaches 50. After completion, further chunks copy zero bytes until resetRecv
	 * clears mRecvLen.
	 */
	public synchronized void addRecveData(byte[] byteArray) {
		LogUtils.d("addRecveData : " + ParserUtil.byteArray2HexString( byteArray));
		int len = byteArray.length;
		if (mRecvLen == 0) {//重置后，初始化Recv容器
			if (len < 4) {
				LogUtils.e("addRecveData: packet too short, len:" + len);
				return;
			}
			//计算数据包总长
			int packetLen = ((byteArray[2] & 0xff ) << 8) + (byteArray[3] & 0xff );
			// A declared length below the 8-byte outer header is rejected. This also keeps
			// decodeRecvDataPush from sizing a negative array.
			if (packetLen < WECHAT_PROTOCOL_HEAD_LENGTH) {
				LogUtils.e("addRecveData: invalid packet length:" + packetLen);
				return;
			}
			mRecvLen = packetLen;
			mRecvOffset = 0;
			//数据该空间的容器
			mRecvArray = new byte[mRecvLen];
			// Bytes beyond the declared packet length are dropped, both in the first chunk and in
			// later ones.
			len = Math.min(len, mRecvLen);
		} else {
			len = Math.min(len, mRecvLen - mRecvOffset);
			LogUtils.e(" _ len:" + len);
		}
		LogUtils.e(" _ copy前——>mRecvOffset:" + mRecvOffset);
		System.arraycopy(byteArray, 0, mRecvArray, mRecvOffset, len);
		mRecvOffset += len;
		LogUtils.e(" _ copy后——>mRecvOffset:" + mRecvOffset);
		LogUtils.d("addRecvData mRecvArray: " + ParserUtil.byteArray2HexString( mRecvArray));
		// On completion, EMPYTY advances to AUTH and AUTH advances to INIT. INIT is left
		// unchanged. In RECV_DATA_PUSH the body is decoded only when the outer command id is not
		// the auth request. The decoded result is not kept here, because each parse method decodes
		// mRecvArray again.
		if (mRecvOffset == mRecvLen) {
			switch (mWechatCmd) {
				case EMPYTY :
					mWechatCmd = WechatCmd.AUTH;
					break;
				case AUTH :
					mWechatCmd = WechatCmd.INIT;
					break;
				case RECV_DATA_PUSH :
					if (!isAuthCmd()){//包括授权命令时不进行协议解析
						decodeRecvDataPush(mRecvArray);
					}
					break;
			}
		}
	}

	/**
	 * This returns true before any data has arrived and right after resetRecv, because both
	 * counters are then 0.
	 */
	public synchronized boolean isRecvDataFinished() {
		LogUtils.d("isRecvDataFinished : " +(mRecvOffset == mRecvLen));
		return mRecvOffset == mRecvLen;
	}

	/**
	 * Returns the internal buffer itself, not a copy.
	 */
	public byte[] getRecvData() {
		return mRecvArray;
	}

	/**
	 * 获取NBData
	 */
	public synchronized byte[] decodeRecvDataPush(byte[] byteArray) {
		LogUtils.d("decodeRecvDataPush full data:" + ParserUtil.byteArray2HexString( byteArray));
		QiyuLogUtil.saveDataLogByThread("decodeRecvDataPush full data:" + ParserUtil.byteArray2HexString( byteArray));
		byte[] nbData = null;
		// Everything after the 8-byte outer header is treated as a serialized RecvDataPush. Its
		// data field is the inner frame that the parse methods read.
		byte[] nbRequest = new byte[byteArray.length - WECHAT_PROTOCOL_HEAD_LENGTH];
		System.arraycopy(byteArray, WECHAT_PROTOCOL_HEAD_LENGTH, nbRequest, 0, nbRequest.length);
		try {
			MmBp.RecvDataPush recvDataPush = MmBp.RecvDataPush.parseFrom(nbRequest);
			nbData = recvDataPush.getData().toByteArray();
			LogUtils.d("decodeRecvDataPush NB data:" + ParserUtil.byteArray2HexString( nbData));
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		// The result is null if the protobuf bytes fail to parse.
		return nbData;
	}

	/**
	 * Clears only the counters. The buffers, mWechatCmd and mNBCmd are kept, so the next chunk
	 * passed to addRecveData starts a new packet.
	 */
	public void resetRecv() {

		mRecvLen = 0;
		mRecvOffset = 0;

		mRespOffset = 0;
		mRespLen = 0;
	}

	public void init() {
		mRecvArray = new byte[PACKET_LEN];
		mRecvLen = 0;
		mRecvOffset = 0;

		mRespOffset = 0;
		mRespLen = 0;

		mWechatCmd = WechatCmd.RECV_DATA_PUSH;
		mNBCmd = NBCmd.EMPYTY;
	}

	/**
	 * The response depends on mWechatCmd. AUTH and INIT return fixed byte sequences.
	 * RECV_DATA_PUSH builds a frame for mNBCmd; in that branch resetRecv runs first, so
	 * mRespOffset is 0 before the copy.
	 */
	public byte[] getResp() {

		if (mWechatCmd == WechatCmd.AUTH) {
			mRespLen = ParserUtil.hexString2ByteArray("FE01000E4E2100010A0208001200").length;
			mRespArray = new byte[mRespLen];
			System.arraycopy(ParserUtil.hexString2ByteArray("FE01000E4E2100010A0208001200"), mRespOffset, mRespArray, 0,
					mRespLen);
		} else if (mWechatCmd == WechatCmd.INIT) {
			mRespLen = ParserUtil.hexString2ByteArray("FE0100194E2300020A02080010B42418F8AC0120D1BBCABF07").length;
			mRespArray = new byte[mRespLen];
			System.arraycopy(ParserUtil.hexString2ByteArray("FE0100194E2300020A02080010B42418F8AC0120D1BBCABF07"), mRespOffset, mRespArray, 0,
					mRespLen);
		} else if (mWechatCmd == WechatCmd.RECV_DATA_PUSH) {
			resetRecv();
			byte[] byteArray = getRecvDataPush(mNBCmd);
			mRespLen = byteArray.length;
			mRespArray = new byte[mRespLen];
			System.arraycopy(byteArray, mRespOffset, mRespArray, 0, mRespLen);
		}

		byte[] byteArray = null;
		// A frame under 20 bytes is returned whole, and the counters are reset. Otherwise the
		// first 20 bytes are returned and getNextResp delivers the rest. For example, a 45-byte
		// frame goes out as 20, 20 and then 5 bytes. A frame of exactly 20 bytes takes this second
		// branch, and isRespDataFinished is then already true.
		if (mRespLen < MAX_TRANS_DATA_LEN) {
			LogUtils.d("getResp byteArray: " + ParserUtil.byteArray2HexString( mRespArray));

			resetRecv();

			byteArray = mRespArray;
		} else {
			byteArray = new byte[MAX_TRANS_DATA_LEN];
			System.arraycopy(mRespArray, mRespOffset, byteArray, 0, MAX_TRANS_DATA_LEN);
			mRespOffset += MAX_TRANS_DATA_LEN;
			LogUtils.d("getResp byteArray: " + ParserUtil.byteArray2HexString( byteArray));
		}

		return byteArray;
	}

	/**
	 * If at least one more byte would remain after a full slice, this returns 20 bytes. Otherwise
	 * it returns the remainder and resets the counters. With a 40-byte frame, after the first
	 * slice the offset is 20; since 20+20 is not less than 40, the final 20 bytes come out here.
	 */
	public byte[] getNextResp() {
		byte[] byteArray = null;

		if (mRespOffset + MAX_TRANS_DATA_LEN < mRespArray.length) {
			byteArray = new byte[MAX_TRANS_DATA_LEN];
			System.arraycopy(mRespArray, mRespOffset, byteArray, 0, MAX_TRANS_DATA_LEN);
			mRespOffset += MAX_TRANS_DATA_LEN;
			LogUtils.d("getNextResp byteArray < mRespArray.length: " + ParserUtil.byteArray2HexString( byteArray));
		} else {
			byteArray = new byte[mRespLen - mRespOffset];
			System.arraycopy(mRespArray, mRespOffset, byteArray, 0, mRespLen - mRespOffset);

			resetRecv();

			LogUtils.d("getNextResp byteArray: " + ParserUtil.byteArray2HexString( byteArray));
		}

		return byteArray;
	}

	public WechatCmd getWechatCmd() {
		return mWechatCmd;
	}

	public void setWechatCmd(WechatCmd state) {

		this.mWechatCmd = state;
	}

	public NBCmd getNBCmd() {
		return mNBCmd;
	}

	/**
	 * Selects which inner frame the next getResp call builds while mWechatCmd is RECV_DATA_PUSH.
	 */
	public void setNBCmd(NBCmd wechatCmd) {

		this.mNBCmd = wechatCmd;
	}

	/**
	 * Returns true when every byte has been handed out. This includes the state after resetRecv,
	 * when offset and length are both 0.
	 */
	public boolean isRespDataFinished() {

		return mRespOffset >= mRespLen;
	}

	/**
	 * 获取下行协议包RecvDataPush
	 *
	 * @param wechatCmd
	 */
	public byte[] getRecvDataPush(NBCmd wechatCmd) {
		byte[] nbData = getNBDataByCmd(wechatCmd);
		LogUtils.d("getRecvDataPush NB Data:" + ParserUtil.byteArray2HexString( nbData));
		MmBp.BasePush.Builder basePushBuilder = MmBp.BasePush.newBuilder();
		MmBp.RecvDataPush.Builder recvDataPushBuilder = MmBp.RecvDataPush.newBuilder();
		recvDataPushBuilder.setBasePush(basePushBuilder);
		recvDataPushBuilder.setData(ByteString.copyFrom(nbData));
		recvDataPushBuilder.setType(MmBp.EmDeviceDataType.EDDT_manufatureSvr);
		MmBp.RecvDataPush recvDataPush = recvDataPushBuilder.build();
		byte[] recvDataPushByteArray = recvDataPush.toByteArray();
		LogUtils.d("geRecvDataPush RecvDataPush: " + ParserUtil.byteArray2HexString( recvDataPushByteArray));
		// 计算整个数据包总长
		int allPacketLen = WECHAT_PROTOCOL_HEAD_LENGTH + recvDataPushByteArray.length;
		//先获取数据包headbuf
		byte[] headByteArray = getFixHeadBuf(allPacketLen, 0x7531, 0);
		LogUtils.d("geRecvDataPush getFixHeadBuf:" + ParserUtil.byteArray2HexString( headByteArray));
		System.arraycopy(recvDataPushByteArray, 0, headByteArray, WECHAT_PROTOCOL_HEAD_LENGTH, allPacketLen - WECHAT_PROTOCOL_HEAD_LENGTH);
		LogUtils.d("geRecvDataPush fullData:" + ParserUtil.byteArray2HexString( headByteArray));
		QiyuLogUtil.saveDataLogByThread("geRecvDataPush fullData:" + ParserUtil.byteArray2HexString( headByteArray));
		return headByteArray;
	}

	/**
	 * Each frame is FEFD0001, then a two-byte total length, a two-byte command word, 0001, 0000,
	 * and an optional body. For example, READ_RIDING_DATA is 4+2+2+2+3 bytes, which is the 0x000D
	 * in its length group. Commands without a case here return null, so mNBCmd must be one of the
	 * listed values before getResp is called.
	 */
	private byte[] getNBDataByCmd(NBCmd nbCmd) {
		byte[] byteArray = null;
		switch (nbCmd) {
			case RENAME_DEVICE:
				String deviceNameStr = ParserUtil.toHexString(mBleService.mRenameDeviceName);
				// The length is the name's byte count plus the 12 header bytes. For a 3-byte name
				// this gives 15, which is hex "f" before format2BytesHexString pads it.
				String lenHexStr = ParserUtil.format2BytesHexString(Integer.toHexString((deviceNameStr.length() / 2) + 12));
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "" + lenHexStr + "" + "00B000010000" + deviceNameStr);
				break;
			case READ_RIDING_DATA:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000D" + "0010" + "0001" + "000000");
				break;
			case DELETE_RIDING_DATA:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000D" + "0011" + "0001" + "000000");
				break;
			case READ_STATISTICAL_DATA:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0012" + "0001" + "0000");
				break;
			case READ_USERINFO_DATA:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0020" + "0001" + "0000");
				break;
			case WRITE_USERINFO_DATA:
				// With no stored profile the values default to weight 67, height 0 and sex 0. A
				// stored weight of zero is also replaced by 67.
				Users mUserInfo = new Gson().fromJson( PrefFactory.getUserPref().getJson(),new TypeToken<Users>(){}.getType());
				float mWeight = 67;
				float mHeight = 0;
				int mSex = 0;
				if (mUserInfo!=null&&mUserInfo.profile!=null){
					mWeight = mUserInfo.profile.weight;
					mHeight = mUserInfo.profile.stature;
					mSex = mUserInfo.profile.sex;
				}
				if (mWeight == 0.0f){
					mWeight = 67;
				}
				LogUtils.d("weightFloat: " + mWeight);
				LogUtils.d("heightFLoat: " + mHeight);
				LogUtils.d("sexInt: " + mSex);

				// Weight and height each take one byte as two hex digits. For example, 70 becomes
				// "46" and 175 becomes "af". Values above 255 would add a digit and make the frame
				// longer than the 0x0010 in its length group.
				String weightStrHex = String.format("%02x", Integer.parseInt(StringUtil.floatToInt(mWeight)));
				String heightStrHex = String.format("%02x", Integer.parseInt(StringUtil.floatToInt(mHeight)));
				String sexStrHex = Integer.toHexString(mSex);

				StringBuilder scriptBuilder1 = new StringBuilder();
				scriptBuilder1.append("FEFD0001");
				scriptBuilder1.append("0010");
				scriptBuilder1.append("0021");
				scriptBuilder1.append("0001");
				scriptBuilder1.append("0000");
				scriptBuilder1.append(weightStrHex);
				scriptBuilder1.append(heightStrHex);
				// A leading "0" pads sex to one byte, which holds only for values 0 to 15. With
				// one byte each for weight, height, sex and the trailing 00, the frame totals the
				// 16 bytes its length group declares.
				scriptBuilder1.append("0" + sexStrHex);
				scriptBuilder1.append("00");
				String scriptStr1 = scriptBuilder1.toString();

				byteArray = ParserUtil.hexString2ByteArray(scriptStr1);

				break;
			case READ_DEVICE_HARD_INFO:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0070" + "0001" + "0000");
				break;
			case READ_DEVICE_FIRMWARE_INFO:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0071" + "0001" + "0000");
				break;
			case READ_TIME:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0050" + "0001" + "0000");
				break;
			case WRITE_TIME:
				// Current Unix seconds are converted to hex and then byte-swapped, so the time
				// goes out little-endian. The 0x0010 length counts four time bytes after the 12
				// header bytes, which holds while the seconds value needs eight hex digits.
				String format = Integer.toHexString((int) (System.currentTimeMillis() / 1000));
				byte[] timeByteArray = ParserUtil.hexString2ByteArray(format);
				byte[] timeBodyArray = timeByteArray;
				timeBodyArray = ParserUtil.swapArrayEndian(timeByteArray);
				LogUtils.d("getWriteTimeCmd timeBodyStr: " + ParserUtil.byteArray2HexString( timeBodyArray));
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "0010" + "0051" + "0001" + "0000" + ParserUtil.byteArray2HexString( timeBodyArray));
				break;
			case BIND_DEVICE:
				String mId = QiyuApp.getInstance().getUser_2().id;
				LogUtils.d("totalLen: " + mId);
				// The 0x0018 length allows 12 id bytes after the header, so the user id string
				// must be exactly 24 hex digits to match it.
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "0018" + "0090" + "0001" + "0000" + mId);
				break;
			case UN_BIND_DEVICE:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0091" + "0001" + "0000");
				break;
			case READ_AUTHENTICATE:
				String id = QiyuApp.getInstance().getUser_2().id;
				LogUtils.d("id: " + id);
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "0018" + "0092" + "0001" + "0000" + id);
				break;
			case WRITE_WHEEL:
				// The wheel value is padded to two bytes and then byte-swapped. For example, 2096
				// is 0x0830 and is sent as "3008". The 14-byte prefix plus these 2 bytes make up
				// the 16 bytes declared in the length group.
				String wheelHexStr = ParserUtil.format2BytesHexString(Integer.toHexString(mBleService.getWheel()));
				wheelHexStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(wheelHexStr)));

				byteArray = ParserUtil.hexString2ByteArray("FEFD000100100031000100000000" + wheelHexStr);
				break;
			case READ_WHEEL:
				byteArray = ParserUtil.hexString2ByteArray("FEFD0001" + "000C" + "0030" + "0001" + "0000");
				break;
		}

		return byteArray;
	}

	/**
	 * Allocates the whole packet, not just the header. It writes FE 01, then the total length,
	 * command id and sequence, each as two big-endian bytes. The caller fills the bytes after
	 * index 7.
	 */
	public byte[] getFixHeadBuf(int payloadLen, int cmdId, int sequeue) {
		// 构建通用short头
		byte[] headBuf = new byte[payloadLen]; // 包长
		headBuf[0] = (byte) 0xfe;
		headBuf[1] = (byte) 0x01;
		headBuf[2] = (byte)((payloadLen >> 8) & 0xff);
		headBuf[3] = (byte)(payloadLen & 0xff);
		headBuf[4] = (byte)((cmdId >> 8) & 0xff);
		headBuf[5] = (byte)(cmdId & 0xff);
		headBuf[6] = (byte)((sequeue >> 8) & 0xff); // seq
		headBuf[7] = (byte)(sequeue & 0xff);

		return headBuf;
	}

	/**
	 * Reads byte 5 of the inner frame. In outgoing frames that is the low byte of the length
	 * group, so a value of 12 means a frame with only its 12-byte header.
	 */
	public boolean isNBBodyEmpty() {
		boolean isNBBodyEmpty = false;
		byte[] nbDataArray = decodeRecvDataPush(getRecvData());
		int result = nbDataArray[5];
		if (result == 12) {
			isNBBodyEmpty = true;
			LogUtils.d("isNBBodyEmpty true");
		} else {
			LogUtils.d("isNBBodyEmpty false");
		}
		return isNBBodyEmpty;
	}

	/**
	 * The four bytes right after the 12-byte inner header are read as a little-endian count of
	 * seconds.
	 */
	public long getDeviceTimeStamp() {
		byte[] nbDataArray = decodeRecvDataPush(getRecvData());
		byte[] dateArray = new byte[4];
		System.arraycopy(nbDataArray, 12, dateArray, 0, dateArray.length);
		String hexStrings = ParserUtil.byteArray2HexString( ParserUtil.swapArrayEndian(dateArray));
		long timeStamp = Long.parseLong(hexStrings, 16);
		return timeStamp;

	}

	/**
	 * Collects OS release, phone model, user id and stored device details into an ErrorData. The
	 * log field is a hex dump of the entire receive buffer.
	 */
	public ErrorData buildErrorData() {
		ErrorData errorData = new ErrorData();
		errorData.os_version = Build.VERSION.RELEASE;
		errorData.phone_type = Build.MODEL;
		errorData.uid = PrefFactory.getUserPref().getUserId();
		errorData.log = ParserUtil.byteArray2HexString(mRecvArray);
		Device device = new Device();
		device.device_type = PrefFactory.getBlePref().getDeviceType();
		device.device_revision = "" + PrefFactory.getBlePref().getDeviceHard();
		device.soft_major = PrefFactory.getBlePref().getDeviceSoftMajor();
		device.soft_minor = PrefFactory.getBlePref().getDeviceSoftMinor();
		errorData.device = device;
		return errorData;
	}
	private static final int HISTORY_LEN_EXCEPT_DIS_SEGS = 30;
	private static final String HISTORY_SRC = "speedometer";
	// 返回骑行历史数据 日期、里程、速度等数据
	public History4Db getHistory() {
		LogUtils.d("getHistory");
		boolean isIllegalData = true;

		History4Db history = new History4Db();
		byte[] byteArray = decodeRecvDataPush(mRecvArray);

		String hexString = ParserUtil.byteArray2HexString(byteArray);
		int nbDataLen = hexString.length() / 2;
		// All offsets below count hex characters, so each byte advances the offset by 2.
		int disSegLen = nbDataLen - PRIVATE_PROTOCOL_HEAD_LENGTH - HISTORY_LEN_EXCEPT_DIS_SEGS;
		//从private数据串的12*2位开始
		int offset = PRIVATE_PROTOCOL_HEAD_LENGTH * 2;
		//截取历史所有归属seg的字节串
		String disSegsStr = (String) hexString.subSequence(offset, offset + disSegLen * 2);
		int[] disSegArray = ParserUtil.hexString2IntArray(disSegsStr);
		offset += disSegLen * 2;
		String disSegStepStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("disSegStepStr: " + disSegStepStr);
		QiyuLogUtil.saveDataLogByThread("disSegStepStr: " + disSegStepStr);
		disSegStepStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(disSegStepStr)));
		long disSegStep = Long.valueOf(disSegStepStr, 16);
		LogUtils.d("disSegStep: " + disSegStep);
		QiyuLogUtil.saveDataLogByThread("disSegStep: " + disSegStep);
		offset += 8;
		String dateSStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("dateSStr: " + dateSStr);
		QiyuLogUtil.saveDataLogByThread("dateSStr: " + dateSStr);
		dateSStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(dateSStr)));
		LogUtils.d("dateSStr Endian convert : " + dateSStr);
		QiyuLogUtil.saveDataLogByThread("dateSStr Endian convert : " + dateSStr);
		long dateS = Long.parseLong(dateSStr, 16);
		offset += 8;
		String dateEStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("dateEStr: " + dateEStr);
		QiyuLogUtil.saveDataLogByThread("dateEStr: " + dateEStr);
		dateEStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(dateEStr)));
		LogUtils.d("dateEStr Endian convert : " + dateEStr);
		QiyuLogUtil.saveDataLogByThread("dateEStr Endian convert : " + dateEStr);
		long dateE = Long.parseLong(dateEStr, 16);
		offset += 8;
		String calsStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("calsStr: " + calsStr);
		QiyuLogUtil.saveDataLogByThread("calsStr: " + calsStr);
		float cals = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(calsStr))));
		LogUtils.d("cals: " + cals);
		QiyuLogUtil.saveDataLogByThread("cals: " + cals);
		offset += 8;
		String disTotalStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("disTotalStr: " + disTotalStr);
		QiyuLogUtil.saveDataLogByThread("disTotalStr: " + disTotalStr);
		float disTotal = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(disTotalStr))));
		LogUtils.d("disTotal: " + disTotal);
		QiyuLogUtil.saveDataLogByThread("disTotal: " + disTotal);
		offset += 8;
		String spdMaxStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("spdMaxStr: " + spdMaxStr);
		QiyuLogUtil.saveDataLogByThread("spdMaxStr: " + spdMaxStr);
		float spdMax = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(spdMaxStr))));
		LogUtils.d("spdMax: " + spdMax);
		QiyuLogUtil.saveDataLogByThread("spdMax: " + spdMax);
		offset += 8;
		String spdAvgStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("spdAvgStr: " + spdAvgStr);
		QiyuLogUtil.saveDataLogByThread("spdAvgStr: " + spdAvgStr);
		float spdAvg = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(spdAvgStr))));
		LogUtils.d("spdAvg: " + spdAvg);
		QiyuLogUtil.saveDataLogByThread("spdAvg: " + spdAvg);

		List<Segs4Db> segs4DbList = new ArrayList<Segs4Db>();
		for (int i = 0; i < disSegArray.length; i++) {
			Segs4Db segs4Db = new Segs4Db();
			// A segment value of 255 is replaced by the raw previous entry, or by 0 for the first
			// entry. Because the raw value is copied, the second of two consecutive 255s stays
			// 255.
			if (disSegArray[i] != 255) {
				segs4Db.seg = disSegArray[i];
			} else {
				if (i != 0){
					segs4Db.seg = disSegArray[i - 1];
				} else{
					segs4Db.seg = 0;
				}
			}
			LogUtils.d("disSegsArray[" + i + "]" + ": " + disSegArray[i]);
			QiyuLogUtil.saveDataLogByThread("disSegsArray[" + i + "]" + ": " + disSegArray[i]);
			segs4DbList.add(segs4Db);
			// Any nonzero raw value counts as real data, including 255. An empty segment run
			// leaves the flag set, so the method returns null.
			if (disSegArray[i] != 0)
				isIllegalData = false;
		}

		if (isIllegalData){
			return null;
		}

		HistoryDistance distance = new HistoryDistance();
		history.distance = distance;
		history.distance.segs = segs4DbList;
		history.distance.seg_step = (int) disSegStep;
		history.distance.total = disTotal;
		long startTimestamp = dateS * 1000;
		long endTimestamp = dateE * 1000;
		LogUtils.d("dateS: " + dateS);
		LogUtils.d("dateE: " + dateE);
		if (isIllegalTimestamp(dateS, dateE))
			return null;
		// 数据异常的标志，上报前做一下异常数据处理，忽略该条数据
		int year = 0;
		// If date parsing throws, year stays 0, and the check below then rejects the record.
		try {
			year = DateUtil.getYear(DateUtil.parseDatebySqlDateFormate(DateUtil.getTimestampString(startTimestamp)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (year < 2015)
			return null;

		history.date_s = DateUtil.getTimestampString(startTimestamp);
		history.date_e = DateUtil.getTimestampString(endTimestamp);
		LogUtils.d("history.date_s: " + history.date_s);
		QiyuLogUtil.saveDataLogByThread("history.date_s: " + history.date_s);
		LogUtils.d("history.date_e: " + history.date_e);
		QiyuLogUtil.saveDataLogByThread("history.date_e: " + history.date_e);
		history.calories = cals;
		HistorySpeed speed = new HistorySpeed();
		history.speed = speed;
		history.speed.max = spdMax;
		history.speed.avg = spdAvg;
		history.src = HISTORY_SRC;
		String mac = PrefFactory.getBlePref().getDeviceAddress();
		// The stored device address is saved without colons and in lower case, or as an empty
		// string when none is stored.
		if (!TextUtils.isEmpty(mac)) {
			history.mac = mac.replace(":", "").toLowerCase();
		} else {
			history.mac = "";
		}
		return history;
	}

	/**
	 * Rejects timestamps with fewer than eight decimal digits, that is below 10,000,000 seconds.
	 * It also rejects an end time earlier than the start time; equal times pass.
	 */
	private boolean isIllegalTimestamp(long dateS, long dateE) {

		String dateStartStr = Long.toString(dateS);
		String dateEndStr = Long.toString(dateE);
		if (TextUtils.isEmpty(dateStartStr) || TextUtils.isEmpty(dateEndStr) || dateStartStr.length() < 8
				|| dateEndStr.length() < 8)
			return true;

		if (dateE - dateS < 0) {
			// end time earlier than start time
			return true;
		}

		String errorTime = "00";
		if (errorTime.equalsIgnoreCase(dateStartStr.substring(0, 2))
				|| errorTime.equalsIgnoreCase(dateEndStr.substring(0, 2))) {
			return true;
		}
		return false;
	}

	// 统计数据
	public void getStatisticalData() {
		LogUtils.d("getStatisticalData");
		byte[] byteArray = decodeRecvDataPush(mRecvArray);

		String hexString = ParserUtil.byteArray2HexString(byteArray);
		//从private数据串的12*2位开始
		int offset = PRIVATE_PROTOCOL_HEAD_LENGTH * 2;
		String cumulativeKmStr = (String) hexString.subSequence(offset, offset + 4);
		LogUtils.d("cumulativeKmStr: " + cumulativeKmStr);
		Integer cumulativeKm = Integer.valueOf(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(cumulativeKmStr))), 16);
		LogUtils.d("cumulativeKm: " + cumulativeKm);
		offset += 4;
		String maxDurationStr = (String) hexString.subSequence(offset, offset + 4);
		LogUtils.d("maxDurationStr: " + maxDurationStr);
		Integer maxDuration = Integer.valueOf(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(maxDurationStr))), 16);
		LogUtils.d("maxDuration: " + maxDuration);
		offset += 4;
		String maxSpdStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("maxSpdStr: " + maxSpdStr);
		float maxSpd = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(maxSpdStr))));
		LogUtils.d("maxSpd: " + maxSpd);
		offset += 8;
		String avgSpdStr = (String) hexString.subSequence(offset, offset + 8);
		LogUtils.d("avgSpdStr: " + avgSpdStr);
		float avgSpd = ParserUtil.getFloatFrom16String(ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(avgSpdStr))));
		LogUtils.d("avgSpd: " + avgSpd);
	}

	// 获取硬件设备信息
	public void getDeviceHardInfo() {
		LogUtils.e("***************************getDeviceHardInfo*****************************");
		byte[] nbDataArray = decodeRecvDataPush(mRecvArray);
		String nbDataStr = ParserUtil.byteArray2HexString(nbDataArray);

		int offset = PRIVATE_PROTOCOL_HEAD_LENGTH * 2;
		String batchStr = (String) nbDataStr.subSequence(offset, offset + 4);//批量版本
		LogUtils.d("batchStr: " + batchStr);
		String batchConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(batchStr)));
		LogUtils.d("batchConvertStr: " + batchConvertStr);
		offset += 4;
		String deviceTypeStr = (String) nbDataStr.subSequence(offset, offset + 4);//设备类型
		LogUtils.d("deviceTypeStr: " + deviceTypeStr);
		String deviceTypeConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(deviceTypeStr)));
		LogUtils.d("deviceTypeConvertStr: " + deviceTypeConvertStr);
		offset += 4;
		String deviceRevStr = (String) nbDataStr.subSequence(offset, offset + 4);//设备硬件版本
		LogUtils.d("deviceRevStr: " + deviceRevStr);
		String deviceRevConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(deviceRevStr)));
		LogUtils.e("****************************deviceRevConvertStr**********************: " + deviceRevConvertStr);
		offset += 4;
		String modelStr = (String) nbDataStr.subSequence(offset, offset + 24);//型号
		LogUtils.d("modelStr: " + modelStr);
		String mDeviceModel = ParserUtil.changeHex2Ascii(modelStr);
		LogUtils.d("mDeviceModel: " + mDeviceModel);
		offset += 24;
		String serialStr = (String) nbDataStr.subSequence(offset, offset + 16);//出厂S/N
		LogUtils.d("serialStr: " + serialStr);
		String serialConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArray88Endian(ParserUtil.hexString2ByteArray(serialStr)));
		LogUtils.d("serialConvertStr: " + serialConvertStr);

		PrefFactory.getBlePref().setDeviceModel(mDeviceModel);
		PrefFactory.getBlePref().setDeviceType(deviceTypeConvertStr);
		PrefFactory.getBlePref().setDeviceSerial(serialConvertStr);
		PrefFactory.getBlePref().setDeviceHard(Integer.parseInt(deviceRevConvertStr,16));
		PrefFactory.getBlePref().setDeviceBatch(batchConvertStr);

		mBleService.onDeviceInfoReceived(deviceTypeStr, modelStr);
	}

	// 获取硬件设备固件信息
	public void getDeviceFirmwareInfo() {
		LogUtils.d("getDeviceFirmwareInfo");
		byte[] byteArray = decodeRecvDataPush(mRecvArray);

		String hexString = ParserUtil.byteArray2HexString(byteArray);
		//从private数据串的12*2位开始
		int offset = PRIVATE_PROTOCOL_HEAD_LENGTH * 2;
		String softMajorStr = (String) hexString.subSequence(offset, offset + 4);
		LogUtils.d("softMajorStr: " + softMajorStr);
		String softMajorConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(softMajorStr)));
		LogUtils.d("softMajorConvertStr: " + softMajorConvertStr);
		int softMajor = Integer.valueOf(softMajorConvertStr, 16);
		LogUtils.d("softMajor: " + softMajor);
		offset += 4;
		String softMinorStr = (String) hexString.subSequence(offset, offset + 4);
		LogUtils.d("softMinorStr: " + softMinorStr);
		String softMinorConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(softMinorStr)));
		LogUtils.d("softMinorConvertStr: " + softMinorConvertStr);
		int softMinor = Integer.valueOf(softMinorConvertStr, 16);
		LogUtils.d("softMinor: " + softMinor);

		PrefFactory.getBlePref().setDeviceSoftMajor(softMajor+"");
		PrefFactory.getBlePref().setDeviceSoftMinor(softMinor+"");

		mBleService.onDeviceVersionReceived(softMajor, softMinor);
	}

	// 获取硬件设备车轮信息
	public void getDeviceWheel() {
		LogUtils.d("getDeviceWheel");

		byte[] privateData = decodeRecvDataPush(mRecvArray);
		String privateDataStr = ParserUtil.byteArray2HexString(privateData);
		//从private数据串的12*2位开始
		int offset = PRIVATE_PROTOCOL_HEAD_LENGTH * 2;
		String wheelSizeStr = (String) privateDataStr.subSequence(offset, offset + 2);//轮胎直径
		LogUtils.d("wheelSizeStr: " + wheelSizeStr);
		String wheelSizeConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(wheelSizeStr)));
		LogUtils.d("wheelSizeConvertStr: " + wheelSizeConvertStr);
		int wheelSize = Integer.valueOf(wheelSizeConvertStr, 16);
		LogUtils.d("wheelSize: " + wheelSize);
		offset += 2;
		String wheelWidthStr = (String) privateDataStr.subSequence(offset, offset + 2);//轮胎宽度
		LogUtils.d("wheelWidthStr: " + wheelWidthStr);
		String wheelWidthConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(wheelWidthStr)));
		LogUtils.d("wheelWidthConvertStr: " + wheelWidthConvertStr);
		int wheelWidth = Integer.valueOf(wheelWidthConvertStr, 16);
		LogUtils.d("wheelWidth: " + wheelWidth);
		offset += 2;
		String wheelCircumferenceStr = (String) privateDataStr.subSequence(offset, offset + 4);//轮子距离
		LogUtils.d("wheelCircumferenceStr: " + wheelCircumferenceStr);
		String wheelCircumferenceConvertStr = ParserUtil.byteArray2HexString(ParserUtil.swapArrayEndian(ParserUtil.hexString2ByteArray(wheelCircumferenceStr)));
		LogUtils.d("wheelCircumferenceConvertStr: " + wheelCircumferenceConvertStr);
		int wheelCircumference = Integer.valueOf(wheelCircumferenceConvertStr, 16);
		LogUtils.d("wheelCircumference: " + wheelCircumference);

		PrefFactory.getBlePref().setDeviceWheel(wheelCircumference);
	}

	public boolean isDeviceInRidingState() {
		boolean isDeviceInRidingState = false;
		byte[] byteArray = decodeRecvDataPush(mRecvArray);
		String privateDataStr = ParserUtil.byteArray2HexString( byteArray);
		// The state is checked only when the inner frame is exactly the 12-byte header. In that
		// case its last byte is compared with "1a".
		if (!TextUtils.isEmpty(privateDataStr) && privateDataStr.length() / 2 == PRIVATE_PROTOCOL_HEAD_LENGTH) {
			String errorCode = privateDataStr.substring(PRIVATE_PROTOCOL_HEAD_LENGTH * 2 - 2, PRIVATE_PROTOCOL_HEAD_LENGTH * 2);
			LogUtils.d("privateDataStr: " + privateDataStr);
			LogUtils.d("errorCode: " + errorCode);
			isDeviceInRidingState = errorCode.equalsIgnoreCase(ERROR_READ_IN_RIDING_STATE);
		}
		return isDeviceInRidingState;
	}

	/**
	 * These values are mapped from the last two header bytes. 0000 maps to OK, 0017 to
	 * INCONSISTENT and 0019 to NO_BIND. Any other code, or a frame that is not exactly 12 bytes,
	 * maps to EMPTY.
	 */
	public enum AuthenticateErrorCode {
		AUTHENTICATE_EMPTY,
		AUTHENTICATE_OK,
		AUTHENTICATE_INCONSISTENT,
		AUTHENTICATE_NO_BIND
	}

	public AuthenticateErrorCode getAuthenticateErrorCode() {
		LogUtils.d("getAuthenticateErrorCode");
		byte[] byteArray = decodeRecvDataPush(mRecvArray);
		String privateDataStr = ParserUtil.byteArray2HexString( byteArray);
		AuthenticateErrorCode authenticateErrorCode = AuthenticateErrorCode.AUTHENTICATE_EMPTY;
		if (TextUtils.isEmpty(privateDataStr))
			return authenticateErrorCode;
		if (privateDataStr.length() / 2 != PRIVATE_PROTOCOL_HEAD_LENGTH)
			return authenticateErrorCode;
		String authenticateOk = "0000";
		String authenticateInconsistent = "0017";
		String authenticateNoBind = "0019";

		String errorCode = privateDataStr.substring(PRIVATE_PROTOCOL_HEAD_LENGTH * 2 - 4, PRIVATE_PROTOCOL_HEAD_LENGTH * 2);

		if (authenticateOk.equals(errorCode)) {
			authenticateErrorCode = AuthenticateErrorCode.AUTHENTICATE_OK;
		}else if (authenticateInconsistent.equals(errorCode)) {
			authenticateErrorCode = AuthenticateErrorCode.AUTHENTICATE_INCONSISTENT;
		}else if (authenticateNoBind.equals(errorCode)) {
			authenticateErrorCode = AuthenticateErrorCode.AUTHENTICATE_NO_BIND;
		}else{
			authenticateErrorCode = AuthenticateErrorCode.AUTHENTICATE_EMPTY;
		}
		return authenticateErrorCode;
	}

	public enum BindState {
		BIND_STATE_EMPTY,
		BIND_STATE_START,
		BIND_STATE_STOP,
		BIND_STATE_TIME_OUT
	}

	/**
	 * This is true only for a header-only frame whose last two header bytes read 001C.
	 */
	public boolean isBindTimeOut() {

		boolean isBindTimeOut = false;
		byte[] byteArray = decodeRecvDataPush(mRecvArray);
		String privateDataStr = ParserUtil.byteArray2HexString( byteArray);

		if (!TextUtils.isEmpty(privateDataStr) && privateDataStr.length() / 2 == PRIVATE_PROTOCOL_HEAD_LENGTH) {
			String bindTimeout = "001C";
			String errorCode = privateDataStr.substring(PRIVATE_PROTOCOL_HEAD_LENGTH * 2 - 4, PRIVATE_PROTOCOL_HEAD_LENGTH * 2);
			if (bindTimeout.equals(errorCode)) {
				isBindTimeOut = true;
			}
		}
		return isBindTimeOut;
	}
	/**
	 * Compares outer header bytes 4 and 5 with 0x2711. The guard requires at least 12 hex
	 * characters, which is enough for that substring.
	 */
	public boolean isAuthCmd(){
		int reqAuthCmd = 0x2711;
		String recvStr = ParserUtil.byteArray2HexString(mRecvArray);
		if (!TextUtils.isEmpty(recvStr) && recvStr.length() >= PRIVATE_PROTOCOL_HEAD_LENGTH){
			// cmd id sits in header bytes 4-5
			String recvAuthCmd = recvStr.substring(8, 12);
			if (!TextUtils.isEmpty(recvAuthCmd) && recvAuthCmd.equalsIgnoreCase(Integer.toHexString(reqAuthCmd))){
				LogUtils.d("isAuthCmd true");
				return true;
			}
		}
		return false;
	}
	/**
	 * 微信二进制协议ready
	 */
	public boolean isWechatServiceReady() {
		boolean isWechatServiceReady = false;
		byte[] privateData = decodeRecvDataPush(mRecvArray);
		String privateDataStr = ParserUtil.byteArray2HexString(privateData);
		if (!TextUtils.isEmpty(privateDataStr)) {
			String cmdString = privateDataStr.substring(12, 16);
			String verifyCmd = "00c0";
			isWechatServiceReady = cmdString.equalsIgnoreCase(verifyCmd);
			if (isWechatServiceReady) {
				LogUtils.d("isVerifyWechatStateReady: true");
			} else {
				LogUtils.d("isVerifyWechatStateReady: false");
			}
		}
		return isWechatServiceReady;
	}


}
