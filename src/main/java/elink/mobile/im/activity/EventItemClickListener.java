/*
 * Opens the single-event view for a tapped row of the event list, passing that row's start and end
 * dates as extras. The events list must line up with the adapter's positions, and each element is
 * cast to DownloadTask, so any other type there throws ClassCastException.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.entity.DownloadTask;

import java.util.List;

class EventItemClickListener implements AdapterView.OnItemClickListener {

    final EventListActivity activity;
    final List events;

    EventItemClickListener(EventListActivity activity, List events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Intent intent = new Intent(activity, ShowEventActivity.class);
        intent.putExtra("startDate", ((DownloadTask) events
                .get(position)).getStartDate());
        intent.putExtra(
                "endDate",
                ((DownloadTask) events.get(position))
                        .getEndDate());
        activity.startActivity(intent);
    }

}
