/*
 * Launches the component chosen in a dialog from NavigationFragment3. The clicked position picks a
 * package name from list 1 of entries and a class name from list 2. The explicit intent is started
 * with the new-task and reset-task-if-needed flags.
 */
package elink.mobile.im.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

class Navigation3ComponentClickListener implements DialogInterface.OnClickListener {

    final NavigationFragment3 fragment;
    final List entries;

    Navigation3ComponentClickListener(NavigationFragment3 fragment, List entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                (String) ((List) entries.get(1)).get(which),
                (String) ((List) entries.get(2)).get(which)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        fragment.startActivity(intent);
    }
}
