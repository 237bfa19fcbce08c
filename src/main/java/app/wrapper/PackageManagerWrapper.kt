/*
 * Wraps an existing PackageManager and sends each call straight to it, with one exception:
 * checkPermission reports a single permission as denied whatever the real state is. The same
 * instance is given to the HiddenApiPackageManager superclass and kept as the private base field,
 * and every override here reads that field. There is no state of its own apart from that reference
 * and one constant, and no call order is needed. Return values, nulls and exceptions from the
 * wrapped manager reach the caller unchanged, so apart from that one permission answer, callers
 * see what the wrapped manager reports.
 */
package app.wrapper

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ChangedPackages
import android.content.pm.FeatureInfo
import android.content.pm.InstrumentationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserHandle

/**
 * The annotation only silences lint's API-level check for the whole class. Forwarded methods such
 * as isInstantApp, getChangedPackages, getSharedLibraries and the VersionedPackage overload of
 * getPackageInfo exist only on newer platform levels, and nothing here guards their calls by SDK
 * version.
 */
@SuppressLint("NewApi")
class PackageManagerWrapper(private val base: PackageManager) : HiddenApiPackageManager(base) {

    /**
     * The override changes only what this method returns. Other paths that expose permission
     * state, such as getPackageInfo with permission flags, getPackagesHoldingPermissions or
     * isPermissionRevokedByPolicy, still pass the wrapped manager's answer through.
     */
    override fun checkPermission(permName: String, packageName: String): Int {
        // The Bluetooth permission is always reported as denied.
        if (BLUETOOTH_PERMISSION == permName) {
            return PackageManager.PERMISSION_DENIED
        }
        // base is declared non-null, so the !! here and in the methods down to
        // getApplicationEnabledSetting never throws. It behaves the same as the plain base calls
        // used after that.
        return base!!.checkPermission(permName, packageName)

    }

    /**
     * This overload compares two packages by name, while the one taking two uids sits further
     * down. Both return the wrapped manager's signature-match code unchanged.
     */
    public override fun checkSignatures(packageName1: String, packageName2: String): Int {
        return base!!.checkSignatures(packageName1, packageName2)
    }

    /**
     * The banner, icon and logo lookups by ComponentName have counterparts by Intent further down.
     * Each pair forwards to the matching overload on base, so nullability follows the declared
     * return types: icons are non-null, while banners and logos may be null.
     */
    override fun getActivityBanner(activityName: ComponentName): Drawable? {
        return base!!.getActivityBanner(activityName)
    }

    override fun getActivityIcon(activityName: ComponentName): Drawable {
        return base!!.getActivityIcon(activityName)
    }

    override fun getActivityLogo(activityName: ComponentName): Drawable? {
        return base!!.getActivityLogo(activityName)
    }

    override fun getApplicationBanner(info: ApplicationInfo): Drawable? {
        return base!!.getApplicationBanner(info)
    }

    override fun getApplicationIcon(info: ApplicationInfo): Drawable {
        return base!!.getApplicationIcon(info)
    }

    override fun getApplicationLogo(info: ApplicationInfo): Drawable? {
        return base!!.getApplicationLogo(info)
    }

    override fun getPackageGids(packageName: String): IntArray? {
        return base!!.getPackageGids(packageName)
    }

    /**
     * Kotlin has no checked exceptions, so a NameNotFoundException thrown by the wrapped manager
     * for an unknown package passes through to the caller. The same holds for the other name- and
     * component-based lookups.
     */
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? {
        return base!!.getPackageInfo(packageName, flags)
    }

    override fun getResourcesForApplication(app: ApplicationInfo): Resources {
        return base!!.getResourcesForApplication(app)
    }

    override fun hasSystemFeature(featureName: String): Boolean {
        return base!!.hasSystemFeature(featureName)
    }

    /**
     * The no-argument form asks about the calling app itself, while the overload taking a package
     * name asks about another package.
     */
    override fun isInstantApp(): Boolean {
        return base!!.isInstantApp()
    }

    override fun checkSignatures(uid1: Int, uid2: Int): Int {
        return base!!.checkSignatures(uid1, uid2)
    }

    override fun getActivityBanner(intent: Intent): Drawable? {
        return base!!.getActivityBanner(intent)
    }

    override fun getActivityIcon(intent: Intent): Drawable {
        return base!!.getActivityIcon(intent)
    }

