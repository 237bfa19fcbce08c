/*
 * Sends Bundles back to a remote extraction-service callback over a binder, with one transaction
 * per call. sendStatus uses code 3, sendBundle uses code 4 and sendBundles uses code 2. Each call
 * obtains a fresh data Parcel, writes its Bundles and then transacts.
 */
package app.cynenex;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy for the asset pack extraction service callback. */
public final class AssetPackExtractionCallbackProxy extends BinderProxy {
  AssetPackExtractionCallbackProxy(IBinder binder) {
    super(binder, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
  }

  public final void sendStatus(Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    int unused = ParcelUtils.FLAGS;
    // The 1 is the AIDL-style non-null marker written before a Parcelable's contents. bundle must
    // be non-null, or writeToParcel throws.
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    transact(3, data);
  }

  public final void sendBundle(Bundle bundle) throws RemoteException {
    Parcel data = obtainData();
    int unused = ParcelUtils.FLAGS;
    data.writeInt(1);
    bundle.writeToParcel(data, 0);
    transact(4, data);
  }

  /**
   * Writes two marker-and-Bundle pairs, with first ahead of second.
   */
  public final void sendBundles(Bundle first, Bundle second) throws RemoteException {
    Parcel data = obtainData();
    int unused = ParcelUtils.FLAGS;
    data.writeInt(1);
    first.writeToParcel(data, 0);
    data.writeInt(1);
    second.writeToParcel(data, 0);
    transact(2, data);
  }
}
