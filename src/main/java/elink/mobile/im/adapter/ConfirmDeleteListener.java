/*
 * Handles the positive button of the delete-group dialog. It removes the row at the listener's
 * stored position and deletes that group from the database by its "id". It then sends the rebuilt
 * contact tree through the adapter's bound service and redraws the list.
 */
package elink.mobile.im.adapter;

import android.content.DialogInterface;

import elink.mobile.im.protocol.request.Protocol0x0214;

import java.util.Map;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteClickListener listener;
	
	ConfirmDeleteListener(DeleteClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing happens when only one group is left, so this path never empties the list.
		if (listener.adapter.items.size() > 1) {
			final Map map = (Map)listener.adapter.items.remove(listener.position);			
			listener.adapter.groupManager.deleteContactGroup((String)map.get("id"));
			// The tree is built after the database delete, so the protocol sent no longer contains
			// the removed group.
			Protocol0x0214 pro = listener.adapter.groupManager.getContactTree();
			listener.adapter.service.sendProtocol(pro);
			listener.adapter.notifyDataSetChanged();
		}
	}
}
