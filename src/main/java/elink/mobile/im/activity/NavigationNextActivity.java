/*
 * Shows a grid of frequently used websites, with a single tile built here. A tap opens the chosen
 * site in NavigationWebActivity, which receives the site's address and display name as the url and
 * name extras it reads. The title-bar back button closes the screen.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import elink.mobile.im.view.NavigationGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationNextActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Icons and names are paired by index, and buildItems reads only index 0.
     */
    private int[] iconIds = new int[]{R.drawable.icon};
    private String[] names = new String[]{"官网"};
    private List items;
    private SimpleAdapter adapter;
    private NavigationGridView gridView;
    private Button leftButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_next_activity);
        gridView = (NavigationGridView) this.findViewById(R.id.gridView);
        leftButton = (Button) this.findViewById(R.id.leftBtn);
        titleView = (TextView) this.findViewById(R.id.title);
        leftButton.setVisibility(View.VISIBLE);
        titleView.setText("常用网站");

        leftButton.setOnClickListener(new ActivityFinishClickListener(this));

        items = new ArrayList();
        buildItems();
        // Only the image and text keys are bound, so these tiles never show a badge.
        adapter = new SimpleAdapter(this,
                items,
                R.layout.navigetion_gridview_item,
                new String[]{"image", "text"},
                new int[]{R.id.image, R.id.text});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Adds one tile map to items, which onCreate creates just before this call.
     */
    private List buildItems() {
        Map item = new HashMap();
        item.put("image", iconIds[0]);
        item.put("text", names[0]);
        items.add(item);
        return items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each case sends its own fixed address and passes a tile title as name, which the web
        // screen shows as its title.
        switch (position) {
            case 0: {
                Intent i4 = new Intent(this, NavigationWebActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("url", "http://www.company.example/");
                b1.putString("name", names[0]);
                i4.putExtras(b1);
                startActivity(i4);
            }
            break;
            case 1: {
                Intent i4 = new Intent(this, NavigationWebActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("url", "http://www.portal.example:888/");
                b1.putString("name", names[position % 3]);
                i4.putExtras(b1);
                startActivity(i4);
            }
            break;
            case 2: {
                Intent i4 = new Intent(this, NavigationWebActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("url", "http://www.invest.example");
                b1.putString("name", names[position % 3]);
                i4.putExtras(b1);
                startActivity(i4);
            }
            break;
            default:

                break;
        }
    }
}
