/*
 * Search button listener for SearchEmployee4TogetherActivity. It resets pageIndex to 0, saves the
 * typed keyword on the activity, and sends the search with it.
 */
package elink.mobile.im.activity;

import android.view.View;

class SearchTogetherClickListener implements View.OnClickListener
{
    final SearchEmployee4TogetherActivity host;

    SearchTogetherClickListener(SearchEmployee4TogetherActivity activity)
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
