/*
 * Dispatches organisation replies posted to OrganizationFragment's handler by message type. Three
 * reply types each start a new AsyncTask of the fragment. Others go to static OrganizationFragment
 * handlers, and the two negative types reload a department from a request's uuid. Every case does
 * nothing when the payload is null.
 */
package elink.mobile.im.activity;

import android.os.Handler;
import android.os.Message;

import elink.mobile.im.protocol.request.Protocol0x0212;
import elink.mobile.im.protocol.request.Protocol0x0907;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x0207;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.protocol.response.Protocol0x0213;
import elink.mobile.im.protocol.response.Protocol0x0908;
import elink.mobile.im.protocol.response.Protocol0x090A;
import elink.mobile.im.protocol.response.Protocol0x0912;

class OrganizationHandler extends Handler {

    final OrganizationFragment fragment;

    OrganizationHandler(OrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 517:
                Protocol0x0205 resp = (Protocol0x0205) msg.obj;
                if (resp != null) {
                    // A new task instance is created for each reply because an AsyncTask can be
                    // executed only once.
                    fragment.new AvatarDownloadTask().execute(resp);
                }
                break;
            case 519:
                Protocol0x0207 resp2 = (Protocol0x0207) msg.obj;
                if (resp2 != null) {
                    fragment.new DepartmentListTask().execute(resp2);
                }
                break;
            case 529:
                Protocol0x0211 resp3 = (Protocol0x0211) msg.obj;
                if (resp3 != null) {
                    fragment.new EmployeeInfoTask().execute(resp3);
                }
                break;
            case 531:
                Protocol0x0213 resp4 = (Protocol0x0213) msg.obj;
                if (resp4 != null) {
                    // Static handlers take the fragment explicitly, since they are not called on
                    // an instance.
                    OrganizationFragment.handleVersionUpdate(fragment, resp4);
                }
                break;
            case 527:
                Protocol0x020F resp5 = (Protocol0x020F) msg.obj;
                if (resp5 != null) {
                    OrganizationFragment.handleEmployeeUpdate(fragment, resp5);
                }
                break;
            case 2312:
                Protocol0x0908 dept = (Protocol0x0908) msg.obj;
                if (dept != null) {
                    OrganizationFragment.handleDepartmentList(fragment, dept);
                }
                break;
            case 2322:
                Protocol0x0912 search = (Protocol0x0912) msg.obj;
                if (search != null) {
                    // pageIndex is set from the reply's total before the results are handled, so
                    // the handler sees the updated value.
                    fragment.pageIndex = search.getTotal();
                    OrganizationFragment.handleSearchResult(fragment, search);
                }
                break;
            case 2314:
                Protocol0x090A status = (Protocol0x090A) msg.obj;
                if (status != null) {
                    OrganizationFragment.handleEmployeeStatus(fragment, status);
                }
                break;
            // Types -530 and -2311 carry request objects, Protocol0x0212 and Protocol0x0907, and
            // the string form of their uuid is passed to loadDepartment.
            case -530:
                Protocol0x0212 removed = (Protocol0x0212) msg.obj;
                if (removed != null) {
                    // getUuid() must not return null here, or toString() throws.
                    OrganizationFragment.loadDepartment(fragment, removed.getUuid().toString());
                }
                break;
            case -2311:
                Protocol0x0907 moved = (Protocol0x0907) msg.obj;
                if (moved != null) {
                    OrganizationFragment.loadDepartment(fragment, moved.getUuid().toString());
                }
                break;
            default:
                break;
        }
    }
}
