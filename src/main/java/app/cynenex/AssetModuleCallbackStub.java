/*
 * Decodes incoming asset-module callback transactions and routes each one to a method of
 * AssetModuleCallback. The constructor hands the descriptor string to BinderStub.
 * dispatchTransaction chooses the handler by transaction code and reads the arguments from the
 * Parcel in a fixed order. Subclasses implement only the callback methods, because the dispatch
 * method is final.
 */
package app.cynenex;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AssetModuleCallbackStub extends BinderStub implements AssetModuleCallback {
  public AssetModuleCallbackStub() {
    super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data) throws RemoteException {
    switch (code) {
      // Codes 2, 3 and 4 each carry an int followed by a Bundle, and only the int reaches the
      // callback.
      case 2:
        {
          int value = data.readInt();
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onError(value);
          break;
        }

      case 3:
        {
          int value = data.readInt();
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onSessionError(value);
          break;
        }

      case 4:
        {
          int value = data.readInt();
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onProgress(value);
          break;
        }

      // createTypedArrayList with Bundle.CREATOR makes every element a Bundle.
      case 5:
        onPackList(data.createTypedArrayList(Bundle.CREATOR));
        break;

      case 6:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onSessionStatus(bundle);
          break;
        }

      case 7:
        onStatus((Bundle) ParcelUtils.readParcelable(data));
        break;

      case 8:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onCancel(bundle);
          break;
        }

      case 10:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onDownload(bundle);
          break;
        }

      case 11:
        // Java evaluates arguments left to right, so the first Bundle read becomes the first
        // parameter. Reading them into locals in a different order would swap pack and packData.
        onPackStates((Bundle) ParcelUtils.readParcelable(data),
            (Bundle) ParcelUtils.readParcelable(data));
        break;

      case 12:
        onSessionStates((Bundle) ParcelUtils.readParcelable(data),
            (Bundle) ParcelUtils.readParcelable(data));
        break;

      case 13:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          // Both Bundles are still read even though onReady takes no arguments; codes 13 and 14
          // share this layout.
          onReady();
          break;
        }

      case 14:
        {
          Bundle bundle = (Bundle) ParcelUtils.readParcelable(data);
          Bundle extras = (Bundle) ParcelUtils.readParcelable(data);
          onComplete();
          break;
        }

      case 15:
        onFinished((Bundle) ParcelUtils.readParcelable(data));
        break;

      // Unmatched codes, such as 1 and 9, return false, while every handled code breaks out to
      // return true.
      default:
        return false;
    }
    return true;
  }
}