    override fun getActivityLogo(intent: Intent): Drawable? {
        return base!!.getActivityLogo(intent)
    }

    override fun getApplicationBanner(packageName: String): Drawable? {
        return base!!.getApplicationBanner(packageName)
    }

    override fun getApplicationIcon(packageName: String): Drawable {
        return base!!.getApplicationIcon(packageName)
    }

    override fun getApplicationLogo(packageName: String): Drawable? {
        return base!!.getApplicationLogo(packageName)
    }

    override fun getPackageGids(packageName: String, flags: Int): IntArray? {
        return base!!.getPackageGids(packageName, flags)
    }

    override fun getPackageInfo(versionedPackage: VersionedPackage, flags: Int): PackageInfo? {
        return base!!.getPackageInfo(versionedPackage, flags)
    }

    override fun getResourcesForApplication(packageName: String): Resources {
        return base!!.getResourcesForApplication(packageName)
    }

    override fun hasSystemFeature(featureName: String, flags: Int): Boolean {
        return base!!.hasSystemFeature(featureName, flags)
    }

    override fun isInstantApp(packageName: String): Boolean {
        return base!!.isInstantApp(packageName)
    }

    /**
     * Calls that change state, such as adding or removing preferred packages and permissions, act
     * on the wrapped manager. Nothing is recorded in this wrapper.
     */
    override fun addPackageToPreferred(packageName: String) {
        base!!.addPackageToPreferred(packageName)
    }

    override fun addPermission(info: PermissionInfo): Boolean {
        return base!!.addPermission(info)
    }

    override fun addPermissionAsync(info: PermissionInfo): Boolean {
        return base!!.addPermissionAsync(info)
    }

    /**
     * The names array may be null and is passed on as is.
     */
    override fun addPreferredActivity(
        filter: IntentFilter,
        match: Int,
        names: Array<ComponentName>?,
        activity: ComponentName
    ) {
        base!!.addPreferredActivity(filter, match, names, activity)
    }

    override fun canRequestPackageInstalls(): Boolean {
        return base!!.canRequestPackageInstalls()
    }

    /**
     * Both name-mapping methods may return null, and that null is returned to the caller without a
     * substitute array.
     */
    override fun canonicalToCurrentPackageNames(packageNames: Array<String>): Array<String>? {
        return base!!.canonicalToCurrentPackageNames(packageNames)
    }

    override fun clearInstantAppCookie() {
        base!!.clearInstantAppCookie()
    }

    override fun clearPackagePreferredActivities(packageName: String) {
        base!!.clearPackagePreferredActivities(packageName)
    }

    override fun currentToCanonicalPackageNames(packageNames: Array<String>): Array<String>? {
        return base!!.currentToCanonicalPackageNames(packageNames)
    }

    override fun extendVerificationTimeout(
        id: Int,
        verificationCode: Int,
        millisecondsToDelay: Long
    ) {
        base!!.extendVerificationTimeout(id, verificationCode, millisecondsToDelay)
    }

    override fun getActivityInfo(component: ComponentName, flags: Int): ActivityInfo {
        return base!!.getActivityInfo(component, flags)
    }

    override fun getAllPermissionGroups(flags: Int): List<PermissionGroupInfo> {
        return base!!.getAllPermissionGroups(flags)
    }

    override fun getApplicationEnabledSetting(packageName: String): Int {
        return base!!.getApplicationEnabledSetting(packageName)
    }

