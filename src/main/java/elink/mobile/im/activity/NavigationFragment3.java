/*
 * Shows the portal home page as a nine-tile grid, each tile with an icon, a title and an optional
 * red badge, and routes tile taps to activities, to other tabs of the host page or to a mail app.
 * Each onResume runs initViews, which rebuilds the tile list, attaches a fresh adapter and binds
 * IMBaseService; onPause unbinds the service again. The calendar tile's badge count comes from the
 * message database. onCreateView must run before initViews, since it sets up the database helper
 * and the grid that initViews uses. When several mail apps are found, a chooser dialog lets the
 * user pick one.
 */
package elink.mobile.im.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.net.MailAppFinder;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.view.NavigationGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationFragment3 extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Tile maps for the adapter. initViews replaces this with a new list before buildItems fills
     * it, so it is null until the first resume.
     */
    private List items;
    private SimpleAdapter adapter;
    private NavigationGridView gridView;

    /**
     * Icons and titles are paired by index, and a tile's index is the grid position that
     * onItemClick switches on, so reordering either array changes what each tile opens.
     */
    private int[] iconIds = {R.drawable.todo, R.drawable.news, R.drawable.msg,
            R.drawable.org, R.drawable.linkman, R.drawable.cal,
            R.drawable.mail, R.drawable.web, R.drawable.setting};
    private String[] titles = new String[]{"代办提醒", "新闻动态", "消息中心",
            "组织架构", "联系人", "日程", "邮件", "常用系统", "设置"};

    private MessageDatabase messageHelper;

    /**
     * Badge drawable for tiles with pending items; a red_image value of 0 shows no badge.
     */
    private int redImageId = R.drawable.txt_random;
    private View rootView;
    /**
     * releaseService unbinds the service only while this is non-null.
     */
    public IMBaseService imService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_navigation2, null);

        mainPage.setTitleText("微门户");
        mainPage.setLeftButtonVisible(false);
        mainPage.setRightButtonVisible(false);
        String loginUser = PreferenceUtils.getUserName(BaseApplication.getInstance());
        // The database is opened for the user name saved in preferences, so badges reflect that
        // user's data; buildItems relies on this being set.
        messageHelper = MessageDatabase.getInstance(mainPage, loginUser);
        gridView = (NavigationGridView) rootView.findViewById(R.id.gridView);

        return rootView;
    }

    /**
     * Appends nine tiles to items, which must already be a list. Only index 5, the calendar tile,
     * can get a badge: with 3 stored calendar events it gets mesnum 3 and the red image, and with
     * none its red_image is 0 and mesnum is left out.
     */
    private List buildItems() {
        for (int i = 0; i < 9; i++) {
            Map item = new HashMap();
            item.put("image", iconIds[i % 9]);
            item.put("text", titles[i % 9]);
            if (i == 5) {
                //日程提醒
                List list = messageHelper.getAllCalendarEvents();
                if (list.size() > 0) {
                    item.put("mesnum", list.size());
                    item.put("red_image", redImageId);
                } else
                    item.put("red_image", 0);
            } else
                item.put("red_image", 0);
            items.add(item);
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions follow the order of titles: 2, 3, 4 and 8 switch the host page to tabs 0, 1, 3
        // and 4, and the other cases start activities or a mail app.
        switch (position) {
            case 0:
                Intent i3 = new Intent(mainPage, SystemMessagesActicity.class);
                startActivity(i3);
                break;
            case 2:
                mainPage.selectTab(0);
                break;
            case 1:
                Intent i456 = new Intent(mainPage, EnterpriseNewsActicity.class);
                startActivity(i456);
                break;
            case 3:
                mainPage.selectTab(1);
                break;
            case 4:
                mainPage.selectTab(3);
                break;
            case 5:
                Intent date = new Intent(mainPage, DateActivity.class);
                mainPage.startActivity(date);
                break;
            case 8:
                mainPage.selectTab(4);
                break;
            case 6:
                try {
                    MailAppFinder finder = MailAppFinder.getInstance(mainPage);
                    List data = finder.getMailApps();
                    // getMailApps returns parallel lists: index 0 holds the labels shown in the
                    // chooser, index 1 the package names and index 2 the class names, which is how
                    // ComponentName reads them below.
                    int size = ((List) data.get(0)).size();
                    if (size == 0)
                        Toast.makeText(mainPage, "未找到应用", Toast.LENGTH_LONG).show();
                    if (size == 1) {
                        Intent i2 = new Intent();
                        // With exactly one mail app, that app is launched directly by its explicit
                        // component and no chooser is shown.
                        ComponentName component = new ComponentName((String) ((List) data.get(1)).get(0), (String) ((List) data.get(2)).get(0));
                        i2.setComponent(component);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(i2);
                    }
                    if (size > 1) {
                        showAppChooser(data, size);
                    }
                } catch (Exception e) {
                    // Any failure while finding or starting a mail app, such as a missing list,
                    // ends in the same not-found toast.
                    Toast.makeText(mainPage, "未找到应用", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Builds the tiles and binds the service each time the page is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    public void initViews() {
        // A new list on every call, so repeated resumes do not append a second set of tiles to the
        // old list.
        items = new ArrayList();
        buildItems();
        // The four keys map in order to the four view ids of the tile layout.
        adapter = new SimpleAdapter(mainPage,
                items,
                R.layout.navigetion_gridview_item,
                new String[]{"image", "text", "red_image", "mesnum"},
                new int[]{R.id.image, R.id.text, R.id.image_item, R.id.mesnum_item});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        Intent intent = new Intent(mainPage, IMBaseService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onPause calls
        // releaseService.
        mainPage.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        super.initViews();
    }

    /**
     * One connection object is used for every bind and unbind, because Android matches an unbind
     * to its bind by this instance.
     */
    private ServiceConnection serviceConnection = new Navigation3ServiceConnection(this);

    /**
     * Lists the mail app labels in a dialog. The click listener receives the full data lists so
     * that a picked row can be turned into a component.
     */
    private void showAppChooser(List data, int size) {
        String[] apps = (String[]) ((List) data.get(0)).toArray(new String[size]);
        Dialog appChooser = new ThemedDialog.AlertDialogBuilder(mainPage)
                .setItems((CharSequence[]) apps, new Navigation3ComponentClickListener(this, data))
                .create();
        appChooser.setCanceledOnTouchOutside(true);
        appChooser.show();
        Window window = appChooser.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is set after show() and then written back to the window, which makes the
        // dialog twice ImageUtil.defaultMaxSize pixels wide.
        params.width = ImageUtil.defaultMaxSize * 2;
        appChooser.onWindowAttributesChanged(params);
        window.setAttributes(params);
    }

    @Override
    public void onPause() {
        // Unbinding before super.onPause pairs with the bind made in each onResume.
        releaseService();
        super.onPause();
    }

    @Override
    public void releaseService() {
        // Unbinding is tried only while imService is set, because unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (serviceConnection != null) {
            if (mainPage != null) {
                if (imService != null)
                    mainPage.unbindService(serviceConnection);
            }
        }
        super.releaseService();
    }


}
