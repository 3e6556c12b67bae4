/*
 * Handles service messages for the employee search. Code 2322 (0x0912, matching the cast) carries
 * a Protocol0x0912. Its total is stored in pageIndex before the activity shows the results. A null
 * payload or any other code is ignored.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.protocol.response.Protocol0x0912;

class SearchEmployeeHandler extends Handler
{
    final SearchEmployeeActivity host;

    SearchEmployeeHandler(SearchEmployeeActivity activity)
    {
        this.host = activity;
    }

    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 2322:
            Object obj = (Protocol0x0912)msg.obj;
            if(obj != null)
            {
                host.pageIndex = ((Protocol0x0912) (obj)).getTotal();
                host.handleSearchResult(((Protocol0x0912) (obj)));
            }
            break;
        }
    }
}
