/*
 * Keeps the group e-card screen's person details up to date from protocol events. A 0x0211 event
 * compares the server's version for a person with the stored one and posts a 0x0201 request on a
 * mismatch, or reloads the person when they match. A 0x0202 event replaces the stored card,
 * records its version and shows the parsed vCard properties, and a 0x0912 event just reloads the
 * person. Other types are ignored, and any exception is printed and swallowed.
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

class GroupEcardMessageHandler implements rx.functions.Action1 {

    final GroupEcardActivity activity;

    GroupEcardMessageHandler(GroupEcardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object paramObject) {
        handleResponse((ProtocolEvent) paramObject);
    }

    public void handleResponse(final ProtocolEvent event) {
        try {
            switch (event.type) {
                // 收到获取员工信息
                case 0x0202: {
                    Protocol0x0202 response = (Protocol0x0202) event.protocol;
                    if (response != null) {
                        // The old entry is removed and the new card saved under the same id; the
                        // version is then written to the conversation found after that save.
                        activity.personStore.remove(response.getId()
                                .toString());
                        activity.personStore.saveCard(response.getId()
                                .toString(), response.getMessage());
                        Conversation conv = activity.personStore
                                .find(response.getId().toString());
                        if (conv != null) {
                            conv.setVer(response.getVersion());
                            activity.personStore.update(conv);
                        }
                        String card = response.getMessage();

                        // Defaults to an empty map, so a null card, a null parse result or a
                        // logged parse failure still calls showPerson with no properties.
                        Map<String, String> properties = new HashMap<String, String>();
                        if (card != null) {
                            try {
                                VCard vcard = VCard.parse(card);
                                if (vcard != null) {
                                    properties = vcard.properties;
                                }
                            } catch (VCard.VCardParseException e) {
                                GroupEcardActivity.LOGGER.log(Level.WARNING, "更新人员VCard信息失败，原因：vcard格式不合法，vcard转换异常",
                                        e);
                            }
                        }
                        activity.showPerson(response.getId()
                                .toString(), properties);
                    }
                    break;
                }
                case 0x0211: {
                    Protocol0x0211 response = (Protocol0x0211) event.protocol;
                    if (response != null) {
                        UUID id = response.getId();
                        Conversation exist = activity.personStore
                                .find(id.toString());
                        // A person with no stored record counts as version 0; for example a stored
                        // 2 against a server 5 posts a request, while equal versions reload from
                        // local data.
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
                            activity.loadPerson();
                        }
                    }
                    break;
                }
                // Reloads without reading event.protocol, so the payload of this event type is not
                // used.
                case 0x0912: {
                    activity.loadPerson();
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
