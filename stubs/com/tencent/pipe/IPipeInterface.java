/*
 * Stand-in for com.tencent.pipe.IPipeInterface, the AIDL contract shared with YYB
 * (com.tencent.android.qqdownloader): one call, sendEvent(eventId, params) -> reply map. Written as
 * javac-compiled AIDL would be: a local Stub, and a Proxy that carries the call through a Parcel.
 */
package com.tencent.pipe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * A call from another process goes through the Proxy, which writes the interface token, event id
 * and map into a Parcel in the same order that onTransact reads them back. A caller in the same
 * process gets the Stub itself from asInterface, with no Parcel.
 */
public interface IPipeInterface extends IInterface {
  Map sendEvent(int eventId, Map params) throws RemoteException;

  abstract class Stub extends Binder implements IPipeInterface {
    private static final String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";
    static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IPipeInterface asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      return local instanceof IPipeInterface ? (IPipeInterface) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_sendEvent) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      int eventId = data.readInt();
      Map params = data.readHashMap(getClass().getClassLoader());
      Map result = sendEvent(eventId, params);
      reply.writeNoException();
      reply.writeMap(result);
      return true;
    }

    private static class Proxy implements IPipeInterface {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public Map sendEvent(int eventId, Map params) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(eventId);
          data.writeMap(params);
          remote.transact(TRANSACTION_sendEvent, data, reply, 0);
          reply.readException();
          return reply.readHashMap(getClass().getClassLoader());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
