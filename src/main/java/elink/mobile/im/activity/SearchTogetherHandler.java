/*
 * Handles service replies for SearchEmployee4TogetherActivity. Code 2060 (0x080C) answers an add
 * request: it closes the loading dialog and shows a long toast, with the success text when the
 * state is 1 and the failure text otherwise. Code 2322 (0x0912) carries search results; their
 * total is stored in pageIndex before they are shown.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import elink.mobile.im.protocol.response.Protocol0x080C;
import elink.mobile.im.protocol.response.Protocol0x0912;

class SearchTogetherHandler extends Handler
{
    final SearchEmployee4TogetherActivity host;

    SearchTogetherHandler(SearchEmployee4TogetherActivity activity)
    {
        host = activity;
    }

    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 2060:
            // The dialog is dismissed even when the payload is null, so that case closes the
            // dialog with no toast.
            host.loadingDialog.dismiss();
            Protocol0x080C addResult = (Protocol0x080C)msg.obj;
            if(addResult != null)
            {
                if(addResult.getState() == 1)
                    Toast.makeText(host, "添加成功", 1).show();
                else
                    Toast.makeText(host, "添加失败或人员已在此工作组中", 1).show();
            }
            break;

        case 2322:
            Protocol0x0912 searchResult = (Protocol0x0912)msg.obj;
            if(searchResult != null)
            {
                host.pageIndex = searchResult.getTotal();
                host.handleSearchResult(searchResult);
            }
            break;

        default:
            break;
        }
    }
}
