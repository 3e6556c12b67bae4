/*
 * Opens the chat screen for a tapped search result, then closes the search dialog, shows the
 * search entry again and clears the query text.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.entity.ChatHistory;

// 搜索结果列表项点击监听器，跳转到聊天页面并关闭搜索对话框
class LinkmanItemClickListener implements AdapterView.OnItemClickListener {

    final LinkmanFragment fragment;

    LinkmanItemClickListener(LinkmanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes searchResults directly, so that list must match the rows the dialog shows.
        String personid = ((ChatHistory) fragment.searchResults.get(i)).getId().toString();
        String personname = ((ChatHistory) fragment.searchResults.get(i)).getName();
        Bundle bundle = new Bundle();
        bundle.putString("personid", personid);
        bundle.putString("personname", personname);
        Intent intent = new Intent(fragment.mainPage, ChatFragment.class).putExtras(bundle);
        fragment.startActivity(intent);
        // The reset runs after the launch, so on return the search box is empty and the entry is
        // visible.
        fragment.searchDialog.dismiss();
        fragment.searchEntry.setVisibility(View.VISIBLE);
        fragment.searchEditText.setText("");
    }
}
