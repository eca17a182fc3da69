package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

// Basement's names: zzb is its Binder base (zza dispatches a call), zzaa the ICertData interface (zzd its wrapper,
// zzc its size), zzy the proxy of a remote ICertData, zzc.zze writes an IInterface to a Parcel.

public abstract class CertDataStub
  extends zzb
  implements zzaa
{
  public CertDataStub()
  {
    super("com.google.android.gms.common.internal.ICertData");
  }
  
  /**
   * A null binder yields null. A binder in this process hands back its own zzaa directly with no
   * proxy, and any other binder is wrapped in zzy.
   */
  public static zzaa asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
    if ((localInterface instanceof zzaa)) {
      return (zzaa)localInterface;
    }
    return new zzy(binder);
  }
  
  @Override
  protected final boolean zza(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Code 1 replies with the wrapper, code 2 with the size.
    switch (code)
    {
    default: 
      return false;
    case 1: 
      IObjectWrapper wrapper = zzd();
      // The exception header is written before the payload because the calling side reads it
      // first. Swapping them would corrupt the reply.
      reply.writeNoException();
      zzc.zze(reply, wrapper);
      return true;
    case 2: 
      int size = zzc();
      reply.writeNoException();
      reply.writeInt(size);
      return true;
    }
  }
}
