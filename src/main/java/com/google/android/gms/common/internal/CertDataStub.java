package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.weather.BinderBase;
import app.weather.ObjectWrapperUtils;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class CertDataStub
  extends BinderBase
  implements CertData
{
  public CertDataStub()
  {
    super("com.google.android.gms.common.internal.ICertData");
  }
  
  public static CertData asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
    if ((localInterface instanceof CertData)) {
      return (CertData)localInterface;
    }
    return new CertDataProxy(binder);
  }
  
  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Code 1 replies with the wrapper, code 2 with the size.
    switch (code)
    {
    default: 
      return false;
    case 1: 
      IObjectWrapper wrapper = getWrapper();
      reply.writeNoException();
      ObjectWrapperUtils.writeWrapper(reply, wrapper);
      return true;
    case 2: 
      int size = getSize();
      reply.writeNoException();
      reply.writeInt(size);
      return true;
    }
  }
}
