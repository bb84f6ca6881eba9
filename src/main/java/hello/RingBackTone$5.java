/*
 * Worker thread that asks RingBackTone for a screen built from kode and operator, then shows that
 * screen.
 */
package hello;

class RingBackTone$5 extends Thread {
    private final RingBackTone ringBackTone;
    private final String kode;
    private final String operator;

    /**
     * Both strings are fixed here, so run() uses the values given at construction.
     */
    RingBackTone$5(RingBackTone tone, String kode, String operator) {
        this.ringBackTone = tone;
        this.kode = kode;
        this.operator = operator;
    }

    public void run() {
        ringBackTone.switchDisplayable(null, ringBackTone.getWaitScreenRating(this.kode, this.operator));
    }
}
