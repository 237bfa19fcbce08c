/*
 * Forwards a fixed set of PackageManager members to a wrapped PackageManager. Each override calls
 * the same member on base with the same arguments in the same order and returns its result.
 * Nothing is changed, cached or checked on the way, so results, nulls and thrown exceptions are
 * exactly those of base. The class stays abstract because it implements only these members; a
 * subclass supplies the rest and passes the delegate to the constructor.
 */
package app.wrapper;

import android.content.pm.PackageManager;

/**
 * The part of a delegating PackageManager that the SDK hides: android-all declares these members
 * abstract, so a wrapper written against the public API could not be built. Each one passes its
 * arguments to base unchanged; PackageManagerWrapper adds the public members on top.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public abstract class HiddenApiPackageManager extends PackageManager {
    // Set once by the constructor and read by every override; a null base makes the first
    // forwarded call throw NullPointerException.
    private final PackageManager base;

    // Protected, so only subclasses can create one; they must pass the PackageManager that will
    // answer every forwarded call.
    protected HiddenApiPackageManager(PackageManager base) {
        this.base = base;
    }

    // NameNotFoundException from base is not caught here and reaches the caller unchanged.
    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageInfoAsUser(a0, a1, a2);
    }

    // A null Intent from base is returned as is, with no fallback lookup.
    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String a0) {
        return base.getCarLaunchIntentForPackage(a0);
    }

    // The two overloads differ only by a trailing int; each forwards to the base overload with the
    // same number of arguments, so the caller's choice is kept.
    @Override
    public int getPackageUidAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageUidAsUser(a0, a1);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageUidAsUser(a0, a1, a2);
    }

    // No state is kept here, so each call asks base again and no answer is cached.
    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return base.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return base.isWirelessConsentModeEnabled();
    }

    // Same argument order as getPackageInfoAsUser: the name, then two ints.
    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationInfoAsUser(a0, a1, a2);
    }

    // The list base returns is handed back directly, so the caller gets the object base produced,
    // not a copy made here.
    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int a0, int a1) {
        return base.getInstalledPackagesAsUser(a0, a1);
    }

    // Grant and revoke take the same three arguments in the same order; any exception base throws
    // propagates to the caller.
    @Override
    public void grantRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        base.grantRuntimePermission(a0, a1, a2);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        base.revokeRuntimePermission(a0, a1, a2);
    }

    @Override
    public int getPermissionFlags(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) {
        return base.getPermissionFlags(a0, a1, a2);
    }

    // All five arguments keep their positions; a2 and a3 are passed through without being combined
    // or masked.
    @Override
    public void updatePermissionFlags(java.lang.String a0, java.lang.String a1, int a2, int a3, android.os.UserHandle a4) {
        base.updatePermissionFlags(a0, a1, a2, a3, a4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String a0) {
        return base.shouldShowRequestPermissionRationale(a0);
    }

    // The int array is passed by reference, so base works on the caller's own array.
    @Override
    public java.lang.String[] getNamesForUids(int[] a0) {
        return base.getNamesForUids(a0);
    }

    @Override
    public int getUidForSharedUser(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getUidForSharedUser(a0);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) {
        return base.getInstalledApplicationsAsUser(a0, a1);
    }

    // The instant app list comes straight from base, whether empty, null or filled.
    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return base.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String a0) {
        return base.getInstantAppIcon(a0);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return base.getInstantAppCookieMaxSize();
    }

    // a0 reaches base as the same array the caller gave; its length is not checked against
    // getInstantAppCookieMaxSize here.
    @Override
    public boolean setInstantAppCookie(byte[] a0) {
        return base.setInstantAppCookie(a0);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) {
        return base.getSharedLibrariesAsUser(a0, a1);
    }

    // Both system library name lookups take no arguments and return base's String, null included.
    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return base.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return base.getSharedSystemSharedLibraryPackageName();
    }

    // The Intent object is handed over as given; the resolve and query methods that follow do the
    // same with a0, a1 and a2 in order.
    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent a0, int a1, int a2) {
        return base.resolveActivityAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent a0, int a1, int a2) {
        return base.queryIntentActivitiesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent a0, int a1, int a2) {
        return base.queryBroadcastReceiversAsUser(a0, a1, a2);
    }

    // Service resolution forwards a0, a1 and a2 untouched, like the activity variant above.
    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent a0, int a1, int a2) {
        return base.resolveServiceAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent a0, int a1, int a2) {
        return base.queryIntentServicesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent a0, int a1, int a2) {
        return base.queryIntentContentProvidersAsUser(a0, a1, a2);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String a0, int a1, int a2) {
        return base.resolveContentProviderAsUser(a0, a1, a2);
    }

    // The two badge variants forward the same UserHandle and int pair to their matching base
    // methods.
    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle a0, int a1) {
        return base.getUserBadgeForDensity(a0, a1);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle a0, int a1) {
        return base.getUserBadgeForDensityNoBackground(a0, a1);
    }

    // The Resources come from base and are not wrapped, so later calls on them do not pass through
    // this class.
    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getResourcesForApplicationAsUser(a0, a1);
    }

    // The three installExistingPackage forms map one to one onto base's forms; no default is
    // filled in for the shorter one.
    @Override
    public int installExistingPackage(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackage(a0);
    }

    @Override
    public int installExistingPackage(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackage(a0, a1);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackageAsUser(a0, a1);
    }

    // Returns nothing, so the whole effect is base's; the List a2 is passed on as the same object.
    @Override
    public void verifyIntentFilter(int a0, int a1, java.util.List<java.lang.String> a2) {
        base.verifyIntentFilter(a0, a1, a2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String a0, int a1) {
        return base.getIntentVerificationStatusAsUser(a0, a1);
    }

    // The boolean result is base's own, with no retry when it is false.
    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String a0, int a1, int a2) {
        return base.updateIntentVerificationStatusAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String a0) {
        return base.getIntentFilterVerifications(a0);
    }

    // The IntentFilter list is base's result, returned without filtering.
    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String a0) {
        return base.getAllIntentFilters(a0);
    }

    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int a0) {
        return base.getDefaultBrowserPackageNameAsUser(a0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String a0, int a1) {
        return base.setDefaultBrowserPackageNameAsUser(a0, a1);
    }

    @Override
    public void setUpdateAvailable(java.lang.String a0, boolean a1) {
        base.setUpdateAvailable(a0, a1);
    }

    // The observer goes to base unchanged, so any callback reaches it from base and not through
    // this class.
    @Override
    public void deletePackage(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2) {
        base.deletePackage(a0, a1, a2);
    }

    @Override
    public void deletePackageAsUser(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2, int a3) {
        base.deletePackageAsUser(a0, a1, a2, a3);
    }

    @Override
    public void clearApplicationUserData(java.lang.String a0, android.content.pm.IPackageDataObserver a1) {
        base.clearApplicationUserData(a0, a1);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String a0, android.content.pm.IPackageDataObserver a1) {
        base.deleteApplicationCacheFiles(a0, a1);
    }

    // This form takes the user int as its second argument, between the package name and the
    // observer, unlike the form above.
    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String a0, int a1, android.content.pm.IPackageDataObserver a2) {
        base.deleteApplicationCacheFilesAsUser(a0, a1, a2);
    }

    // The long a1 is passed at full width, with no narrowing.
    @Override
    public void freeStorageAndNotify(java.lang.String a0, long a1, android.content.pm.IPackageDataObserver a2) {
        base.freeStorageAndNotify(a0, a1, a2);
    }

    @Override
    public void freeStorage(java.lang.String a0, long a1, android.content.IntentSender a2) {
        base.freeStorage(a0, a1, a2);
    }

    @Override
    public void getPackageSizeInfoAsUser(java.lang.String a0, int a1, android.content.pm.IPackageStatsObserver a2) {
        base.getPackageSizeInfoAsUser(a0, a1, a2);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) {
        base.replacePreferredActivity(a0, a1, a2, a3);
    }

    // a0 is the caller's list passed by reference, so anything base puts into it is visible to the
    // caller after the call returns.
    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> a0) {
        return base.getHomeActivities(a0);
    }

    // Takes only the user int and returns nothing, so a failure can show only as an exception from
    // base.
    @Override
    public void flushPackageRestrictionsAsUser(int a0) {
        base.flushPackageRestrictionsAsUser(a0);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String a0, boolean a1, android.os.UserHandle a2) {
        return base.setApplicationHiddenSettingAsUser(a0, a1, a2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String a0, android.os.UserHandle a1) {
        return base.getApplicationHiddenSettingAsUser(a0, a1);
    }

    // Adding and removing both reach the same base, so a listener added through this wrapper can
    // be removed through it as well.
    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        base.addOnPermissionsChangeListener(a0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        base.removeOnPermissionsChangeListener(a0);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String a0, java.lang.String a1) {
        return base.getKeySetByAlias(a0, a1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String a0) {
        return base.getSigningKeySet(a0);
    }

    // Key sets that base returned and that are passed back in here keep their identity, since none
    // is copied or rebuilt in this class.
    @Override
    public boolean isSignedBy(java.lang.String a0, android.content.pm.KeySet a1) {
        return base.isSignedBy(a0, a1);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String a0, android.content.pm.KeySet a1) {
        return base.isSignedByExactly(a0, a1);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String a0, int a1) {
        return base.isPackageSuspendedForUser(a0, a1);
    }

    @Override
    public int getMoveStatus(int a0) {
        return base.getMoveStatus(a0);
    }

    // The Handler a1 is forwarded together with the callback; this class posts and dispatches
    // nothing itself.
    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback a0, android.os.Handler a1) {
        base.registerMoveCallback(a0, a1);
    }

    // Unregistering reaches the same base that the callback was registered on through this class.
    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback a0) {
        base.unregisterMoveCallback(a0);
    }

    // The int result of base is returned as is; its meaning is set by base.
    @Override
    public int movePackage(java.lang.String a0, android.os.storage.VolumeInfo a1) {
        return base.movePackage(a0, a1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo a0) {
        return base.getPackageCurrentVolume(a0);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo a0) {
        return base.getPackageCandidateVolumes(a0);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo a0) {
        return base.movePrimaryStorage(a0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return base.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return base.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return base.getVerifierDeviceIdentity();
    }

    // Answered by base on each call, with no value kept here.
    @Override
    public boolean isUpgrade() {
        return base.isUpgrade();
    }

    // The four arguments keep their order: a0 is the filter, and a1 to a3 are ints passed
    // unchanged.
    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter a0, int a1, int a2, int a3) {
        base.addCrossProfileIntentFilter(a0, a1, a2, a3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int a0) {
        base.clearCrossProfileIntentFilters(a0);
    }

    // Both icon loaders pass the two info objects through; the returned Drawable is base's own
    // object.
    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return base.loadItemIcon(a0, a1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return base.loadUnbadgedItemIcon(a0, a1);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String a0) {
        return base.isPackageAvailable(a0);
    }

    @Override
    public int getInstallReason(java.lang.String a0, android.os.UserHandle a1) {
        return base.getInstallReason(a0, a1);
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return base.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return base.getInstantAppInstallerComponent();
    }

    // A null String from base is returned as null.
    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String a0, android.os.UserHandle a1) {
        return base.getInstantAppAndroidId(a0, a1);
    }

    // The callback a1 goes to base, which alone decides whether and when to call it.
    @Override
    public void registerDexModule(java.lang.String a0, android.content.pm.PackageManager.DexModuleRegisterCallback a1) {
        base.registerDexModule(a0, a1);
    }
}
