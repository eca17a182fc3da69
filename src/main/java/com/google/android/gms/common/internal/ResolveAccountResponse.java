/*
 * Carries the answer to an account resolution across a Parcel: a connection result, an optional
 * binder for an account accessor, and two flags. writeToParcel stores the fields under ids 1 to 5.
 * SafeParcelCreator reads them back by those ids and passes them to the package-private
 * constructor.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountResponse
  extends AbstractSafeParcelable
{
  public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new SafeParcelCreator();
  private IBinder binder;
  private ConnectionResult connectionResult;
  private boolean fromCrossClient;
  private boolean saveDefaultAccount;
  private final int version;
  
  ResolveAccountResponse(int version, IBinder binder, ConnectionResult connectionResult, boolean saveDefaultAccount, boolean fromCrossClient)
  {
    this.version = version;
    this.binder = binder;
    this.connectionResult = connectionResult;
    this.saveDefaultAccount = saveDefaultAccount;
    this.fromCrossClient = fromCrossClient;
  }
  
  public final IAccountAccessor getAccountAccessor()
  {
    if (binder == null) {
      return null;
    }
    // The interface is looked up from the binder again on every call; a null binder gives null.
    return IAccountAccessor.Stub.asInterface(binder);
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    if (this == other) {
      return true;
    }
    if (!(other instanceof ResolveAccountResponse)) {
      return false;
    }
    ResolveAccountResponse response = (ResolveAccountResponse)other;
    // Equality uses only the connection result and the accessor and ignores the version and both
    // flags; a null connectionResult on this side throws NullPointerException.
    return (connectionResult.equals(response.connectionResult)) && (ObjectHelper.equal(getAccountAccessor(), response.getAccountAccessor()));
  }
  
  public final ConnectionResult getConnectionResult()
  {
    return connectionResult;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    // The field ids here must match the cases in SafeParcelCreator; finishObjectHeader closes the
    // object begun by beginObjectHeader.
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, version);
    SafeParcelWriter.writeIBinder(parcel, 2, binder, false);
    SafeParcelWriter.writeParcelable(parcel, 3, connectionResult, flags, false);
    SafeParcelWriter.writeBoolean(parcel, 4, saveDefaultAccount);
    SafeParcelWriter.writeBoolean(parcel, 5, fromCrossClient);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
