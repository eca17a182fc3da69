/*
 * Rebuilds a ResolveAccountResponse from a Parcel by walking the field headers up to the object's
 * end and dispatching on each field id.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SafeParcelCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    IBinder binder = null;
    ConnectionResult connectionResult = null;
    int version = 0;
    boolean saveDefaultAccount = false;
    boolean fromCrossClient = false;
    // Fields may come in any order. An id that never appears leaves its default of 0, null or
    // false, and unknown ids are skipped rather than failing.
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      default: 
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 5: 
        fromCrossClient = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 4: 
        saveDefaultAccount = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 3: 
        connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
        break;
      case 2: 
        binder = SafeParcelReader.readIBinder(parcel, header);
        break;
      case 1: 
        version = SafeParcelReader.readInt(parcel, header);
      }
    }
    // This runs only after the loop has moved the position to or past end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ResolveAccountResponse(version, binder, connectionResult, saveDefaultAccount, fromCrossClient);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    // The array is typed as ResolveAccountResponse so that it matches the CREATOR field that uses
    // this class.
    return new ResolveAccountResponse[size];
  }
}
