/*
 * Saves the edited signature and closes the page. It hides the keyboard, builds a vCard text with
 * CRLF-ended lines, replaces the stored vCard and sends the text as a Protocol0x020C. Without
 * signatureInfo it writes a new card from the session's name, id, gender and ver. With
 * signatureInfo it sets the SIGNATURE key and writes every entry as key:value.
 */
package elink.mobile.im.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.protocol.request.Protocol0x020C;
import elink.mobile.im.service.IMBaseService;

import java.util.Map;
import java.util.Set;

class SignatureSaveClickListener implements View.OnClickListener{
    final SignatureFragment fragment;

    SignatureSaveClickListener(SignatureFragment mainPage) {
        this.fragment = mainPage;
    }

    @Override
    public void onClick(View arg0) {
        InputMethodManager imm = (InputMethodManager) fragment.mainPage.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

        Conversation conversation = BaseApplication.getUserSession();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("BEGIN:VCARD" + "\r\n");
        if (fragment.signatureInfo == null) {
            strBuffer.append("VERSION:2.1" + "\r\n");
            strBuffer.append("FN" + ":" + conversation.getEmployeeName() + "\r\n");
            // Dashes are stripped, so a UUID such as 123e4567-e89b-12d3-a456-426614174000 is
            // written as 32 hex characters.
            strBuffer.append("X-UID" + ":" + conversation.getEmployeeId().toString().replaceAll("-", "") + "\r\n");
            strBuffer.append("X-GENDER" + ":" + conversation.getGender() + "\r\n");
            strBuffer.append("X-VER" + ":" + conversation.getVer() + "\r\n");
            strBuffer.append("SIGNATURE" + ":" + fragment.signatureEdit.getText() + "\r\n");
        } else {
            // The new text is written into signatureInfo itself, so the fragment's map keeps it.
            // Lines follow the map's own iteration order.
            fragment.signatureInfo.put("SIGNATURE", fragment.signatureEdit.getText().toString());
            Set<Map.Entry<String, String>> entrys = fragment.signatureInfo.entrySet();
            if(entrys != null) {
                for (Map.Entry<String, String> entry : entrys) {
                    strBuffer.append(entry.getKey() + ":");
                    strBuffer.append(entry.getValue() + "\r\n");
                }
            }
        }
        strBuffer.append("END:VCARD");

        // The old card is deleted under conversation.toString(), while the new one is queued under
        // the employee id string.
        fragment.profileDatabase.deleteEmployeeVcard(conversation.toString());
        fragment.profileDatabase.enqueueVcard(conversation.getEmployeeId().toString(), strBuffer.toString());
        
        Protocol0x020C protocol = new Protocol0x020C();
        protocol.setText(strBuffer.toString());
        IMBaseService.getInstance().sendProtocol(protocol);
        // The fragment is popped only after the protocol has been handed to the service.
        fragment.mainPage.popFragment();
    }
}
