/*
 * Handles protocol events for the e-card fragment: each event is cast and switched on its type,
 * and all types but two are ignored. A 0x0211 event carries the server's version for a contact;
 * when it differs from the stored version a 0x0201 request for that id is posted, otherwise the
 * fragment's requestContactIfMissing is called. A 0x0202 event carries the card itself, which
 * replaces the stored copy, has its version recorded and is parsed into vCard properties for
 * display. Any exception is printed and swallowed.
 */
package elink.mobile.im.activity;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.attachment.VCard;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.response.Protocol0x0202;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ProtocolEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

class EcardMessageHandler implements rx.functions.Action1 {

    final EcardFragment ecardFragment;

    EcardMessageHandler(EcardFragment fragment) {
        ecardFragment = fragment;
    }

    @Override
    public void call(Object paramObject) {
        handleResponse((ProtocolEvent) paramObject);
    }

    public void handleResponse(final ProtocolEvent event) {
        try {
            switch (event.type) {
                case 0x0202: {
                    Protocol0x0202 response = (Protocol0x0202) event.protocol;
                    if (response != null) {
                        // The old entry is removed before the new card is saved under the same id,
                        // and the version is then set on whatever conversation find returns after
                        // that save.
                        ecardFragment.contactDatabase.remove(response.getId().toString());
                        ecardFragment.contactDatabase.saveCard(response.getId().toString(), response.getMessage());
                        Conversation conv = ecardFragment.contactDatabase.find(response.getId().toString());
                        if (conv != null) {
                            conv.setVer(response.getVersion());
                            ecardFragment.contactDatabase.update(conv);
                        }
                        String card = response.getMessage();

                        // Properties start as an empty map, so a null card, a null parse result or
                        // a parse exception (logged as a warning) still reaches showContact, just
                        // with no properties.
                        Map<String, String> properties = new HashMap<String, String>();
                        if (card != null) {
                            try {
                                VCard vcard = VCard.parse(card);
                                if (vcard != null) {
                                    properties = vcard.properties;
                                }
                            } catch (VCard.VCardParseException e) {
                                EcardFragment.LOGGER.log(Level.WARNING, "更新人员VCard信息失败，原因：vcard格式不合法，vcard转换异常",
                                        e);
                            }
                        }
                        ecardFragment.showContact(response.getId().toString(), properties);
                    }
                    break;
                }
                case 0x0211: {
                    Protocol0x0211 response = (Protocol0x0211) event.protocol;
                    if (response != null) {
                        UUID id = response.getId();
                        Conversation exist = ecardFragment.contactDatabase.find(id.toString());
                        // A contact with no local record counts as version 0; for example a stored
                        // 3 against a server 4 posts a fetch, while a server 0 for an unknown
                        // contact takes the else branch.
                        int localMajor = 0;
                        if (exist != null) {
                            localMajor = exist.getVer();
                        }
                        int serverMajor = response.getMajor();
                        if (serverMajor != localMajor) {
                            Protocol0x0201 request = new Protocol0x0201();
                            request.setUuid(id);
                            EventBus.getInstance().post(request);
                        } else {
                            ecardFragment.requestContactIfMissing();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
