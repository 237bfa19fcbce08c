/*
 * Decodes transactions for the asset-pack extraction service and forwards them to
 * requestExtraction or registerCallback. Code 2 and code 3 both read a Bundle and then a callback
 * binder, but code 3 passes on only the callback. Before the abstract method runs, each callback
 * binder is turned into an AssetPackExtractionCallbackProxy.
 */
package app.cynenex;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder stub for the asset pack extraction service. */
public abstract class AssetPackExtractionServiceStub extends BinderStub implements AssetPackExtractionService {
  public AssetPackExtractionServiceStub() {
    super("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data) throws RemoteException {
    // callback stays null when the Parcel carries a null binder, and in that case it is passed to
    // the service method as null.
    AssetPackExtractionCallbackProxy callback = null;
    switch (code) {
      case 2:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          IBinder binder = data.readStrongBinder();
          if (binder != null) {
            // queryLocalInterface returns an in-process object when one is registered under this
            // descriptor. That object is reused if it is already the proxy type; otherwise a new
            // proxy wraps the raw binder.
            IInterface iface = binder.queryLocalInterface(
                "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
            if (iface instanceof AssetPackExtractionCallbackProxy) {
              callback = (AssetPackExtractionCallbackProxy) iface;
            } else {
              callback = new AssetPackExtractionCallbackProxy(binder);
            }
          }
          requestExtraction(bundle, callback);
          break;
        }

      case 3:
        {
          // The Bundle has to be read first to reach the binder that follows it, even though
          // registerCallback does not receive the Bundle.
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          IBinder binder = data.readStrongBinder();
          if (binder != null) {
            IInterface iface = binder.queryLocalInterface(
                "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
            if (iface instanceof AssetPackExtractionCallbackProxy) {
              callback = (AssetPackExtractionCallbackProxy) iface;
            } else {
              callback = new AssetPackExtractionCallbackProxy(binder);
            }
          }
          registerCallback(callback);
          break;
        }

      default:
        return false;
    }
    return true;
  }
}
