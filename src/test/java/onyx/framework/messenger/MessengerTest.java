/*
 * Checks how the static Messenger routes messages. A subscription may be for one type, for every
 * type through MESSAGE_TYPE_ALL, or for one type from one sender. Publishing stamps the sender on
 * the message and delivers it to each matching subscriber. Unsubscribing stops later deliveries,
 * and a subscriber may subscribe another one during a delivery. Subscriptions live in static state
 * shared between tests, so each test unsubscribes what it added.
 */
package onyx.framework.messenger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ZoomMessage;

class MessengerTest {

    /**
     * Records each message it receives in order, so the test can check which messages reached
     * which subscription.
     */
    static class Recorder implements ISubscriber {
        final List<Message> received = new ArrayList<Message>();

        @Override
        public void receiveMessage(Object sender, Message message) {
            received.add(message);
        }
    }

    @Test
    void deliversByTypeAndSenderUntilUnsubscribed() {
        Object publisher = new Object();
        Object otherPublisher = new Object();
        Recorder settings = new Recorder();
        Recorder all = new Recorder();
        Recorder fromPublisher = new Recorder();
        Messenger.subscribe(settings, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        Messenger.subscribe(all, Message.MESSAGE_TYPE_ALL);
        // This subscription wants zoom messages from publisher only.
        Messenger.subscribe(fromPublisher, publisher, ZoomMessage.MESSAGE_ZOOM);

        Message changed = new AdminSettingsChangedMessage();
        Messenger.publish(publisher, changed);
        // This zoom comes from otherPublisher, so only the MESSAGE_TYPE_ALL subscriber gets it.
        Messenger.publish(otherPublisher, new ZoomMessage(2));
        Messenger.publish(publisher, new ZoomMessage(1));

        // only its own type reaches a type subscriber; MESSAGE_TYPE_ALL gets everything
        assertEquals(List.of(changed), settings.received);
        // publish sets the message's sender to the object passed in.
        assertSame(publisher, changed.sender);
        assertEquals(3, all.received.size());
        // a subscription for one sender ignores the same type from other senders
        assertEquals(1, fromPublisher.received.size());
        assertEquals(1, ((ZoomMessage) fromPublisher.received.get(0)).getZoomType());

        Messenger.unsubscribe(settings, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
        Messenger.unsubscribe(all, Message.MESSAGE_TYPE_ALL);
        // After both unsubscribes, this message adds nothing to either list.
        Messenger.publish(publisher, new AdminSettingsChangedMessage());
        assertEquals(1, settings.received.size());
        assertEquals(3, all.received.size());
        // Clears the sender subscription so it does not outlive the test.
        Messenger.unsubscribe(fromPublisher, publisher, Message.MESSAGE_TYPE_ALL);
    }

    @Test
    void subscriberMaySubscribeWhileReceiving() {
        final Recorder late = new Recorder();
        Recorder early = new Recorder() {
            @Override
            public void receiveMessage(Object sender, Message message) {
                super.receiveMessage(sender, message);
                // late is subscribed each time early receives a message, in the middle of a
                // delivery.
                Messenger.subscribe(late, ZoomMessage.MESSAGE_ZOOM);
            }
        };
        Messenger.subscribe(early, ZoomMessage.MESSAGE_ZOOM);
        Messenger.publish(this, new ZoomMessage(0));
        Messenger.publish(this, new ZoomMessage(0));
        assertEquals(2, early.received.size());
        // late gets one message: it joins during the first publish and receives only the second.
        assertEquals(1, late.received.size());
        Messenger.unsubscribe(early, ZoomMessage.MESSAGE_ZOOM);
        Messenger.unsubscribe(late, ZoomMessage.MESSAGE_ZOOM);
    }
}
