/*
 * Holds the end state of a download request as independent flags for resumed, cancelled and
 * finished, plus the Error when it failed; all start false or null until set.
 */
package com.obsaria.gklauncher.net;

public class Response {

    public boolean resumed;
    public boolean cancelled;
    public boolean finished;
    public Error error;

    public Error getError() {
        return error;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
