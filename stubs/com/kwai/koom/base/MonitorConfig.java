// Stand-in for KOOM's monitor configuration base (com.kwai.koom): M is the monitor it configures.
package com.kwai.koom.base;

public abstract class MonitorConfig<M> {
}
