/*
 * Callback interface that the asset-module binder service calls into; AssetModuleCallbackStub
 * decodes incoming transactions and invokes these methods, so an implementer only overrides them.
 * Seven methods take Bundles, three take an int, onPackList takes a list, and onComplete and
 * onReady take nothing.
 */
package app.cynenex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Binder interface for the asset module service callback. */
public interface AssetModuleCallback extends IInterface {
  void onSessionStatus(Bundle data) throws RemoteException;

  void onSessionError(int errorCode) throws RemoteException;

  void onPackStates(Bundle pack, Bundle packData) throws RemoteException;

  /**
   * The list is raw, but the stub builds it with Bundle.CREATOR, so its elements are Bundles.
   */
  void onPackList(List packList) throws RemoteException;

  void onSessionStates(Bundle completedPack, Bundle packData) throws RemoteException;

  void onStatus(Bundle data) throws RemoteException;

  void onError(int errorCode) throws RemoteException;

  void onDownload(Bundle data) throws RemoteException;

  void onCancel(Bundle data) throws RemoteException;

  void onProgress(int data) throws RemoteException;

  void onComplete() throws RemoteException;

  void onReady() throws RemoteException;

  void onFinished(Bundle data) throws RemoteException;
}
