/*
 * Request queue operations a screen uses: add, drop pending requests, stop.
 */
package app.ui;

public interface RequestQueue
{

    public abstract void enqueue(LabeledValue request);

    public abstract void clearQueue();

    public abstract void shutdown();
}
