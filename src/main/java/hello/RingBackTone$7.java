/*
 * Thread that reads RingBackTone's telp when run() executes, not at construction, and shows the
 * screen built from it.
 */
package hello;

class RingBackTone$7 extends Thread {
    private final RingBackTone ringBackTone;

    RingBackTone$7(RingBackTone tone) {
        this.ringBackTone = tone;
    }

    public void run() {
        ringBackTone.switchDisplayable(null, ringBackTone.getShareToFriends(ringBackTone.telp));
    }
}
