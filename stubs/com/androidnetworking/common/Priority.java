/*
 * STAND-IN for Fast Android Networking's request priority (com.androidnetworking.common.Priority):
 * here it sets the priority of the download's thread.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW(Thread.MIN_PRIORITY),
    MEDIUM(Thread.NORM_PRIORITY),
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
