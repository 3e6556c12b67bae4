/*
 * Process-wide RxJava event channel: every post goes through one subject, and subscribers pick
 * events by class through getEvent. Protocols are never emitted bare. They are wrapped in
 * EventMessage with a negative type code that tells plain, 0x0847 and 0x0815 posts apart, so
 * protocol listeners subscribe to EventMessage.
 */
package elink.mobile.im.util;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.request.Protocol0x0847;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    /**
     * Declared volatile so the double-checked lazy init in getInstance never hands another thread
     * a half-built instance.
     */
    private static volatile EventBus instance;
    
    private final Subject bus;
    
    private EventBus() {
        // The serializing wrapper lets posts from several threads reach subscribers one at a time.
        // PublishSubject delivers only to current subscribers, so anything posted earlier is
        // missed.
        bus = new SerializedSubject(PublishSubject.create());
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        // A protocol posted raw is sent the same way as postProtocol.
        if (event instanceof BaseProtocol) {
            postProtocol((BaseProtocol) event);
            return;
        }
        bus.onNext(event);
    }

    public void postProtocol(BaseProtocol bsp) {
        EventMessage message = new EventMessage(-0xFFFF, bsp);
        bus.onNext(message);
    }

    public void postProtocol0x0847(Protocol0x0847 bsp, int errorCode) {
        EventMessage message = new EventMessage(-0x0847, bsp, errorCode);
        bus.onNext(message);
    }

    public void postProtocol0x0815(String username, Protocol0x0815 bsp, int errorCode) {
        EventMessage message = new EventMessage(-0x815, bsp, errorCode, username);
        bus.onNext(message);
    }

    public Observable getEvent(Class eventType) {
        return bus.ofType(eventType);
    }
    
}
