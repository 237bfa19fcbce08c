/*
 * Checks a file list with the owner's verifier. If the files pass, it reports success; otherwise
 * it falls back to verifyAndInstall with the same files and callback.
 */
package app.cynenex;

import android.util.Log;

import app.install.InstallCallback;

import java.util.List;

final class VerifyFilesTask implements Runnable {
  final CyneNexInstaller owner;
  final List files;
  final InstallCallback callback;

  @Override
  public final void run() {
    boolean result;
    // Any exception from the verifier is logged and reported as error code -11, and then neither
    // notifySuccess nor verifyAndInstall runs.
    try {
      result = CyneNexInstaller.getVerifier(owner).verify(files);
    } catch (Exception e) {
      Log.e("CyneNex", "Error checking verified files.", e);
      callback.onError(-11);
      return;
    }
    if (result) {
      CyneNexInstaller.notifySuccess(owner, callback);
    } else {
      CyneNexInstaller.verifyAndInstall(owner, files, callback);
    }
  }

  VerifyFilesTask(CyneNexInstaller owner, List files, InstallCallback callback) {
    this.owner = owner;
    this.files = files;
    this.callback = callback;
  }
}