    /**
     * From here on base is used without !!, which has the same effect as the earlier calls because
     * the field is non-null.
     */
    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        return base.getApplicationInfo(packageName, flags)
    }

    override fun getApplicationLabel(info: ApplicationInfo): CharSequence {
        return base.getApplicationLabel(info)
    }

    override fun getChangedPackages(flags: Int): ChangedPackages? {
        return base.getChangedPackages(flags)
    }

    override fun getComponentEnabledSetting(componentName: ComponentName): Int {
        return base.getComponentEnabledSetting(componentName)
    }

    /**
     * The Kotlin property defaultActivityIcon reads the getter getDefaultActivityIcon on the
     * wrapped manager, so this is a direct forward even though the syntax differs.
     */
    override fun getDefaultActivityIcon(): Drawable {
        return base.defaultActivityIcon
    }

    override fun getDrawable(packageName: String, resId: Int, info: ApplicationInfo?): Drawable? {
        return base.getDrawable(packageName, resId, info)
    }

    override fun getInstalledApplications(flags: Int): List<ApplicationInfo> {
        return base.getInstalledApplications(flags)
    }

    override fun getInstalledPackages(flags: Int): List<PackageInfo> {
        return base.getInstalledPackages(flags)
    }

    override fun getInstallerPackageName(packageName: String): String? {
        return base.getInstallerPackageName(packageName)
    }

    /**
     * The cookie read here and the cookie written by updateInstantAppCookie further down both live
     * in the wrapped manager. Its size limit comes from getInstantAppCookieMaxBytes.
     */
    override fun getInstantAppCookie(): ByteArray {
        return base.getInstantAppCookie()
    }

    override fun getInstantAppCookieMaxBytes(): Int {
        return base.getInstantAppCookieMaxBytes()
    }

    override fun getInstrumentationInfo(className: ComponentName, flags: Int): InstrumentationInfo {
        return base.getInstrumentationInfo(className, flags)
    }

    override fun getLaunchIntentForPackage(packageName: String): Intent? {
        return base.getLaunchIntentForPackage(packageName)
    }

    override fun getLeanbackLaunchIntentForPackage(packageName: String): Intent? {
        return base.getLeanbackLaunchIntentForPackage(packageName)
    }

    override fun getNameForUid(uid: Int): String? {
        return base.getNameForUid(uid)
    }

    override fun getPackageInstaller(): PackageInstaller {
        return base.getPackageInstaller()
    }

    /**
     * This overload takes flags, and the result is the wrapped manager's uid for the package.
     */
    override fun getPackageUid(packageName: String, flags: Int): Int {
        return base.getPackageUid(packageName, flags)
    }

    override fun getPackagesForUid(uid: Int): Array<String>? {
        return base.getPackagesForUid(uid)
    }

    override fun getPackagesHoldingPermissions(
        permissions: Array<String>,
        flags: Int
    ): List<PackageInfo> {
        return base.getPackagesHoldingPermissions(permissions, flags)
    }

    override fun getPermissionGroupInfo(permName: String, flags: Int): PermissionGroupInfo {
        return base.getPermissionGroupInfo(permName, flags)
    }

    override fun getPermissionInfo(permName: String, flags: Int): PermissionInfo? {
        return base.getPermissionInfo(permName, flags)
    }

    /**
     * The caller's own list objects are handed to base, so the filters and activities are added to
     * the caller's lists. The Int result comes from the wrapped manager.
     */
    override fun getPreferredActivities(
        outFilters: MutableList<IntentFilter>,
        outActivities: MutableList<ComponentName>,
        packageName: String?
    ): Int {
        return base.getPreferredActivities(outFilters, outActivities, packageName)
    }

    /**
     * The return type is MutableList to match the overridden signature. The list is whatever base
     * returns, and no copy is made here.
     */
    override fun getPreferredPackages(flags: Int): MutableList<PackageInfo> {
        return base.getPreferredPackages(flags)
    }

    override fun getProviderInfo(component: ComponentName, flags: Int): ProviderInfo {
        return base.getProviderInfo(component, flags)
    }

    override fun getReceiverInfo(component: ComponentName, flags: Int): ActivityInfo {
        return base.getReceiverInfo(component, flags)
    }

    override fun getResourcesForActivity(activityName: ComponentName): Resources {
        return base.getResourcesForActivity(activityName)
    }

    override fun getServiceInfo(component: ComponentName, flags: Int): ServiceInfo {
        return base.getServiceInfo(component, flags)
    }

    override fun getSharedLibraries(flags: Int): List<SharedLibraryInfo> {
        return base.getSharedLibraries(flags)
    }

    override fun getSystemAvailableFeatures(): Array<FeatureInfo> {
        return base.getSystemAvailableFeatures()
    }

    override fun getSystemSharedLibraryNames(): Array<String>? {
        return base.getSystemSharedLibraryNames()
    }

    override fun getText(packageName: String, resId: Int, info: ApplicationInfo?): CharSequence? {
        return base.getText(packageName, resId, info)
    }

    /**
     * The badge location and density are passed through untouched. A null badgeLocation is allowed
     * by the signature.
     */
    override fun getUserBadgedDrawableForDensity(
        drawable: Drawable,
        user: UserHandle,
        badgeLocation: Rect?,
        badgeDensity: Int
    ): Drawable {
        return base.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity)
    }

    override fun getUserBadgedIcon(drawable: Drawable, user: UserHandle): Drawable {
        return base.getUserBadgedIcon(drawable, user)
    }

    override fun getUserBadgedLabel(label: CharSequence, user: UserHandle): CharSequence {
        return base.getUserBadgedLabel(label, user)
    }

    override fun getXml(packageName: String, resId: Int, info: ApplicationInfo?): XmlResourceParser? {
        return base.getXml(packageName, resId, info)
    }

    override fun isPermissionRevokedByPolicy(permName: String, packageName: String): Boolean {
        return base.isPermissionRevokedByPolicy(permName, packageName)
    }

    override fun isSafeMode(): Boolean {
        return base.isSafeMode()
    }

    override fun queryBroadcastReceivers(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryBroadcastReceivers(intent, flags)
    }

    /**
     * processName may be null, and that null is forwarded as is.
     */
    override fun queryContentProviders(
        processName: String?,
        uid: Int,
        flags: Int
    ): List<ProviderInfo> {
        return base.queryContentProviders(processName, uid, flags)
    }

    override fun queryInstrumentation(targetPackage: String, flags: Int): List<InstrumentationInfo> {
        return base.queryInstrumentation(targetPackage, flags)
    }

    override fun queryIntentActivities(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentActivities(intent, flags)
    }

    /**
     * The specifics array is declared with out variance so that arrays of Intent subclasses are
     * accepted. The array and intent reach base unchanged.
     */
    override fun queryIntentActivityOptions(
        caller: ComponentName?,
        specifics: Array<out Intent>?,
        intent: Intent,
        flags: Int
    ): List<ResolveInfo> {
        return base.queryIntentActivityOptions(caller, specifics, intent, flags)
    }

    override fun queryIntentContentProviders(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentContentProviders(intent, flags)
    }

    override fun queryIntentServices(intent: Intent, flags: Int): List<ResolveInfo> {
        return base.queryIntentServices(intent, flags)
    }

    /**
     * permissionGroup may be null, and the returned mutable list comes straight from base.
     */
    override fun queryPermissionsByGroup(permissionGroup: String?, flags: Int): MutableList<PermissionInfo> {
        return base.queryPermissionsByGroup(permissionGroup, flags)
    }

    override fun removePackageFromPreferred(packageName: String) {
        base.removePackageFromPreferred(packageName)
    }

    override fun removePermission(permName: String) {
        base.removePermission(permName)
    }

    /**
     * A null result means the wrapped manager found no match. It is passed back without a
     * fallback.
     */
    override fun resolveActivity(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveActivity(intent, flags)
    }

    override fun resolveContentProvider(authority: String, flags: Int): ProviderInfo? {
        return base.resolveContentProvider(authority, flags)
    }

    override fun resolveService(intent: Intent, flags: Int): ResolveInfo? {
        return base.resolveService(intent, flags)
    }

    override fun setApplicationCategoryHint(packageName: String, categoryHint: Int) {
        base.setApplicationCategoryHint(packageName, categoryHint)
    }

    /**
     * The new enabled state and flags are applied through the wrapped manager, so later
     * getApplicationEnabledSetting calls report whatever base now holds.
     */
    override fun setApplicationEnabledSetting(packageName: String, newState: Int, flags: Int) {
        base.setApplicationEnabledSetting(packageName, newState, flags)
    }

    /**
     * Works like the application-level setter, but for one component. Its effect is seen through
     * getComponentEnabledSetting.
     */
    override fun setComponentEnabledSetting(componentName: ComponentName, newState: Int, flags: Int) {
        base.setComponentEnabledSetting(componentName, newState, flags)
    }

    /**
     * installerPackageName may be null, and that null is forwarded unchanged.
     */
    override fun setInstallerPackageName(targetPackage: String, installerPackageName: String?) {
        base.setInstallerPackageName(targetPackage, installerPackageName)
    }

    override fun updateInstantAppCookie(cookie: ByteArray?) {
        base.updateInstantAppCookie(cookie)
    }

    /**
     * The id and response are forwarded as given. The same pending id is also the one taken by
     * extendVerificationTimeout.
     */
    override fun verifyPendingInstall(id: Int, response: Int) {
        base.verifyPendingInstall(id, response)
    }

    companion object {
        /**
         * This is the exact permission string that checkPermission compares against. Changing it
         * changes which single permission is reported as denied.
         */
        private val BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH"
    }

}
