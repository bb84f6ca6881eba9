// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the phone's messaging is a device.
package javax.wireless.messaging;

public interface Message {
}
