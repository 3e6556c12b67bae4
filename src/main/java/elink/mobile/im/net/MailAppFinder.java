package elink.mobile.im.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists installed apps that handle mailto: and look like mail apps.
 */
public class MailAppFinder {

	/**
	 * This is held weakly, so once it has been collected the next getInstance builds a new one
	 * from the context given then.
	 */
	private static WeakReference instance = null;
	private PackageManager packageManager;

	private MailAppFinder(Context context) {
		this.packageManager = context.getPackageManager();
	}

	public static MailAppFinder getInstance(Context context) {
		MailAppFinder finder = (instance == null) ? null : (MailAppFinder) instance.get();
		if (finder == null) {
			finder = new MailAppFinder(context);
			instance = new WeakReference(finder);
		}
		return finder;
	}

	/**
	 * Returns three parallel lists in this order: app labels, package names, and launcher activity
	 * class names. Index i refers to the same app in all three. An app with several mailto
	 * activities appears once per activity.
	 */
	public List getMailApps() {
		Intent emailIntent = new Intent("android.intent.action.SENDTO");
		emailIntent.setData(Uri.parse("mailto:"));
		List apps = new ArrayList();
		List appsName = new ArrayList();
		List appPackages = new ArrayList();
		List launcherActivityNames = new ArrayList();

		apps.add(appsName);
		apps.add(appPackages);
		apps.add(launcherActivityNames);

		List resolveInfos = this.packageManager.queryIntentActivities(
				emailIntent, 0);

		if (!resolveInfos.isEmpty()) {
			Iterator localIterator = resolveInfos.iterator();
			while (localIterator.hasNext()) {
				ResolveInfo currInfo = (ResolveInfo) localIterator.next();

				String lowerCasePkgName = currInfo.activityInfo.packageName
						.toLowerCase();
				String lowerCaseActName = currInfo.activityInfo.name
						.toLowerCase();

				// Keeps an entry only if its package or activity name contains "mail", ignoring
				// case.
				if ((!lowerCasePkgName.contains("mail"))
						&& (!lowerCaseActName.contains("mail"))) {
					continue;
				}
				try {
					String currPkgName = currInfo.activityInfo.packageName;
					ApplicationInfo mailAppProperties = this.packageManager
							.getApplicationInfo(currPkgName, 0);

					String currName = this.packageManager
							.getApplicationLabel(mailAppProperties).toString();
					Intent emailIntentForActivityName = new Intent(
							"android.intent.action.MAIN", null);
					emailIntentForActivityName
							.addCategory("android.intent.category.LAUNCHER");
					emailIntentForActivityName.setPackage(currPkgName);
					Iterator activityNames = this.packageManager
							.queryIntentActivities(
									emailIntentForActivityName, 0).iterator();

					String className = null;

					ResolveInfo tmp = activityNames.hasNext() ? (ResolveInfo) activityNames
							.next() : null;
					// Stays null when the package has no launcher activity. The null is still
					// added to keep the lists aligned.
					if (tmp != null) {
						className = tmp.activityInfo.name;
					}
					// The three adds come last, so a NameNotFoundException above skips the app
					// without leaving the lists uneven.
					appsName.add(currName);
					appPackages.add(currPkgName);
					launcherActivityNames.add(className);
				} catch (PackageManager.NameNotFoundException ex) {
				}
			}
		}

		return apps;
	}
}
