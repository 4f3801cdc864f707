package cn.evritor.qiyu.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the riding recorder, bound in the app's own process. RecorderService returns a
 * Stub from onBind; asInterface gives that same object back.
 */
public interface IService extends IInterface {

	void startRecord(int mode) throws RemoteException;

	void stopRecord() throws RemoteException;

	void setGpsModle(int modle) throws RemoteException;

	void pauseToCommit() throws RemoteException;

	void pauseRecord() throws RemoteException;

	RidingBinder getRingBinder() throws RemoteException;

	int getRecordStatus() throws RemoteException;

	List<FuckAmapLatLng> getFuckAmapLatLngs() throws RemoteException;

	public static abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "cn.evritor.qiyu.aidl.IService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local Stub behind the binder, or null for null.
		 */
		public static IService asInterface(IBinder obj) {
			return obj == null ? null : (IService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
