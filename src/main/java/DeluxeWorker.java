// A worker thread that the wait screen's Cancel can stop
public class DeluxeWorker extends Thread {
    public void cancel() {
        interrupt();
    }
}
