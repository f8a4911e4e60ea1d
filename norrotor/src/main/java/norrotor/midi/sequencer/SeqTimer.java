/*
 * Calls process on a background thread about every period milliseconds until process returns
 * false, then clears running. start does nothing while a loop is already running. Otherwise it
 * creates the thread, calls init, and only then starts the thread. join waits for the loop to end.
 */
package norrotor.midi.sequencer;

import java.util.concurrent.TimeUnit;

public abstract class SeqTimer {
    private volatile boolean running = false;
    private final int period;
    private Thread thread;
    
    public SeqTimer( int period ) {
        this.period = period;
    }
    
    public void start() {
        if( running )
            return;
        
        running = true;
        thread = new Thread() {
            @Override
            public void run() {
                long oldTime, time = oldTime = System.currentTimeMillis();
                // The first call gets 0. Later calls get the real milliseconds since the previous
                // one: the sleep plus the time spent in process.
                while( process((int)(time - oldTime)) ) {
                    oldTime = time;
                    
                    try {
                        // An interrupt only cuts this sleep short; the loop keeps running until
                        // process returns false.
                        TimeUnit.MILLISECONDS.sleep( period );
                    }catch( InterruptedException e ) {}

                    time = System.currentTimeMillis();
                }
                running = false;
            }
        };
        
        init();
        thread.start();
    }
    
    public void join() throws InterruptedException {
        if( thread != null )
            thread.join();
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void init(){
    }
    
    public abstract boolean process( int elapsed );
}
