package app.cynenex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder interface for the asset pack extraction service. */
public interface AssetPackExtractionService extends IInterface {
  /**
   * Extraction service methods. The callback may be null.
   */
  void requestExtraction(Bundle data, AssetPackExtractionCallbackProxy callback) throws RemoteException;

  void registerCallback(AssetPackExtractionCallbackProxy callback) throws RemoteException;
}
