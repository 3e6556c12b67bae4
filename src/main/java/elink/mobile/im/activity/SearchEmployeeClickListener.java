/*
 * Search button listener. It resets pageIndex to 0 so results start from the first page, stores
 * the typed keyword on the activity, and sends the search with it.
 */
package elink.mobile.im.activity;

import android.view.View;

class SearchEmployeeClickListener implements View.OnClickListener
{
    final SearchEmployeeActivity host;

    SearchEmployeeClickListener(SearchEmployeeActivity activity)
    {
        this.host = activity;
    }

    public void onClick(View v)
    {
        host.pageIndex = 0;
        host.keyword = host.searchInput.getText().toString();
        host.sendSearch(host.keyword);
    }
}
