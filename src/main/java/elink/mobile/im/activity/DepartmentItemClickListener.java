package elink.mobile.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.entity.KeyValuePair;

/**
 * A department of AnimationActivity's path list: returns its id as "currentDepartID" with result
 * code 2, which OrganizationFragment.onActivityResult opens.
 */
class DepartmentItemClickListener implements AdapterView.OnItemClickListener {

    final AnimationActivity activity;

    DepartmentItemClickListener(AnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        KeyValuePair department = (KeyValuePair) activity.departments.get(position);
        Intent data = new Intent();
        data.putExtra("currentDepartID", department.getValue());
        activity.setResult(2, data);
        activity.finish();
    }
}
